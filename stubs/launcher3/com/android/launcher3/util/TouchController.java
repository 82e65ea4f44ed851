// Plain stand-in for Launcher3's TouchController, written for this project: a gesture handler the DragLayer asks first.
package com.android.launcher3.util;

import android.view.MotionEvent;

public interface TouchController {

    /** True to take over the rest of this gesture from the views below. */
    boolean onControllerInterceptTouchEvent(MotionEvent ev);

    boolean onControllerTouchEvent(MotionEvent ev);
}
