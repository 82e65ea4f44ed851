// Plain stand-in for Launcher3's AnimatedFloat, written for this project: a float that calls back on each change.
package com.android.launcher3.anim;

import android.animation.ValueAnimator;

public class AnimatedFloat {

    public float value;
    private final Runnable mUpdateCallback;

    public AnimatedFloat(Runnable updateCallback) {
        mUpdateCallback = updateCallback;
    }

    public void updateValue(float v) {
        if (Float.compare(v, value) != 0) {
            value = v;
            mUpdateCallback.run();
        }
    }

    public ValueAnimator animateToValue(float end) {
        ValueAnimator animator = ValueAnimator.ofFloat(value, end);
        animator.addUpdateListener(a -> updateValue((float) a.getAnimatedValue()));
        return animator;
    }
}
