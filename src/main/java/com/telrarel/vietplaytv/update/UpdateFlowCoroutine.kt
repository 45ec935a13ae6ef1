/*
 * Asks UpdateManager for a remote version within four seconds; if it is newer, records it in
 * UpdateState, shows the updating overlay, counts the attempt, starts the download and passes
 * updateOverlayProgress and showUpdateDialog as callbacks.
 */
package com.telrarel.vietplaytv.update

import com.telrarel.vietplaytv.ui.MainActivity
import kotlinx.coroutines.withTimeoutOrNull

suspend fun MainActivity.runUpdateFlow() {
    // A timeout gives null, which is handled the same as no newer version.
    val v = withTimeoutOrNull(4000L) { UpdateManager.checkRemote(this@runUpdateFlow) }
    if (v != null && UpdateManager.isNewer(v)) {
        UpdateState.INSTANCE.updateAvailable = true
        UpdateState.INSTANCE.remote = v
        showUpdatingOverlay("Đang tải bản cập nhật…", "Vui lòng đợi hoàn tất")
        UpdateManager.incrementUpdateAttempts(this@runUpdateFlow)
        UpdateManager.startSilentDownload(this@runUpdateFlow, v)
        UpdateManager.observeDownloadProgress(
            this@runUpdateFlow,
            this@runUpdateFlow::updateOverlayProgress,
            this@runUpdateFlow::showUpdateDialog
        )
    } else {
        // Resets the flag so a stale true from an earlier check does not linger.
        UpdateState.INSTANCE.updateAvailable = false
    }
}
