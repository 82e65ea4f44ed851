package com.welrovan.smart.androidx.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.launcher3.LauncherState;
import com.android.launcher3.util.TouchController;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.utils.LeanSettings;

/**
 * The home screen's gestures: a double tap runs the action chosen for it, a swipe up shows the
 * apps, a swipe down with one finger the notifications and with two the quick settings (each
 * while turned on). Only the pages of the home screen take them, not the left page.
 */
public class GestureSwipeController implements TouchController {

    private final NexusLauncherActivity mLauncher;
    private final GestureDetector mDetector;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private long mDownTime = -1;
    private int mPointers;

    public GestureSwipeController(NexusLauncherActivity launcher) {
        mLauncher = launcher;
        mTouchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
        mDetector = new GestureDetector(launcher, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (canHandle()) LauncherAction.onAction(AppSettings.get().getGestureDoubleTap(), mLauncher);
                return true;
            }
        });
    }

    private boolean canHandle() {
        return mLauncher.isInState(LauncherState.NORMAL) && !mLauncher.getWorkspace().isOnOrMovingToCustomContent();
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // the DragLayer may offer the same down twice (to intercept, then to its own touch)
        if (action == MotionEvent.ACTION_DOWN && ev.getEventTime() == mDownTime) return false;
        mDetector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = ev.getEventTime();
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPointers = 1;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            mPointers = Math.max(mPointers, ev.getPointerCount());
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            return canHandle() && Math.abs(dy) > mTouchSlop && Math.abs(dy) > 2 * Math.abs(dx);
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            mPointers = Math.max(mPointers, ev.getPointerCount());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            onSwipe(ev.getY() - mDownY);
        }
        return true;
    }

    private void onSwipe(float dy) {
        if (dy < 0) {
            LauncherAction.onAction(LauncherAction.ACTION_SHOWAPPS, mLauncher);
        } else if (mPointers > 1) {
            if (LeanSettings.isTwoFingerDownEnabled()) {
                LauncherAction.onAction(LauncherAction.ACTION_NOTIFICATION_SWITCH, mLauncher);
            }
        } else if (LeanSettings.isOneFingerDownEnabled()) {
            LauncherAction.onAction(LauncherAction.ACTION_NOTIFICATION, mLauncher);
        }
    }
}
