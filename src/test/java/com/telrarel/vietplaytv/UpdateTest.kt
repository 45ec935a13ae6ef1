/*
 * Covers the forced update against TestApp's server. A version file newer than the app makes it
 * download the APK through the download manager, with SystemDownloads.advance feeding progress,
 * while an overlay blocks channel keys; it then opens ForceUpdateActivity, which cannot be closed.
 * The update button installs only a valid APK and asks for leave to install when the package
 * manager denies it. An equal version or no version URL leaves channels playable.
 */
package com.telrarel.vietplaytv

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.telrarel.vietplaytv.host.SystemDownloads
import com.telrarel.vietplaytv.update.ForceUpdateActivity
import com.telrarel.vietplaytv.update.RemoteVersion
import com.telrarel.vietplaytv.update.UpdateManager
import com.telrarel.vietplaytv.update.UpdateState
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The forced update. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = TestApp().apply { playlist("A", "B") }
    private val context = RuntimeEnvironment.getApplication()

    /** An APK of this app: the build's resource package, which carries its manifest. */
    private val apk = File("target/resources.ap_").readBytes()

    @After
    fun tearDown() = app.close()

    init {
        SystemDownloads.install(context)
    }

    private fun serveVersion(code: Int) {
        app.routes["/version.json"] = {
            MockResponse().setBody("""{"versionCode":$code,"versionName":"2.0","apkUrl":"${app.url("/app.apk")}","changelog":"Sửa lỗi"}""")
        }
        app.routes["/app.apk"] = { MockResponse().setBody(Buffer().write(apk)) }
        // Adding versionUrl also clears any ping settings, since settings clears every setting
        // passed as null.
        app.settings(m3u = "/playlist.m3u", version = "/version.json")
    }

    private fun updateScreen(): ForceUpdateActivity {
        // Takes the next started intent off Robolectric's queue, so each call consumes one.
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(ForceUpdateActivity::class.java.name, opened.component!!.className)
        return Robolectric.buildActivity(ForceUpdateActivity::class.java, opened).setup().get()
    }

    @Test
    fun aNewerVersionDownloadsBehindTheOverlayAndOpensTheUpdateScreen() {
        serveVersion(2)
        val activity = app.launch().get()
        val overlay = activity.findViewById<View>(R.id.updateBlocker)
        app.idleUntil("the update overlay") { overlay.visibility == View.VISIBLE }
        val streams = app.requests.count { it.path!!.startsWith("/stream/") }
        app.key(activity, KeyEvent.KEYCODE_DPAD_UP)
        app.key(activity, KeyEvent.KEYCODE_ENTER)
        // No new stream request after UP and ENTER shows the overlay swallowed both keys.
        assertEquals(streams, app.requests.count { it.path!!.startsWith("/stream/") })
        assertEquals(View.VISIBLE, overlay.visibility)

        val download = shadowOf(shadowOf(context.getSystemService(android.app.DownloadManager::class.java)).getRequest(1))
        assertEquals(app.url("/app.apk"), download.uri.toString())
        assertEquals(UpdateManager.expectedApkPath(context), download.destination.path)
        SystemDownloads.advance(context)
        app.idle(1000)
        // After the first advance, the text must match half the APK in integer arithmetic. For
        // 1001 bytes, 1001 / 2 = 500 and 500 * 100 / 1001 = 49, giving "Đã tải 49%"; an even size
        // always gives 50%.
        assertEquals("Đã tải ${apk.size / 2L * 100 / apk.size}%", activity.findViewById<TextView>(R.id.txtUpdateDesc).text.toString())
        SystemDownloads.advance(context)
        app.idle(1000)

        val screen = updateScreen()
        // The description is the version name after a v, a space, a newline, then the changelog
        // from the version file.
        assertEquals("Phiên bản v2.0 \nSửa lỗi", screen.findViewById<TextView>(R.id.txtDesc).text.toString())
        assertFalse(screen.findViewById<View>(R.id.btnClose).isEnabled)
        screen.onBackPressed()
        // Back must not finish the screen, so the update cannot be skipped.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun updateInstallsOnlyAnApkOfThisAppAndAsksForLeaveToInstall() {
        val path = UpdateManager.expectedApkPath(context)
        // Sets up the downloaded state by hand, so the install step is tested without a download.
        File(path).apply { parentFile!!.mkdirs() }.writeBytes(apk)
        UpdateState.INSTANCE.apkDownloadedPath = path
        UpdateState.INSTANCE.remote = RemoteVersion(2, "2.0", "", null)
        ForceUpdateActivity.open(context)
        val screen = updateScreen()
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        val install = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The APK is offered through the app's FileProvider content URI, not a file path.
        assertEquals("content://com.telrarel.vietplaytv.fileprovider/apk/VietPlayTV.apk", install.dataString)
        assertEquals("application/vnd.android.package-archive", install.type)

        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        val settings = shadowOf(context).nextStartedActivity
        // Without leave, the button opens the unknown-sources setting for this package instead of
        // the installer.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.action)
        assertEquals("package:com.telrarel.vietplaytv", settings.dataString)

        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        File(path).writeText("not an apk")
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals("File cập nhật không hợp lệ", ShadowToast.getTextOfLatestToast())
        // The invalid file gets a toast and no installer intent at all.
        assertEquals(null, shadowOf(context).nextStartedActivity)
    }

    @Test
    fun anEqualVersionOrNoVersionServerLetsChannelsPlay() {
        serveVersion(1)
        val first = app.launch().get()
        app.idleUntil("the version check") { app.requests.any { it.path == "/version.json" } }
        app.idle(1000)
        app.key(first, KeyEvent.KEYCODE_DPAD_UP)
        // With two channels, UP from the first reaches the other, so the title shows keys are not
        // blocked.
        assertEquals("B", first.title)
        assertFalse(UpdateState.INSTANCE.updateAvailable)

        app.settings(m3u = "/playlist.m3u")
        val second = app.launch().get()
        // The second launch must come back to B, the channel the first launch was left on, before
        // any key is pressed.
        app.idleUntil("a channel to play") { second.title == "B" }
        app.key(second, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals("A", second.title)
        assertTrue(second.findViewById<View>(R.id.updateBlocker).visibility != View.VISIBLE)
    }
}
