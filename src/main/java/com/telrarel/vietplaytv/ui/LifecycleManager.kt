package com.telrarel.vietplaytv.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.telrarel.vietplaytv.analytics.AnalyticsManager

/**
 * Pings only while in the foreground; the scope survives pause, so resume restarts the heartbeat
 * without init.
 */
class LifecycleManager : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Phiên hoạt động được khôi phục
        AnalyticsManager.startHeartbeat()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Phiên không hoạt động nhưng vẫn tồn mục
        AnalyticsManager.stopHeartbeat()
    }
}
