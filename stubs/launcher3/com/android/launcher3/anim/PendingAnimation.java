// Plain stand-in for Launcher3's PendingAnimation, written for this project: gathers the animations of one state
// change and plays them together.
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;

import java.util.function.Consumer;

public class PendingAnimation extends PropertySetter {

    private final AnimatorSet mAnim = new AnimatorSet();
    private final long mDuration;

    public PendingAnimation(long duration) {
        mDuration = duration;
    }

    public void add(Animator animator) {
        mAnim.playTogether(animator);
    }

    @Override
    public <T> void setFloat(T target, Property<T, Float> property, float value, TimeInterpolator interpolator) {
        Animator animator = ObjectAnimator.ofFloat(target, property, value);
        animator.setInterpolator(interpolator);
        add(animator);
    }


    /** The listener gets true when the animation ended without being cancelled. */
    public void addEndListener(Consumer<Boolean> listener) {
        mAnim.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.accept(!mCancelled);
            }
        });
    }

    public AnimatorSet buildAnim() {
        mAnim.setDuration(mDuration);
        return mAnim;
    }
}
