// Plain stand-in for Launcher3's Interpolators, written for this project.
package com.android.launcher3.anim;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public class Interpolators {

    public static final Interpolator LINEAR = new LinearInterpolator();
    public static final Interpolator DEACCEL_1_7 = new DecelerateInterpolator(1.7f);
    public static final Interpolator DEACCEL_2 = new DecelerateInterpolator(2f);
    public static final Interpolator PREDICTIVE_BACK_DECELERATED_EASE = new PathInterpolator(0, 0, 0, 1f);
}
