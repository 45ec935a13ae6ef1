/*
 * Robolectric tests that launch MainActivity on a playlist, whose stream paths answer through the
 * fixture's MockWebServer routes. They check remote-key navigation and the channel list overlay,
 * the User-Agent and Referer taken from playlist options, and three replays of a stream answering
 * 521. Errors of other kinds are reported at once, and a change of channel drops a retry that is
 * still pending. A later launch resumes the channel last watched.
 */
package com.telrarel.vietplaytv

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.telrarel.vietplaytv.cache.SmartCache
import com.telrarel.vietplaytv.ui.MainActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val app = TestApp()

    @After
    fun tearDown() = app.close()

    /**
     * The list counts as shown only while channelOverlay is VISIBLE, so INVISIBLE and GONE both
     * read as hidden.
     */
    private fun listShown(activity: MainActivity) = activity.findViewById<View>(R.id.channelOverlay).visibility == View.VISIBLE

    private fun selectedRow(activity: MainActivity): Int {
        val list = activity.findViewById<RecyclerView>(R.id.channelList)
        // single throws unless exactly one attached row is selected, so a lost or doubled
        // selection also fails the check.
        return (0 until list.childCount).single { list.getChildAt(it).isSelected }
    }

    /**
     * Counts errors only from the moment it is called, so tests call it after the first stream
     * request has gone out.
     */
    private fun playerErrors(activity: MainActivity): () -> Int {
        var errors = 0
        activity.findViewById<PlayerView>(R.id.playerView).player!!.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                errors++
            }
        })
        return { errors }
    }

    @Test
    fun remoteKeysAndTouchesChangeTheChannelAndDriveTheList() {
        app.playlist("A", "B", "C", "D", "E") { "#EXTVLCOPT:http-user-agent=UA$it\n#EXTVLCOPT:http-referrer=http://ref$it/\n" }
        val activity = app.launch().get()
        app.idleUntil("the first channel") { app.streamRequests(0).isNotEmpty() }
        assertEquals("UA0", app.streamRequests(0)[0].getHeader("User-Agent"))
        assertEquals("http://ref0/", app.streamRequests(0)[0].getHeader("Referer"))

        // From A, DOWN stays on A, one UP reaches B and three more reach E. The next UP wraps to
        // A, and the last leaves B, index 1, playing.
        app.key(activity, KEYCODE_DPAD_DOWN)
        assertEquals("no wrap below the first", "A", activity.title)
        app.key(activity, KEYCODE_DPAD_UP)
        assertEquals("B", activity.title)
        assertEquals(1, app.lastStream())
        repeat(3) { app.key(activity, KEYCODE_DPAD_UP) }
        assertEquals("E", activity.title)
        app.key(activity, KEYCODE_DPAD_UP)
        assertEquals("wraps from the last to the first", "A", activity.title)
        app.key(activity, KEYCODE_DPAD_UP)

        // The list opens with the playing row selected. DOWN then takes the selection from row 1
        // to row 4, and LEFT, LEFT, RIGHT leave it on row 3.
        app.key(activity, KEYCODE_ENTER)
        assertTrue(listShown(activity))
        assertEquals(1, selectedRow(activity))
        app.key(activity, KEYCODE_DPAD_DOWN)
        assertEquals(4, selectedRow(activity))
        app.key(activity, KEYCODE_DPAD_LEFT)
        app.key(activity, KEYCODE_DPAD_LEFT)
        app.key(activity, KEYCODE_DPAD_RIGHT)
        assertEquals(3, selectedRow(activity))
        // ENTER plays the selected row, fetches it with that channel's own User-Agent and closes
        // the list.
        app.key(activity, KEYCODE_ENTER)
        assertEquals("D", activity.title)
        assertEquals(3, app.lastStream())
        assertEquals("UA3", app.requests.last().getHeader("User-Agent"))
        assertFalse(listShown(activity))

        app.key(activity, KEYCODE_ENTER)
        // A click on row 2 plays C and closes the list as ENTER does.
        activity.findViewById<RecyclerView>(R.id.channelList).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        app.idle(500)
        assertEquals("C", activity.title)
        assertFalse(listShown(activity))

        app.key(activity, KEYCODE_ENTER)
        // With the list open, BACK only closes it; the next BACK finishes the activity.
        app.key(activity, KEYCODE_BACK)
        assertFalse(listShown(activity))
        assertFalse(activity.isFinishing)
        app.key(activity, KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aStreamAnswering521IsPlayedThreeTimesMoreBeforeTheMessageShows() {
        app.playlist("A", "B")
        // Every request for stream 0 answers 521, the one status this test expects to be replayed.
        app.routes["/stream/0.m3u8"] = { MockResponse().setResponseCode(521) }
        val activity = app.launch().get()
        app.idleUntil("the first channel") { app.streamRequests(0).isNotEmpty() }
        val errors = playerErrors(activity)
        // The long timeout leaves room for the first play and all of its replays before the
        // message.
        app.idleUntil("the message", timeoutMs = 60_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("the first play and its 3 attempts", 4, errors())
        // PlayerManager builds the message from the cause's message, which carries the HTTP status
        // text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Response code: 521"))
    }

    @Test
    fun anyOtherErrorShowsAtOnceAndAnotherChannelDropsAPendingRetry() {
        app.playlist("A", "B", "C")
        app.routes["/stream/0.m3u8"] = { MockResponse().setResponseCode(521) }
        // Stream 1 never answers and stream 2 sends a body that is no playlist, so neither fails
        // with a 521.
        app.routes["/stream/1.m3u8"] = { MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) }
        app.routes["/stream/2.m3u8"] = { MockResponse().setBody("not a playlist") }
        val activity = app.launch().get()
        app.idleUntil("the first channel") { app.streamRequests(0).isNotEmpty() }
        val errors = playerErrors(activity)
        app.idleUntil("the first error", timeoutMs = 30_000) { errors() == 1 }
        // Moving to B while A waits for a retry must drop it: over 10 s no new request for A goes
        // out and no toast shows.
        app.key(activity, KEYCODE_DPAD_UP)
        val requestsForA = app.streamRequests(0).size
        app.idle(10_000)
        assertEquals(requestsForA, app.streamRequests(0).size)
        assertNull(ShadowToast.getTextOfLatestToast())

        app.key(activity, KEYCODE_DPAD_UP)
        app.idleUntil("the message for C", timeoutMs = 30_000) { ShadowToast.getTextOfLatestToast() != null }
        // The two errors are A's first failure and C's, which is reported at once with the
        // channel's name.
        assertEquals(2, errors())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("C"))
    }

    @Test
    fun aSecondStartPlaysTheChannelLastWatched() {
        app.playlist("A", "B", "C", "D", "E")
        val first = app.launch()
        app.idleUntil("the first channel") { app.streamRequests(0).isNotEmpty() }
        repeat(2) { app.key(first.get(), KEYCODE_DPAD_UP) }
        // The first activity goes through pause, stop and destroy before the second one is
        // launched.
        first.pause().stop().destroy()

        // Clearing the recorded requests leaves only the second launch's stream requests to check.
        app.requests.clear()
        val second = app.launch().get()
        app.idleUntil("the channel last watched") { app.requests.any { it.path!!.startsWith("/stream/") } }
        assertEquals(2, app.lastStream())
        assertEquals("C", second.title)
        app.key(second, KEYCODE_ENTER)
        assertEquals(2, selectedRow(second))
        app.key(second, KEYCODE_BACK)
        app.key(second, KEYCODE_DPAD_UP)
        assertEquals("D", second.title)

        // With two channels the remembered index 2 is past the end, and the test expects the last
        // channel, B.
        app.playlist("A", "B")
        val third = app.launch().get()
        app.idleUntil("the last channel of the shorter playlist") { third.title == "B" }
        // smartCache is private to MainActivity, so it is read by reflection.
        val cache = MainActivity::class.java.getDeclaredField("smartCache").apply { isAccessible = true }.get(third) as SmartCache
        // A is expected in the cache as B's neighbour, while B itself is not cached.
        app.idleUntil("the neighbour to be preloaded") { cache.getChannel(app.url("/stream/0.m3u8")) != null }
        assertNull("the channel played is no neighbour of itself", cache.getChannel(app.url("/stream/1.m3u8")))
    }
}
