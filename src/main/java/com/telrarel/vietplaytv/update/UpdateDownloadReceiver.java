/*
 * Handles a DownloadManager completion broadcast. When the finished id equals the id UpdateManager
 * enqueued, it records the expected APK path in UpdateState and opens ForceUpdateActivity.
 */
package com.telrarel.vietplaytv.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class UpdateDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        long doneId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        UpdateManager manager = UpdateManager.INSTANCE;
        long enqueued = manager.getEnqueuedId(context);
        Log.d("OTA", "Receiver: doneId=" + doneId + ", enqueued=" + enqueued);
        // An absent extra yields -1, and doneId > 0 keeps that value from matching any
        // non-positive stored id.
        if (doneId == enqueued && doneId > 0) {
            String localPath = manager.expectedApkPath(context);
            UpdateState.INSTANCE.setApkDownloadedPath(localPath);
            ForceUpdateActivity.Companion.open(context);
        }
    }
}
