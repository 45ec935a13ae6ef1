/*
 * Starts the app against TestApp's local server and checks three things. The playlist loads and
 * the first channel plays with the user agent its entry asks for. A playlist server that keeps
 * failing ends in a retry dialog whose button loads again. The device ping goes out only once a
 * server URL setting exists.
 */
package com.telrarel.vietplaytv

import android.content.DialogInterface
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import com.telrarel.vietplaytv.analytics.AnalyticsManager
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = TestApp()

    @After
    fun tearDown() = app.close()

    @Test
    fun loadsThePlaylistShowsEveryChannelAndPlaysTheFirst() {
        val names = (1..8).map { "Kênh $it" }.toTypedArray()
        // The trailing lambda fills the extra lines under each entry, so channel i asks for user
        // agent Agent/i, while the attributes keep their default.
        app.playlist(*names) { i ->
            "#EXTVLCOPT:http-user-agent=Agent/$i\n#KODIPROP:inputstream.adaptive.manifest_type=hls\n"
        }
        val activity = app.launch().get()
        app.idleUntil("the first channel to play") { app.streamRequests(0).isNotEmpty() }
        assertEquals("Kênh 1", activity.title)
        assertEquals("Agent/0", app.streamRequests(0).first().getHeader("User-Agent"))

        app.key(activity, KeyEvent.KEYCODE_ENTER)
        val list = activity.findViewById<android.view.View>(R.id.channelList)
        // Every TextView in the list, empty ones included, must give exactly the eight names in
        // order, so rows carry no other text and all eight must be laid out.
        assertEquals(names.toList(), TestApp.texts(list))
    }

    @Test
    fun aFailingPlaylistShowsTheRetryDialogOnceItsAttemptsAreSpentAndItsButtonLoadsAgain() {
        app.routes["/playlist.m3u"] = { MockResponse().setResponseCode(503).setBody("busy") }
        app.launch()
        app.idleUntil("the retry dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("each failed answer is closed, so one connection serves all three attempts",
            listOf(0, 1, 2), app.requests.filter { it.path == "/playlist.m3u" }.map { it.sequenceNumber })

        // The playlist route is swapped before the click, so the reload gets a good answer where
        // the earlier attempts got 503.
        app.playlist("VTV1 HD")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idleUntil("the reloaded channel to play") { app.streamRequests(0).isNotEmpty() }
    }

    @Test
    fun sendsTheDeviceIdToTheServerUrlSettingAndNothingWithoutOne() {
        app.playlist("VTV1 HD")
        app.launch()
        app.idleUntil("the channel to play") { app.streamRequests(0).isNotEmpty() }
        app.idle(500)
        assertTrue(app.requests.none { it.method == "POST" })

        // Reset before the relaunch, as TestApp's init does before the first launch.
        AnalyticsManager.stopAnalytics()
        app.settings(m3u = "/playlist.m3u", ping = "/ping")
        app.routes["/ping"] = { MockResponse() }
        app.launch()
        app.idleUntil("the ping") { app.requests.any { it.path == "/ping" } }
        val ping = app.requests.first { it.path == "/ping" }
        assertEquals("test-api-key", ping.getHeader("X-API-Key"))
        // The body must be exactly one JSON field, deviceId, holding 36 lowercase hex digits and
        // dashes, the length of a UUID's text form.
        assertTrue(ping.body.readUtf8().matches(Regex("""\{"deviceId":"[0-9a-f-]{36}"}""")))
    }
}
