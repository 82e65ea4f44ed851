// Plain stand-in for Launcher3's StateAnimationConfig, written for this project: options of one state animation.
package com.android.launcher3.states;

import android.view.animation.Interpolator;

public class StateAnimationConfig {

    /** True while a gesture drives the animation. */
    public boolean userControlled;

    /** No per-part interpolator is configured here, so each part uses its fallback. */
    public Interpolator getInterpolator(int animId, Interpolator fallback) {
        return fallback;
    }
}
