/*
 * Holds in-memory, process-wide update state shared by the update check, the download receiver and
 * ForceUpdateActivity. It records whether an update exists, its RemoteVersion and the downloaded
 * APK path, and these start as false or null.
 */
package com.telrarel.vietplaytv.update;

public final class UpdateState {
    /**
     * All fields are static and volatile, so a write on one thread is visible to reads on any
     * other.
     */
    private static volatile String apkDownloadedPath;
    public static final UpdateState INSTANCE = new UpdateState();
    private static volatile RemoteVersion remote;
    private static volatile boolean updateAvailable;

    private UpdateState() {
    }

    public final boolean getUpdateAvailable() {
        return updateAvailable;
    }

    public final void setUpdateAvailable(boolean z) {
        updateAvailable = z;
    }

    public final RemoteVersion getRemote() {
        return remote;
    }

    public final void setRemote(RemoteVersion remoteVersion) {
        remote = remoteVersion;
    }

    public final String getApkDownloadedPath() {
        return apkDownloadedPath;
    }

    public final void setApkDownloadedPath(String path) {
        apkDownloadedPath = path;
    }
}
