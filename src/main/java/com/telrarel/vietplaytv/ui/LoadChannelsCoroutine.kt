/*
 * Loads the playlist into the channel list, holding the loading flag up meanwhile and turning any
 * exception into an error message.
 */
package com.telrarel.vietplaytv.ui


suspend fun MainViewModel.loadChannels(forceReload: Boolean) {
    _isLoading.value = true
    // Clears any earlier error so a successful reload shows none.
    _error.value = null
    try {
        val channels = loadPlaylistWithRetry(forceReload)
        _channels.value = channels
    } catch (e: Exception) {
        _error.value = "Không thể tải danh sách kênh: ${e.message}"
    } finally {
        _isLoading.value = false
    }
}
