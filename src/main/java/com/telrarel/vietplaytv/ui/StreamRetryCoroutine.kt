package com.telrarel.vietplaytv.ui

import android.util.Log
import kotlinx.coroutines.delay

// Retries with a delay that grows with each attempt; gives up after three attempts.
suspend fun StreamRetryManager.retryStream(block: suspend () -> Unit, onFailure: () -> Unit) {
    // A count left at three by earlier failures blocks further retries; only a success resets it.
    if (retryCount >= 3) return
    while (true) {
        retryCount++
        Log.d("StreamRetryManager", "Retry attempt $retryCount/3")
        // From a zero count, waits 2, 4, then 6 seconds.
        delay(retryCount * 2000L)
        try {
            block()
            retryCount = 0
            break
        } catch (e: Exception) {
            Log.w("StreamRetryManager", "Retry failed: ${e.message}")
            if (retryCount >= 3) onFailure()
        }
        if (retryCount >= 3) break
    }
}
