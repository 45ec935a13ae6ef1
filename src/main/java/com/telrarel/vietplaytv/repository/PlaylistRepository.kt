/*
 * Loads the channel list on the IO dispatcher, either by parsing M3U text embedded in the
 * companion object or, since that text is null, by decrypting a stored URL, fetching it with the
 * lazily built HTTP client and parsing the response body. Nothing is cached: getPlaylist ignores
 * forceRefresh and always reloads, clearCache does nothing and getCacheSize reports zero. Failures
 * are logged and rethrown to the caller.
 */
package com.telrarel.vietplaytv.repository

import android.content.Context
import com.telrarel.vietplaytv.model.Channel
import com.telrarel.vietplaytv.network.OkHttpFactory
import com.telrarel.vietplaytv.util.CryptoUtils
import com.telrarel.vietplaytv.util.Keys
import com.telrarel.vietplaytv.util.M3uParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

class PlaylistRepository(private val context: Context) {
    
    /**
     * Built on first access, which only happens on the network path, so an embedded playlist never
     * creates a client.
     */
    private val client by lazy { OkHttpFactory.INSTANCE.createUnsafeClient() }
    
    suspend fun getPlaylist(forceRefresh: Boolean = false): List<Channel> {
        // Always fetch fresh data - no cache
        return loadPlaylistFromNetwork()
    }
    
    private suspend fun loadPlaylistFromNetwork(): List<Channel> = withContext(Dispatchers.IO) {
        try {
            // Use embedded M3U content if defined
            if (M3U_TEXT != null) {
                // Returning here skips decryption and the HTTP request entirely.
                return@withContext M3uParser.INSTANCE.parseFromString(M3U_TEXT)
            }
            
            // Otherwise fetch from the decrypted URL
            val decrypted = CryptoUtils.INSTANCE.decryptAes(Keys.INSTANCE.encryptedM3uUrl)
            // A blank decrypted URL gives an empty list instead of a request that would fail to
            // build.
            if (decrypted.isBlank()) return@withContext emptyList()
            
            val request = Request.Builder().url(decrypted).build()
            val response = client.newCall(request).execute()
            // A non-2xx reply is closed and turned into an exception carrying its code, e.g. "HTTP
            // 404", which then passes through the catch below.
            if (!response.isSuccessful) { response.close(); throw Exception("HTTP ${response.code}") }
            
            // A missing body is parsed as an empty string rather than failing.
            val content = response.body?.string().orEmpty()
            M3uParser.INSTANCE.parseFromString(content)
        } catch (e: Exception) {
            // The stack trace is logged and the same exception is rethrown, so callers still see
            // every failure.
            e.printStackTrace()
            throw e
        }
    }
    
    fun clearCache() {
        // No-op: no cache is used
    }
    
    fun getCacheSize(): Int = 0
    
    companion object {
        private val M3U_TEXT: String? = null
    }
}
