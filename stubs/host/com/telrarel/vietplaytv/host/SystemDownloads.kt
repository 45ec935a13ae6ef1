/*
 * Stand-in for the system's download service under Robolectric, whose DownloadManager shadow only
 * records requests. Each call takes every unfinished download one step, as the system would:
 * first the file is fetched and half of it reported, then it is written to its destination, the
 * download is marked successful and DOWNLOAD_COMPLETE is sent to the app. Ids, like the rows of
 * the system's download database, start at 1 once install has taken the shadow's id 0.
 */
package com.telrarel.vietplaytv.host

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import java.io.File
import java.net.URL
import java.util.WeakHashMap
import org.robolectric.Shadows.shadowOf

object SystemDownloads {
    private val fetched = WeakHashMap<DownloadManager.Request, ByteArray>()

    /** Takes id 0 with a finished download of the system's own. */
    fun install(context: Context) {
        val manager = context.getSystemService(DownloadManager::class.java)
        val id = manager.enqueue(DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/")))
        shadowOf(shadowOf(manager).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
    }

    fun advance(context: Context) {
        val system = context.getSystemService(DownloadManager::class.java)
        val ids = system.query(DownloadManager.Query()).use { rows ->
            generateSequence { rows.takeIf { it.moveToNext() }?.getLong(rows.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }.toList()
        }
        for (id in ids) {
            val real = shadowOf(system).getRequest(id) ?: continue
            val request = shadowOf(real)
            val bytes = fetched[real]
            when {
                request.status == DownloadManager.STATUS_SUCCESSFUL || request.status == DownloadManager.STATUS_FAILED -> {}
                bytes == null -> try {
                    val body = URL(request.uri.toString()).readBytes()
                    fetched[real] = body
                    request.totalSize = body.size.toLong()
                    request.bytesSoFar = body.size / 2L
                    request.status = DownloadManager.STATUS_RUNNING
                } catch (e: Exception) {
                    request.status = DownloadManager.STATUS_FAILED
                }
                else -> {
                    File(request.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(bytes)
                    request.bytesSoFar = bytes.size.toLong()
                    request.status = DownloadManager.STATUS_SUCCESSFUL
                    context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .setPackage(context.packageName)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
                }
            }
        }
    }
}
