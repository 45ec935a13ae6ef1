/*
 * Runs stream retries on a caller-supplied coroutine scope, which setScope must provide before
 * startRetry does anything. The attempt counter carries over between loops and goes back to zero
 * only through cancelRetry or reset, so a later loop gets just the attempts left.
 */
package com.telrarel.vietplaytv.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Handles retry logic for error 521 and network errors
 *
 * Retry pattern: 2s delay, max 3 attempts
 */
class StreamRetryManager {
    internal var retryCount = 0

    private var retryJob: Job? = null
    private var scope: CoroutineScope? = null

    companion object {
        private const val TAG = "StreamRetryManager"
        const val MAX_RETRY_ATTEMPTS = 3
        private const val RETRY_DELAY_MS = 2000L
    }

    fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    /**
     * Case-sensitive substring match on the message; a null message never matches.
     */
    fun shouldRetry(error: Throwable): Boolean {
        val errorMessage = error.message ?: ""
        return errorMessage.contains("Response code: 521") ||
               errorMessage.contains("Response code: 502") ||
               errorMessage.contains("Response code: 503") ||
               errorMessage.contains("Response code: 500") ||
               errorMessage.contains("timeout") ||
               errorMessage.contains("connection")
    }

    fun startRetry(
        onRetry: suspend () -> Unit,
        onFailure: () -> Unit
    ) {
        // A call while a loop is active is dropped, its callbacks included.
        if (retryJob?.isActive == true) {
            return
        }

        val scope = this.scope ?: return

        retryJob = scope.launch {
            // The first onRetry that returns ends the loop; onFailure runs only when the attempt
            // at the limit throws.
            while (retryCount < MAX_RETRY_ATTEMPTS) {
                retryCount++
                delay(RETRY_DELAY_MS)

                try {
                    onRetry()
                    return@launch
                } catch (error: Throwable) {
                    if (retryCount >= MAX_RETRY_ATTEMPTS) {
                        onFailure()
                        return@launch
                    }
                }
            }
        }
    }

    fun cancelRetry() {
        retryJob?.cancel()
        retryJob = null
        retryCount = 0
    }

    fun reset() {
        retryCount = 0
    }
}
