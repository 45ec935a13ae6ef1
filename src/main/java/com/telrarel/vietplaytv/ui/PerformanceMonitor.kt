package com.telrarel.vietplaytv.ui

import android.content.Context
import android.util.Log

/**
 * Simple performance monitoring utility for TV channel app
 */
object PerformanceMonitor {
    const val TAG = "PerformanceMonitor"
    /**
     * Off by default. Every method checks this first.
     */
    var isEnabled = false
    
    /**
     * Log memory usage for debugging
     */
    fun logMemoryUsage(context: Context, tag: String = "") {
        if (!isEnabled) return
        
        val runtime = Runtime.getRuntime()
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        // Multiplying before dividing keeps integer math from dropping to 0. For example, 64MB
        // used of 256MB gives 25.
        val usedPercent = (usedMemory * 100) / maxMemory
        
        Log.d(TAG, "$tag - Memory: ${usedMemory / 1024 / 1024}MB / ${maxMemory / 1024 / 1024}MB ($usedPercent%)")
    }
    
    /**
     * Enable/disable performance logging
     */
    fun enablePerformanceLogs(enabled: Boolean) {
        isEnabled = enabled
    }
    
    /**
     * Measure execution time of a block
     */
    fun measureTime(tag: String, block: () -> Unit) {
        if (!isEnabled) {
            // The block still runs when logging is off, so callers can wrap work unconditionally.
            block()
            return
        }
        
        val startTime = System.currentTimeMillis()
        block()
        val endTime = System.currentTimeMillis()
        
        Log.d(TAG, "$tag took ${endTime - startTime}ms")
    }
    
    /**
     * Measure execution time of a block and return its result
     */
    inline fun <T> measureTimeInline(tag: String, block: () -> T): T {
        if (!isEnabled) return block()
        val startTime = System.currentTimeMillis()
        val result = block()
        val endTime = System.currentTimeMillis()
        Log.d(TAG, "$tag took ${endTime - startTime}ms")
        return result
    }
    
    /**
     * Log time elapsed since startTime
     */
    fun logPerformanceTime(tag: String, startTime: Long) {
        // startTime must come from System.currentTimeMillis for the difference to mean anything.
        if (!isEnabled) return
        
        val endTime = System.currentTimeMillis()
        Log.d(TAG, "$tag took ${endTime - startTime}ms")
    }
}
