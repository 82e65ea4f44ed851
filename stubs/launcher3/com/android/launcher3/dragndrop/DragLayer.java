// Plain stand-in for Launcher3's DragLayer, written for this project: the root of the launcher window. It offers
// each touch to the launcher's TouchControllers first and holds the floating views (folders, widgets sheet).
package com.android.launcher3.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.launcher3.util.TouchController;

public class DragLayer extends FrameLayout {

    private TouchController[] mControllers = new TouchController[0];
    private TouchController mActiveController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(TouchController[] controllers) {
        mControllers = controllers;
    }

    private boolean findActiveController(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mActiveController = null;
        if (mActiveController == null) {
            for (TouchController controller : mControllers) {
                if (controller.onControllerInterceptTouchEvent(ev)) {
                    mActiveController = controller;
                    break;
                }
            }
        }
        return mActiveController != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return findActiveController(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mActiveController != null || findActiveController(ev)) {
            return mActiveController.onControllerTouchEvent(ev);
        }
        // keeps the gesture when no view below took it, so the controllers see its moves
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
