package com.telrarel.vietplaytv.ui

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telrarel.vietplaytv.model.Channel
import com.telrarel.vietplaytv.repository.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds a Context for the repository and memory logging, and outlives any single screen.
 */
class MainViewModel(private val context: Context) : ViewModel() {
    
    private val playlistRepository = PlaylistRepository(context)
    
    internal val _channels = MutableLiveData<List<Channel>>()
    val channels: LiveData<List<Channel>> = _channels
    
    private val _currentChannelIndex = MutableLiveData<Int>()
    val currentChannelIndexLiveData: LiveData<Int> = _currentChannelIndex
    
    internal val _isLoading = MutableLiveData<Boolean>()
    fun isLoading(): LiveData<Boolean> = _isLoading
    
    internal val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    /**
     * Current channel index, 0 when none is set. Setting it takes only an index within the loaded
     * channels.
     */
    var currentChannelIndex: Int
        get() = _currentChannelIndex.value ?: 0
        set(index) {
            val channels = _channels.value
            // Out-of-range indexes, and any index before channels load, are ignored without an error.
            if (channels != null && index >= 0 && index < channels.size) {
                _currentChannelIndex.value = index
            }
        }
    
    /**
     * Load playlist with force reload option
     */
    fun loadPlaylist(forceReload: Boolean = false) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                // Use force reload when refreshing
                val playlist = withContext(Dispatchers.IO) {
                    // The block is inline, so the suspending retry call runs inside it on the IO
                    // dispatcher.
                    PerformanceMonitor.measureTimeInline("Load Playlist") {
                        if (forceReload) {
                            android.util.Log.d("MainViewModel", "Force reloading playlist (pull-to-refresh)")
                            loadPlaylistWithRetry(forceReload = true)
                        } else {
                            loadPlaylistWithRetry(forceReload = false)
                        }
                    }
                }
                
                // Runs after withContext returns, back on viewModelScope's main dispatcher, so
                // LiveData.value may be set directly.
                // Set first channel as current if available, before the channels are published, so
                // that the channel the activity picks when they arrive is not reset to the first.
                if (playlist.isNotEmpty()) {
                    // An empty playlist leaves the previous index as it was.
                    _currentChannelIndex.value = 0
                }
                _channels.value = playlist
                
                // Log performance metrics
                PerformanceMonitor.logMemoryUsage(context, "After loading playlist")
            } catch (e: Exception) {
                // Reached only after every retry has failed. The message includes the last
                // exception's text.
                _error.value = "Không thể tải lịch: ${e.message}. Kiểm tra kết nối mạng."
            } finally {
                // Clears the loading flag on both success and failure.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Load playlist with retry mechanism
     */
    suspend fun loadPlaylistWithRetry(
        forceReload: Boolean,
        maxRetries: Int = 3
    ): List<Channel> {
        var lastException: Exception? = null
        
        // With the default of 3 attempts, it waits 1s after the first failure and 2s after the
        // second. No wait follows the last one.
        repeat(maxRetries) { attempt ->
            try {
                // repeat is inline, so this returns from the whole function on the first success.
                return playlistRepository.getPlaylist(forceRefresh = forceReload)
            } catch (e: Exception) {
                lastException = e
                if (attempt < maxRetries - 1) {
                    // Progressive backoff: 1s, 2s, 3s
                    delay(1000L * (attempt + 1))
                }
            }
        }
        
        lastException?.let { throw it }
        // Reached only when maxRetries is 0 or less, since no attempt then runs.
        return emptyList()
    }
    
    /**
     * Clear cache - called by Settings
     */
    fun clearCache() {
        playlistRepository.clearCache()
    }
    
    /**
     * Get current channel
     */
    fun getCurrentChannel(): Channel? {
        val channels = _channels.value ?: return null
        // A missing index counts as 0, matching getCurrentChannelIndex.
        val index = _currentChannelIndex.value ?: 0
        return if (index in channels.indices) {
            channels[index]
        } else {
            null
        }
    }
    
    /**
     * Clear error message
     */
    fun clearError() {
        _error.value = null
    }
    
    /**
     * Refresh playlist (pull-to-refresh support)
     */
    fun refreshPlaylist() {
        loadPlaylist(forceReload = true)
    }
}
