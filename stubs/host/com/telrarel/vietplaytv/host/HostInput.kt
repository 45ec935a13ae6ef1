/*
 * The host's input under Robolectric, for the start and the tests: a finger's strokes on a view,
 * and a stand-in for the system speech recognizer, which answers with the words it is given.
 */
package com.telrarel.vietplaytv.host

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.view.MotionEvent
import android.view.View
import java.time.Duration
import org.robolectric.Shadows.shadowOf

object HostInput {
    /** Each stroke goes from one height to another in 40 ms; a stroke within one height is a tap. */
    fun strokes(view: View, vararg strokes: Pair<Float, Float>) {
        var time = SystemClock.uptimeMillis()
        for ((fromY, toY) in strokes) {
            val down = time
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, 100f, fromY, 0))
            time += 20
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, 100f, (fromY + toY) / 2, 0))
            time += 20
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, 100f, toY, 0))
            time += 80
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120))
        }
    }

    fun swipe(view: View, up: Boolean) = strokes(view, if (up) 400f to 100f else 100f to 400f)

    fun doubleTap(view: View) = strokes(view, 200f to 200f, 200f to 200f)

    fun installSpeechRecognizer(packageManager: PackageManager) {
        val recognizer = ComponentName("android.speech.standin", "android.speech.standin.Recognizer")
        shadowOf(packageManager).addActivityIfNotPresent(recognizer)
        shadowOf(packageManager).addIntentFilterForActivity(recognizer,
            IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** The recognizer's answer to the activity's request: the words it heard. */
    fun answerSpeech(activity: Activity, request: Intent, words: String?) = shadowOf(activity).receiveResult(
        request, Activity.RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(words)))
}
