package com.telrarel.vietplaytv

import android.view.KeyEvent
import com.telrarel.vietplaytv.databinding.ActivityMainBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app = TestApp()

    @After
    fun tearDown() = app.close()

    @Test
    fun loadsThePlaylistShowsEveryChannelAndPlaysTheFirst() {
        val names = (1..8).map { "Kênh $it" }.toTypedArray()
        app.playlist(*names) { i ->
            "#EXTVLCOPT:http-user-agent=Agent/$i\n#KODIPROP:inputstream.adaptive.manifest_type=hls\n"
        }
        val activity = app.launch().get()
        app.idleUntil("the first channel to play") { app.streamRequests(0).isNotEmpty() }
        assertEquals("Kênh 1", activity.title)
        assertEquals("Agent/0", app.streamRequests(0).first().getHeader("User-Agent"))

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        app.idle(500)
        val list = activity.findViewById<android.view.View>(R.id.channelList)
        assertEquals(names.toList(), TestApp.texts(list))
    }
}
