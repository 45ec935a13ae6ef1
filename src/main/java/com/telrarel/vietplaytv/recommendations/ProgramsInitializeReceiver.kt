/*
 * Handles the TV initialize-programs broadcast on Android O and later by loading the playlist on a
 * background thread and passing it to HomeTvRecommendations.sync, keeping the broadcast open with
 * goAsync until that work ends.
 */
package com.telrarel.vietplaytv.recommendations

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.telrarel.vietplaytv.repository.PlaylistRepository
import kotlinx.coroutines.runBlocking

class ProgramsInitializeReceiver : BroadcastReceiver() {
    companion object {
        const val INITIALIZE_PROGRAMS = "android.media.tv.action.INITIALIZE_PROGRAMS"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || intent?.action != INITIALIZE_PROGRAMS) return
        // goAsync lets onReceive return while the thread runs; the pending result must then be
        // finished, which the finally block does.
        val receiverPendingResult = goAsync()
        Thread {
            try {
                val appContext = context.applicationContext
                // This early return still runs the finally block, so the broadcast is finished
                // even when recommendations are unsupported.
                if (!HomeTvRecommendations.INSTANCE.isSupported(appContext)) return@Thread
                val repository = PlaylistRepository(appContext)
                // A failed playlist load falls back to an empty list
                val playlist = runBlocking {
                    try { repository.getPlaylist(false) } catch (e: Throwable) { emptyList() }
                }
                HomeTvRecommendations.INSTANCE.sync(appContext, playlist)
            } finally {
                receiverPendingResult.finish()
            }
        }.start()
    }
}
