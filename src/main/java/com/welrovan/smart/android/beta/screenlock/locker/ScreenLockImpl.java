/*
 * Shows the lock screen as a full-screen overlay window and removes it on unlock. The view is
 * built lazily on screen off, added to the window manager once, and refreshed on screen on. onStop
 * detaches it, releases the view and notification controllers and fires any launch chosen on the
 * lock. mShown records whether mView is attached, and most methods check it, so repeated screen
 * events add or remove the window only once.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.launcher3.notification.NotificationListener;
import com.welrovan.smart.android.beta.screenlock.INotificationService;
import com.welrovan.smart.android.beta.search.utils.FlashlightController;
import com.welrovan.smart.android.beta.view.NotificationControllerCompat;

/**
 * The lock screen as an overlay window over everything else. Unlocking removes the window and
 * then starts the launch that was waiting behind the lock.
 */
public class ScreenLockImpl implements ScreenLock {
    private final Context mContext;
    private final INotificationService mService;
    private final WindowManager mWindowManager;
    private final LockScreenViewController mController = new LockScreenViewController();
    private final WindowManager.LayoutParams mParams;
    private INotificationController mNotificationController;
    private ViewGroup mView;
    private boolean mShown;
    private PendingIntent mPendingIntent;
    private String mNotificationKey;
    private FlashlightController mFlashlightController;

    public ScreenLockImpl(Context context, INotificationService service) {
        mContext = context;
        mService = service;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Android O and later use TYPE_APPLICATION_OVERLAY for the overlay, and earlier releases
        // use TYPE_SYSTEM_ERROR.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
    }

    /** Builds the lock view anew, so that it follows the current lock settings and theme. */
    @Override
    public void onStart() {
        mNotificationController = new NotificationControllerCompat(mContext);
        mView = mController.initView(mContext, this, mNotificationController);
    }

    @Override
    public void onScreenOn() {
        // mShown implies that onStart has run, so mNotificationController is set here.
        if (!mShown) return;
        mController.onScreenOn();
        mNotificationController.update();
    }

    @Override
    public void onScreenOff() {
        // onStop clears the view, so the first screen off after an unlock builds a fresh one.
        // Otherwise the existing view is reused, and show ignores a second add.
        if (mView == null) onStart();
        show();
        mController.onScreenOff();
    }

    /** Unlocks: the window goes, and with launch the waiting launch starts. */
    @Override
    public void onStop(boolean launch) {
        // Must come before mView is cleared, because hide removes that same view from the window
        // manager.
        hide();
        if (mView != null) {
            mController.unregister();
            mNotificationController.unregister();
            mView = null;
        }
        if (launch && mPendingIntent != null) {
            try {
                mPendingIntent.send();
                NotificationListener listener = NotificationListener.getInstanceIfConnected();
                // The notification is cancelled only after the intent was sent. An intent that was
                // cancelled throws and skips this step, so the notification stays.
                if (mNotificationKey != null && listener != null) listener.cancelNotification(mNotificationKey);
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
        // Clears both the intent and the key, so a later unlock with launch starts nothing unless
        // a new click is recorded.
        setPendingIntent(null);
    }

    @Override
    public void hide() {
        if (!mShown) return;
        mWindowManager.removeView(mView);
        mShown = false;
    }

    @Override
    public void show() {
        // Also skipped when no view has been built, so show before onStart does nothing.
        if (mShown || mView == null) return;
        mWindowManager.addView(mView, mParams);
        mShown = true;
    }

    @Override
    public boolean isNull() {
        return mView == null;
    }

    @Override
    public INotificationService getService() {
        return mService;
    }

    @Override
    public void setPendingIntent(PendingIntent contentIntent) {
        mPendingIntent = contentIntent;
        mNotificationKey = null;
    }

    @Override
    public FlashlightController getFlashLightController() {
        // Created on first use and then reused for the life of this lock.
        if (mFlashlightController == null) mFlashlightController = new FlashlightController(mContext);
        return mFlashlightController;
    }

    /** Like setPendingIntent; key names the notification to dismiss once it is opened. */
    @Override
    public void setNotificationClick(String key, PendingIntent intent) {
        setPendingIntent(intent);
        // Set after setPendingIntent, which resets the key.
        mNotificationKey = key;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    public void updateLayoutParam(WindowManager.LayoutParams params) {
        // While hidden nothing is applied. show adds the view with mParams, so a change reaches
        // the window later only if it was made on the object returned by getWindowLayoutParams.
        if (mShown) mWindowManager.updateViewLayout(mView, params);
    }
}
