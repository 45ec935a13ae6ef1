package com.telrarel.vietplaytv.cache

import android.content.Context
import android.util.LruCache
import com.telrarel.vietplaytv.model.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * SmartCache - Bộ đệm thông minh cho IPTV app
 * Lưu trữ danh sách kênh, logo, và URL stream để truy cập nhanh
 */
class SmartCache(private val context: Context) {
    
    /**
     * Holds at most 100 channels, each counting as one entry; a second channel with the same url
     * replaces the first.
     */
    private val channelCache = LruCache<String, Channel>(CACHE_SIZE)
    private val preloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    companion object {
        private const val CACHE_SIZE = 100
        private const val PRELOAD_DISTANCE = 3
    }
    
    /**
     * Lưu kênh vào cache
     */
    fun putChannel(channel: Channel) {
        channelCache.put(channel.url, channel)
    }
    
    /**
     * Lấy kênh từ cache
     */
    fun getChannel(url: String): Channel? {
        return channelCache.get(url)
    }
    
    /**
     * Preload các kênh lân cận
     */
    fun preloadChannels(channels: List<Channel>, currentIndex: Int) {
        preloadScope.launch {
            val startIndex = maxOf(0, currentIndex - PRELOAD_DISTANCE)
            // With currentIndex 5 and 20 channels this covers 2..8; an empty list makes endIndex
            // -1, so nothing runs.
            val endIndex = minOf(channels.size - 1, currentIndex + PRELOAD_DISTANCE)
            
            for (i in startIndex..endIndex) {
                if (i != currentIndex) {
                    val channel = channels[i]
                    if (channelCache.get(channel.url) == null) {
                        // Preload channel data
                        putChannel(channel)
                    }
                }
            }
        }
    }
    
    /**
     * Xóa cache
     */
    fun clearCache() {
        channelCache.evictAll()
    }
    
    /**
     * Lấy kích thước cache hiện tại
     */
    fun getCacheSize(): Int = channelCache.size()
    
    /**
     * Dọn dẹp resources
     */
    fun cleanup() {
        // Once cancelled, later preloadChannels calls launch nothing, and the cached channels stay
        // in place.
        preloadScope.cancel()
    }
}
