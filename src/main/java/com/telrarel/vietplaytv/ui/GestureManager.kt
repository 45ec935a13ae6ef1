/*
 * Turns touches on the player view into three callbacks: a fling that is mostly vertical and long
 * enough becomes a swipe up or a swipe down, and a double tap becomes onDoubleTap. setupGestures
 * must run after the binding is inflated. It sets the player view's only touch listener, replacing
 * any earlier one.
 */
package com.telrarel.vietplaytv.ui

import android.view.GestureDetector
import android.view.MotionEvent
import com.telrarel.vietplaytv.databinding.ActivityMainBinding
import kotlin.math.abs

/** Vertical swipes and double taps on the player. */
class GestureManager(
    private val binding: ActivityMainBinding,
    private val onSwipeUp: () -> Unit,
    private val onSwipeDown: () -> Unit,
    private val onDoubleTap: () -> Unit
) {
    companion object {
        private const val SWIPE_MIN_DISTANCE = 100
    }

    fun setupGestures() {
        val detector = GestureDetector(binding.playerView.context, object : GestureDetector.SimpleOnGestureListener() {
            // Claiming every down event makes the touch listener consume the gesture's start, so
            // its later events reach the detector and flings and double taps can be seen.
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // e1 may be null when the detector never saw the gesture's down event, and such a
                // fling is dropped.
                val start = e1 ?: return false
                val dy = e2.y - start.y
                // Mostly vertical and long enough; up is toward the top of the screen.
                if (abs(dy) < SWIPE_MIN_DISTANCE || abs(dy) < abs(e2.x - start.x)) return false
                // Example: a fling from y=600 to y=450 that moves 20 px sideways gives dy=-150,
                // which is at least 100 and more than 20, so it is a swipe up.
                if (dy < 0) onSwipeUp() else onSwipeDown()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                this@GestureManager.onDoubleTap()
                return true
            }
        })
        binding.playerView.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }
}
