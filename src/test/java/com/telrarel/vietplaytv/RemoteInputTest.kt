package com.telrarel.vietplaytv

import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import com.telrarel.vietplaytv.host.HostInput
import com.telrarel.vietplaytv.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Gestures, voice search, deep links and the TV-home launch. */
@RunWith(RobolectricTestRunner::class)
class RemoteInputTest {
    /**
     * Names with spaces, digits and an accented letter let the tests check matches that ignore
     * case, accents and spaces.
     */
    private val app = TestApp().apply { playlist("VTV1 HD", "VTV2 HD", "VTV3 HD", "Đồng Nai 1", "HTV7") }

    @After
    fun tearDown() = app.close()

    private fun started(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        val activity = app.launch(intent).get()
        // Waits for any stream request, not a given channel, so callers check the title
        // themselves.
        app.idleUntil("a channel to play") { app.requests.any { it.path!!.startsWith("/stream/") } }
        return activity
    }

    private fun listShown(activity: MainActivity) = activity.findViewById<View>(R.id.channelOverlay).visibility == View.VISIBLE

    @Test
    fun swipesChangeTheChannelAndADoubleTapShowsAndHidesTheList() {
        val activity = started()
        val player = activity.findViewById<View>(R.id.playerView)
        // An upward swipe goes to the next channel and a downward one back, by the sign of dy in
        // GestureManager.
        HostInput.swipe(player, up = true)
        assertEquals("VTV2 HD", activity.title)
        HostInput.swipe(player, up = false)
        assertEquals("VTV1 HD", activity.title)
        HostInput.doubleTap(player)
        app.idle(500)
        assertTrue(listShown(activity))
        // The list toggles on each double tap: the first shows it and the second hides it.
        HostInput.doubleTap(player)
        app.idle(500)
        assertFalse(listShown(activity))
    }

    @Test
    fun voiceSearchPlaysTheChannelItHearsAndItsLeaveKeepsTheApp() {
        val controller = app.launch()
        val activity = controller.get()
        app.idleUntil("a channel to play") { activity.title == "VTV1 HD" }
        app.key(activity, KeyEvent.KEYCODE_F7)
        // With no speech recognizer installed, the recognize intent resolves to nothing and
        // VoiceManager shows its error message.
        assertEquals("Thiết bị không hỗ trợ nhận diện giọng nói", ShadowToast.getTextOfLatestToast())

        HostInput.installSpeechRecognizer(activity.packageManager)
        app.key(activity, KeyEvent.KEYCODE_F7)
        // Leaving while the recognizer opens must not finish the activity; the final userLeaving,
        // with no voice search under way, does.
        controller.userLeaving()
        assertFalse("the leave for voice search keeps the app", activity.isFinishing)
        val request = shadowOf(activity).nextStartedActivity
        assertEquals("vi-VN", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // "vtv 3" compacts to "vtv3". No name equals it, and the first name holding it is
        // "vtv3hd", index 2, so VTV3 HD plays.
        HostInput.answerSpeech(activity, request, "vtv 3")
        app.idle(500)
        assertEquals("VTV3 HD", activity.title)

        app.key(activity, KeyEvent.KEYCODE_F7)
        controller.userLeaving()
        // A phrase that no name holds and that holds no name gives -1. The channel stays, the list
        // opens and a message names the phrase.
        HostInput.answerSpeech(activity, shadowOf(activity).nextStartedActivity, "kênh lạ")
        app.idle(500)
        assertEquals("Không tìm thấy kênh: kênh lạ", ShadowToast.getTextOfLatestToast())
        assertTrue(listShown(activity))
        assertEquals("VTV3 HD", activity.title)

        controller.userLeaving()
        assertTrue("any other leave finishes the task", activity.isFinishing)
    }

    @Test
    fun deepLinksPlayTheNamedChannelAtLaunchAndAsANewIntent() {
        // The parameter is URL-encoded; "DONG NAI 1" matches "Đồng Nai 1" once case, accents and
        // spaces are set aside. Only stream 3 is requested, so no other channel plays first.
        val controller = app.launch(Intent(Intent.ACTION_VIEW, Uri.parse("hdtv://watch?channel=DONG%20NAI%201")))
        val activity = controller.get()
        app.idleUntil("the linked channel") { activity.title == "Đồng Nai 1" }
        assertEquals(setOf("/stream/3.m3u8"), app.requests.map { it.path }.filter { it!!.startsWith("/stream/") }.toSet())

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("hdtv://watch?channel=vtv3hd")))
        assertEquals("VTV3 HD", activity.title)
        // "VTV9" matches no channel, so the one playing is kept.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("hdtv://watch?channel=VTV9")))
        assertEquals("VTV3 HD", activity.title)
    }

    @Test
    fun aTvHomeLaunchPlaysTheChannelAtItsIndex() {
        // The extra is a zero-based index: 2 plays the third channel and 4 the fifth, at launch
        // and through a new intent alike.
        val controller = app.launch(Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_PLAY_CHANNEL_INDEX, 2))
        app.idleUntil("the third channel") { controller.get().title == "VTV3 HD" }
        controller.newIntent(Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_PLAY_CHANNEL_INDEX, 4))
        assertEquals("HTV7", controller.get().title)
    }
}
