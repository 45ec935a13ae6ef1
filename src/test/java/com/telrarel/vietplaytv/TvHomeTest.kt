/*
 * Checks what the app writes to the TV provider for the home screen, read back through a content
 * resolver served by TvProviderStandIn. On a leanback device, starting the app or the
 * initialize-programs broadcast must yield one preview channel with the banner logo and 48
 * programs from the 50-channel playlist. A later publishRecommendations call replaces the programs
 * but keeps the channel row, and without leanback nothing is written.
 */
package com.telrarel.vietplaytv

import android.content.ContentValues
import android.content.Intent
import android.database.DatabaseUtils
import android.media.tv.TvContract
import com.telrarel.vietplaytv.host.TvProviderStandIn
import com.telrarel.vietplaytv.model.Channel
import com.telrarel.vietplaytv.recommendations.ProgramsInitializeReceiver
import com.telrarel.vietplaytv.recommendations.publishRecommendations
import com.telrarel.vietplaytv.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The preview channel on the TV home screen. */
@RunWith(RobolectricTestRunner::class)
class TvHomeTest {
    private val app = TestApp()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Channel 1's name reads like a drawable name, and only channel 0 gets a tvg-id naming one, so
     * the poster test can tell both sources apart.
     */
    private val names = (0 until 50).map { if (it == 1) "Exo Icon Pause" else "Kênh $it" }

    init {
        Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)
        app.playlist(*names.toTypedArray(), attributes = {
            (if (it == 0) "tvg-id=\"exo_icon_play\" " else "") + "group-title=\"Nhóm $it\""
        })
    }

    @After
    fun tearDown() = app.close()

    private fun leanback(on: Boolean) = shadowOf(context.packageManager).setSystemFeature("android.software.leanback", on)

    private fun rows(uri: android.net.Uri): List<ContentValues> =
        context.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) ContentValues().also { DatabaseUtils.cursorRowToContentValues(cursor, it) } else null }.toList()
        }

    private fun programs() = rows(TvContract.PreviewPrograms.CONTENT_URI)

    @Test
    fun theStartOnALeanbackDevicePublishesOnePreviewChannelOf48Programs() {
        leanback(true)
        app.launch()
        // Only 48 of the 50 channels become programs, and the loop below shows they are the first
        // 48, so channels 48 and 49 never appear.
        app.idleUntil("the programs") { programs().size == 48 }

        val channel = rows(TvContract.Channels.CONTENT_URI).single()
        assertEquals(TvContract.Channels.TYPE_PREVIEW, channel.getAsString(TvContract.Channels.COLUMN_TYPE))
        assertEquals(context.getString(R.string.tv_preview_channel_name), channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME))
        assertEquals(1, channel.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE))
        val logo = context.contentResolver.openInputStream(TvContract.buildChannelLogoUri(channel.getAsLong("_id")))!!.readBytes()
        assertArrayEquals(context.resources.openRawResource(R.mipmap.tv_banner).readBytes(), logo)

        programs().forEachIndexed { i, program ->
            assertEquals(names[i], program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE))
            assertEquals("Nhóm $i", program.getAsString(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION))
            // Weights count down from 48 for the first channel to 1 for the 48th, keeping playlist
            // order.
            assertEquals(48 - i, program.getAsInteger(TvContract.PreviewPrograms.COLUMN_WEIGHT))
            val intent = Intent.parseUri(program.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME)
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            assertEquals(i, intent.getIntExtra(MainActivity.EXTRA_PLAY_CHANNEL_INDEX, -1))
        }
        val posters = programs().map { it.getAsString(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI).substringAfterLast("/drawable/") }
        // Channel 0's poster comes from its tvg-id. Channel 1 has no tvg-id yet still gets
        // exo_icon_pause, so its name alone must lead there. Channel 2 matches neither and gets
        // the placeholder.
        assertEquals(listOf("exo_icon_play", "exo_icon_pause", "channel_logo_placeholder"), posters.take(3))

        publishRecommendations(context, listOf(Channel("VTV1", "http://127.0.0.1/a"), Channel("VTV2", "http://127.0.0.1/b")))
        // ContentValues equality covers every column, so the row, id included, must be left
        // exactly as it was.
        assertEquals("a second sync keeps the channel", listOf(channel), rows(TvContract.Channels.CONTENT_URI))
        assertEquals(listOf("VTV1", "VTV2"), programs().map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) })
    }

    @Test
    fun initializeProgramsSyncsFromThePlaylistServer() {
        leanback(true)
        // No activity is launched here, so the programs must come from the receiver fetching the
        // playlist itself.
        context.sendBroadcast(Intent(ProgramsInitializeReceiver.INITIALIZE_PROGRAMS).setPackage(context.packageName))
        app.idleUntil("the programs") { programs().size == 48 }
        assertEquals(1, rows(TvContract.Channels.CONTENT_URI).size)
    }

    @Test
    fun withoutLeanbackNothingIsWritten() {
        leanback(false)
        val activity = app.launch().get()
        // Waiting for playback first shows the app was fully running before the broadcast and the
        // two-second idle.
        app.idleUntil("the first channel") { activity.title == "Kênh 0" }
        context.sendBroadcast(Intent(ProgramsInitializeReceiver.INITIALIZE_PROGRAMS).setPackage(context.packageName))
        app.idle(2000)
        assertTrue(rows(TvContract.Channels.CONTENT_URI).isEmpty())
        assertTrue(programs().isEmpty())
    }
}
