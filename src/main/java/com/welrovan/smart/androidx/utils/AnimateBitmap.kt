package com.welrovan.smart.androidx.utils

import android.app.Activity
import android.widget.ImageView
import com.welrovan.smart.android.beta.autofolder.AnimationsContainer

/**
 * Plays the logo frames animation_logo_1 .. animation_logo_[frames] in [imageView] at [fps],
 * backwards while [reversing] is set, and reports the end to the listener.
 */
class AnimateBitmap(
    private val activity: Activity,
    private val imageView: ImageView,
    private val frames: Int,
    private val fps: Int
) {
    var reversing = false
    private var onEnd: (() -> Unit)? = null

    fun setOnAnimationEndListener(listener: () -> Unit) {
        onEnd = listener
    }

    fun start() {
        val ids = (1..frames).map {
            activity.resources.getIdentifier("animation_logo_$it", "drawable", activity.packageName)
        }
        AnimationsContainer.FramesSequenceAnimation(imageView, if (reversing) ids.reversed() else ids, fps)
            .setListener { onEnd?.invoke() }
            .start()
    }
}
