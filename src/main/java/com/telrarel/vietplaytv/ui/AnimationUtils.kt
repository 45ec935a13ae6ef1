/*
 * Plays XML view animations on a view, overriding each resource's duration with the caller's
 * value, which defaults to 300 ms. The fade and slide pairs differ only in the animation resource
 * loaded. The two "out" variants attach a listener that runs an optional callback when the
 * animation ends. A caller can use that callback to change the view's visibility only after it has
 * finished moving.
 */
package com.telrarel.vietplaytv.ui

import android.view.View
import android.view.animation.Animation
import com.telrarel.vietplaytv.R

/**
 * Animation utilities for smooth UI transitions
 */
object AnimationUtils {
    
    /**
     * The animation is loaded fresh on each call, so setting its duration never affects other
     * calls.
     */
    fun fadeIn(view: View, duration: Long = 300) {
        val animation = android.view.animation.AnimationUtils.loadAnimation(view.context, R.anim.fade_in)
        animation.duration = duration
        view.startAnimation(animation)
    }
    
    fun fadeOut(view: View, duration: Long = 300, onEnd: (() -> Unit)? = null) {
        val animation = android.view.animation.AnimationUtils.loadAnimation(view.context, R.anim.fade_out)
        animation.duration = duration
        // Only the end event is used; start and repeat are left empty.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // A null callback is skipped, so the listener is harmless when no callback is
                // given.
                onEnd?.invoke()
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        view.startAnimation(animation)
    }
    
    fun slideInBottom(view: View, duration: Long = 300) {
        val animation = android.view.animation.AnimationUtils.loadAnimation(view.context, R.anim.slide_in_bottom)
        animation.duration = duration
        view.startAnimation(animation)
    }
    
    /**
     * The callback fires once the slide finishes; ChannelManager hides the overlay there.
     */
    fun slideOutBottom(view: View, duration: Long = 300, onEnd: (() -> Unit)? = null) {
        val animation = android.view.animation.AnimationUtils.loadAnimation(view.context, R.anim.slide_out_bottom)
        animation.duration = duration
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                onEnd?.invoke()
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        view.startAnimation(animation)
    }
}
