package com.telrarel.vietplaytv.update

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import com.telrarel.vietplaytv.network.OkHttpFactory
import com.telrarel.vietplaytv.ui.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * The forced update: the remote version check, the silent APK download through the system
 * DownloadManager and the check of the downloaded file.
 */
object UpdateManager {
    private const val PREFS = "vietplaytv"
    private const val KEY_DOWNLOAD_ID = "update_download_id"
    private const val KEY_ATTEMPTS = "update_attempts"
    private const val PROGRESS_POLL_MS = 500L

    /** The installed versionCode, read by checkRemote for isNewer. */
    private var installedVersionCode = 0L

    suspend fun checkForUpdate(activity: MainActivity) {
        activity.runUpdateFlow()
    }

    /** The remote version, or null when the URL is blank or the read fails. */
    suspend fun checkRemote(context: Context): RemoteVersion? = withContext(Dispatchers.IO) {
        installedVersionCode = PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0)
        )
        val url = UpdateConfig.INSTANCE.versionUrl
        if (url.isBlank()) return@withContext null
        try {
            val client = OkHttpFactory.INSTANCE.createUnsafeClient().newBuilder()
                .callTimeout(UpdateConfig.TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val json = JSONObject(response.body?.string().orEmpty())
                RemoteVersion(
                    versionCode = json.getInt("versionCode"),
                    versionName = json.getString("versionName"),
                    apkUrl = json.getString("apkUrl"),
                    changelog = if (json.isNull("changelog")) null else json.getString("changelog")
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    fun isNewer(remote: RemoteVersion): Boolean = remote.versionCode > installedVersionCode

    fun incrementUpdateAttempts(context: Context) {
        val prefs = prefs(context)
        prefs.edit().putInt(KEY_ATTEMPTS, prefs.getInt(KEY_ATTEMPTS, 0) + 1).apply()
    }

    /**
     * After a download that failed or is gone, clears its id, its partial file, the recorded path
     * and the count of attempts, so the next check starts over.
     */
    fun checkAndResetOnError(context: Context) {
        val id = getEnqueuedId(context)
        if (id <= 0) return
        val status = downloadStatus(context, id)?.first
        if (status != null && status != DownloadManager.STATUS_FAILED) return
        downloadManager(context).remove(id)
        File(expectedApkPath(context)).delete()
        UpdateState.INSTANCE.apkDownloadedPath = null
        prefs(context).edit().remove(KEY_DOWNLOAD_ID).putInt(KEY_ATTEMPTS, 0).apply()
    }

    /** Enqueues the APK to expectedApkPath, replacing an older file, and keeps the download id. */
    fun startSilentDownload(context: Context, remote: RemoteVersion) {
        val target = File(expectedApkPath(context))
        target.parentFile?.mkdirs()
        target.delete()
        val request = DownloadManager.Request(Uri.parse(remote.apkUrl))
            .setTitle("VietPlayTV ${remote.versionName}")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            .setDestinationUri(Uri.fromFile(target))
        val id = downloadManager(context).enqueue(request)
        prefs(context).edit().putLong(KEY_DOWNLOAD_ID, id).apply()
    }

    fun getEnqueuedId(context: Context): Long = prefs(context).getLong(KEY_DOWNLOAD_ID, -1)

    fun expectedApkPath(context: Context): String =
        File(context.getExternalFilesDir(null), "apk/" + UpdateConfig.APK_FILE_NAME).absolutePath

    /**
     * Reports the percent done until the download ends: on success the path is recorded and
     * onDone runs; a failed or removed download ends it quietly.
     */
    suspend fun observeDownloadProgress(context: Context, onProgress: (Int) -> Unit, onDone: () -> Unit) {
        val id = getEnqueuedId(context)
        while (true) {
            val (status, percent) = downloadStatus(context, id) ?: return
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    onProgress(100)
                    UpdateState.INSTANCE.apkDownloadedPath = expectedApkPath(context)
                    onDone()
                    return
                }
                DownloadManager.STATUS_FAILED -> return
                else -> onProgress(percent)
            }
            delay(PROGRESS_POLL_MS)
        }
    }

    /** True when the file is an APK whose package is this app's. */
    fun verifyApkFile(context: Context, path: String): Boolean {
        if (!File(path).isFile) return false
        val info = context.packageManager.getPackageArchiveInfo(path, 0)
        return info?.packageName == context.packageName
    }

    /** The download's status and percent done, or null when the system has no such download. */
    private fun downloadStatus(context: Context, id: Long): Pair<Int, Int>? {
        downloadManager(context).query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            return status to if (total > 0) (done * 100 / total).toInt() else 0
        }
        return null
    }

    private fun downloadManager(context: Context) =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
