/*
 * Drives the app in tests. A MockWebServer records every request and answers it from a table of
 * routes keyed by path. settings writes the app's URL settings as encrypted system properties
 * pointing at that server, and playlist builds an M3U route whose streams point back at it.
 * launch, key, idle and idleUntil move the activity and the main looper forward, and the tests
 * then check the recorded requests; use one instance per test and close it afterwards.
 */
package com.telrarel.vietplaytv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.telrarel.vietplaytv.analytics.AnalyticsManager
import com.telrarel.vietplaytv.ui.MainActivity
import com.telrarel.vietplaytv.update.UpdateState
import com.telrarel.vietplaytv.util.CryptoUtils
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.telrarel.vietplaytv.ui.yieldViewTree
import java.time.Duration

/** Runs the app under Robolectric with its key settings pointing at a local server. */
class TestApp {
    val server = MockWebServer()
    /**
     * The server's dispatch thread appends to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val routes = HashMap<String, () -> MockResponse>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // Matching is on the exact path, query included. An unrouted path answers 404 but
                // is still recorded, which is all streamRequests needs.
                return routes[request.path]?.invoke() ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        UpdateState.INSTANCE.updateAvailable = false
        UpdateState.INSTANCE.apkDownloadedPath = null
        UpdateState.INSTANCE.remote = null
        AnalyticsManager.stopAnalytics()
        settings(m3u = "/playlist.m3u")
    }

    fun url(path: String) = server.url(path).toString()

    /** Sets the key store's settings, each URL path on this server encrypted as the app reads it. */
    fun settings(m3u: String? = null, version: String? = null, ping: String? = null) {
        System.setProperty("vietplaytv.secretKey", "0123456789abcdef")
        System.setProperty("vietplaytv.initVector", "fedcba9876543210")
        val plain = mapOf("m3uUrl" to m3u?.let(::url), "versionUrl" to version?.let(::url),
            "serverUrl" to ping?.let(::url), "apiKey" to ping?.let { "test-api-key" })
        for ((name, value) in plain) {
            // A null clears the property, so settings(m3u = "/playlist.m3u") also drops any
            // version, server URL or API key left by an earlier call. apiKey is set only alongside
            // a ping path.
            if (value == null) System.clearProperty("vietplaytv.$name")
            else System.setProperty("vietplaytv.$name", CryptoUtils.INSTANCE.encryptAes(value))
        }
    }

    fun playlist(
        vararg names: String,
        attributes: (Int) -> String = { "tvg-id=\"id$it\" group-title=\"Nhóm $it\"" },
        extra: (Int) -> String = { "" }
    ) {
        // For playlist("A") with the defaults, the body is #EXTM3U, then #EXTINF:-1 tvg-id="id0"
        // group-title="Nhóm 0",A, then this server's /stream/0.m3u8 URL, each on its own line.
        val body = buildString {
            append("#EXTM3U\n")
            names.forEachIndexed { i, name ->
                append("#EXTINF:-1 ${attributes(i)},$name\n")
                append(extra(i))
                append(url("/stream/$i.m3u8")).append('\n')
            }
        }
        // The body is built once and served to every playlist request until the route is replaced.
        routes["/playlist.m3u"] = { MockResponse().setBody(body) }
    }

    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    fun idleUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 50 ms, then sleeps 20 ms of real time so work on
            // other threads, such as network answers, can arrive. The timeout counts wall-clock
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Lets the main looper run for a while, advancing its clock. */
    fun idle(ms: Long) {
        // Runs ms / 50 rounds and drops the remainder, so idle(500) is ten rounds and anything
        // under 50 does nothing.
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Presses a remote key and lets the app react. */
    fun key(activity: Activity, code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle(500)
    }

    /** The index of the stream requested last. */
    fun lastStream() = requests.last { it.path!!.startsWith("/stream/") }.path!!.removePrefix("/stream/").substringBefore('.').toInt()

    fun streamRequests(index: Int) = requests.filter { it.path == "/stream/$index.m3u8" }

    fun close() = server.shutdown()

    companion object {
        // Empty TextViews are included, with "" as their text.
        fun texts(root: View): List<String> =
            sequence { yieldViewTree(root) }.filterIsInstance<TextView>().map { it.text.toString() }.toList()
    }
}
