/*
 * The start: runs the app under Robolectric, its host here, as a TV would. It serves a folder
 * with StubServer on 127.0.0.1 and points the key settings at it, registers the TV provider
 * stand-in, launches MainActivity as a TV launcher does, runs the given commands and prints what
 * the screen shows whenever it changes; at the end it writes a PNG of the screen. It does the
 * host's part (keys, touches, intents, speech results, downloads, activities the app opens).
 * Run with `mvn test -Dtest=Start -Dstart.dir=...` (README); not part of the test suite.
 */
package com.telrarel.vietplaytv.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.tv.TvContract
import android.net.Uri
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.telrarel.vietplaytv.R
import com.telrarel.vietplaytv.recommendations.ProgramsInitializeReceiver
import com.telrarel.vietplaytv.ui.MainActivity
import com.telrarel.vietplaytv.update.ForceUpdateActivity
import com.telrarel.vietplaytv.util.CryptoUtils
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.telrarel.vietplaytv.ui.yieldViewTree

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class Start {
    private val app = RuntimeEnvironment.getApplication()
    private var front: ActivityController<out Activity>? = null
    private lateinit var main: ActivityController<MainActivity>
    private var voiceAnswer: String? = null
    private var lastScreen = ""
    private var toastsSeen = 0

    @Test
    fun start() {
        val dir = File(System.getProperty("start.dir") ?: error("give -Dstart.dir=<folder to serve>"))
        val server = StubServer(System.getProperty("start.port", "8080").toInt(), dir) { println("[server] $it") }
        server.start()
        try {
            configure(server)
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
            System.getProperty("start.link")?.let { launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
            System.getProperty("start.index")?.let { launch.putExtra(MainActivity.EXTRA_PLAY_CHANNEL_INDEX, it.toInt()) }
            main = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
            front = main
            run(System.getProperty("start.seconds", "6").toDouble())
            System.getProperty("start.do").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                println("> $it")
                command(it)
            }
            printTvProvider()
            writePng(File(System.getProperty("start.png", "target/screen.png")))
        } finally {
            server.stop()
        }
    }

    private fun configure(server: StubServer) {
        if (System.getProperty("vietplaytv.secretKey") == null) System.setProperty("vietplaytv.secretKey", "start-secret-key")
        if (System.getProperty("vietplaytv.initVector") == null) System.setProperty("vietplaytv.initVector", "start-init-vectr")
        fun setting(name: String, plain: String?) =
            plain?.let { System.setProperty("vietplaytv.$name", CryptoUtils.INSTANCE.encryptAes(it)) }
        setting("m3uUrl", server.url(System.getProperty("start.m3u", "playlist.m3u")))
        setting("versionUrl", System.getProperty("start.version")?.let(server::url))
        setting("serverUrl", System.getProperty("start.ping")?.let(server::url))
        setting("apiKey", System.getProperty("start.ping")?.let { "start-api-key" })
        Robolectric.setupContentProvider(TvProviderStandIn::class.java, TvContract.AUTHORITY)
        SystemDownloads.install(app)
        val packages = shadowOf(app.packageManager)
        packages.setSystemFeature("android.software.leanback", System.getProperty("start.leanback") == "true")
        packages.setCanRequestPackageInstalls(System.getProperty("start.canInstall") == "true")
    }

    private fun command(line: String) {
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        val activity = front!!.get()
        when (word) {
            "wait" -> return run(rest.toDouble())
            "key" -> {
                val code = KeyEvent.keyCodeFromString("KEYCODE_$rest")
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            }
            "swipe" -> HostInput.swipe(activity.findViewById(R.id.playerView), up = rest == "up")
            "doubletap" -> HostInput.doubleTap(activity.findViewById(R.id.playerView))
            "tap" -> rows(activity)?.findViewHolderForAdapterPosition(rest.toInt())?.itemView?.performClick()
            "voice" -> {
                voiceAnswer = rest
                HostInput.installSpeechRecognizer(app.packageManager)
            }
            "link" -> main.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
            "index" -> main.newIntent(Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_PLAY_CHANNEL_INDEX, rest.toInt()))
            "home" -> front!!.userLeaving()
            "press" -> press(rest)
            "programs" -> app.sendBroadcast(Intent(ProgramsInitializeReceiver.INITIALIZE_PROGRAMS).setPackage(app.packageName))
            "restart" -> {
                main.pause().stop().destroy()
                main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
                front = main
            }
            else -> println("unknown command: $line")
        }
        run(1.5)
    }

    /** Runs the app for a while, doing the host's part and printing the screen when it changes. */
    private fun run(seconds: Double) {
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        var tick = 0
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (++tick % 10 == 0) SystemDownloads.advance(app)
            openStartedActivities()
            printScreen()
            Thread.sleep(30)
        }
    }

    private fun openStartedActivities() {
        val started = shadowOf(app).nextStartedActivity ?: return
        when {
            started.component?.className == ForceUpdateActivity::class.java.name -> {
                if (front!!.get() is ForceUpdateActivity) front!!.newIntent(started)
                else front = Robolectric.buildActivity(ForceUpdateActivity::class.java, started).setup()
            }
            started.action == RecognizerIntent.ACTION_RECOGNIZE_SPEECH -> {
                // The system recognizer listens to the microphone on its own screen. Here the
                // answer comes at once with the words of the last voice command, or a single null
                // result when none was given.
                println("[system] speech recognizer opened; it hears: $voiceAnswer")
                main.userLeaving().pause()
                HostInput.answerSpeech(main.get(), started, voiceAnswer)
                main.resume()
            }
            else -> println("[system] opened: ${started.action} ${started.dataString ?: ""} ${started.type ?: ""}")
        }
        openStartedActivities()
    }

    /** Clicks the view, in the screen or its dialog, whose id name or text is given. */
    private fun press(name: String) {
        val roots = listOfNotNull(front!!.get().window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        val view = roots.flatMap { root -> sequence { yieldViewTree(root) }.toList() }.firstOrNull {
            (it.id > 0 && it.resources.getResourceEntryName(it.id) == name) || (it is TextView && it.text.toString() == name)
        } ?: return println("nothing named $name on the screen")
        if (view.isEnabled) view.performClick() else println("$name is disabled")
    }

    private fun rows(activity: Activity): RecyclerView? = activity.findViewById(R.id.channelList)

    private fun printScreen() {
        val activity = front!!.get()
        val screen = buildString {
            append("screen: ${activity.javaClass.simpleName}  title: ${activity.title}\n")
            if (activity.isFinishing) append("  (closed)\n")
            activity.findViewById<PlayerView>(R.id.playerView)?.player?.currentMediaItem?.localConfiguration?.let {
                append("  playing: ${it.uri}\n")
            }
            rows(activity)?.takeIf { it.isShown }?.let { list ->
                val texts = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
                    val name = (row.findViewById<TextView>(R.id.channel_name)).text
                    if (row.isSelected) "[$name]" else name
                }
                append("  channel list: ${texts.joinToString(", ")}\n")
            }
            visibleTexts(activity.window.decorView, skip = rows(activity)).forEach { append("  text: $it\n") }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog: Dialog ->
                append("  dialog: ${visibleTexts(dialog.window!!.decorView, null).joinToString(" | ")}\n")
            }
        }
        if (screen != lastScreen) {
            print(screen)
            lastScreen = screen
        }
        val toasts = ShadowToast.shownToastCount()
        if (toasts != toastsSeen) {
            toastsSeen = toasts
            println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        }
    }

    private fun visibleTexts(root: View, skip: View?): List<String> =
        sequence { yieldViewTree(root) }
            .filter { it is TextView && it.isShown && it.text.isNotEmpty() && !isInside(it, skip) }
            .map { (it as TextView).text.toString() + if (it.isEnabled) "" else " (disabled)" }
            .toList()

    private fun isInside(view: View, container: View?): Boolean =
        container != null && generateSequence(view) { it.parent as? View }.any { it === container }

    private fun printTvProvider() {
        app.contentResolver.query(TvContract.Channels.CONTENT_URI, null, null, null, null)?.use { channels ->
            while (channels.moveToNext()) {
                println("[tv home] channel ${channels.getLong(0)}: ${channels.getString(channels.getColumnIndexOrThrow("display_name"))}" +
                    " browsable=${channels.getInt(channels.getColumnIndexOrThrow("browsable"))}")
            }
        }
        app.contentResolver.query(TvContract.PreviewPrograms.CONTENT_URI, null, null, null, "weight DESC")?.use { programs ->
            if (programs.count > 0) println("[tv home] ${programs.count} programs:")
            while (programs.moveToNext()) {
                fun column(name: String) = programs.getString(programs.getColumnIndexOrThrow(name))
                println("  ${column("weight")} ${column("title")} / ${column("short_description")} poster=${column("poster_art_uri")}")
            }
        }
    }

    private fun writePng(file: File) {
        val root = front!!.get().window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to ${file.absolutePath}")
    }
}
