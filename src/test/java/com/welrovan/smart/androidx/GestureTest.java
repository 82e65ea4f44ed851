/*
 * Drives home's gestures and the actions behind them through the launcher's own touch handling and
 * action dispatch, then checks the resulting launcher state, dialog, broadcast result or torch
 * mode. The gesture test starts home through HomeTestBase and synthesizes MotionEvents on the drag
 * layer. After each expected state it returns to NORMAL, so the next gesture starts from the
 * workspace. The device admin test needs no home and reaches the receiver by an ordered broadcast;
 * the torch test registers a fake back camera before home starts.
 */
package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.LauncherState;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.snakegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class GestureTest extends HomeTestBase {

    /**
     * Every event of one gesture must carry the downTime of its ACTION_DOWN, or the touch handling
     * sees separate gestures; only y varies between events. Dispatch is synchronous, so the event
     * can be recycled at once.
     */
    private void touch(int action, long downTime, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 160, y, 0);
        launcher.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Returning to NORMAL after the state settles is what lets the next gesture in a test start
     * from the workspace.
     */
    private void expect(LauncherState state) {
        waitFor(() -> launcher.isInState(state) && !launcher.getStateManager().isInTransition());
        goTo(LauncherState.NORMAL);
    }

    /** Home tap, double tap and swipe up run their actions; "show menu" and "lock" do theirs. */
    @Test
    public void eachGestureRunsItsConfiguredAction() {
        startHome();
        AppSettings.get().setGestureHomeAction(LauncherAction.ACTION_SHOWAPPS);
        launcher.handleHomeTap();
        expect(LauncherState.ALL_APPS);

        AppSettings.get().setGestureDoubleTap(LauncherAction.ACTION_OPEN_SEARCH);
        // Two taps, each held 40 ms and 60 ms apart; SystemClock.sleep moves Robolectric's clock,
        // so the event times carry these gaps and the pair reads as a double tap.
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, down, 150);
            SystemClock.sleep(40);
            touch(MotionEvent.ACTION_UP, down, 150);
            SystemClock.sleep(60);
        }
        expect(LauncherState.SEARCH);

        // y falls from 300 to 100 under one downTime, an upward drag of 200 pixels that reads as a
        // swipe up.
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, 300);
        touch(MotionEvent.ACTION_MOVE, down, 200);
        touch(MotionEvent.ACTION_MOVE, down, 100);
        touch(MotionEvent.ACTION_UP, down, 100);
        expect(LauncherState.ALL_APPS);

        assertTrue(LauncherAction.onAction(LauncherAction.ACTION_SHOWMENU, launcher));
        expect(LauncherState.OPTION_MENU);

        assertTrue(LauncherAction.onAction(LauncherAction.ACTION_LOCK, launcher));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Asked to turn off the lock's device admin, the receiver hands the system its warning. */
    @Test
    public void disablingTheDeviceAdminGivesItsWarning() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous result receiver can write the value out.
        CharSequence[] warning = new CharSequence[1];
        // The explicit component sends this only to the launcher's own admin receiver, and the
        // result receiver runs last and reads the extras it left. getResultExtras(true) gives an
        // empty bundle rather than null, so a missing warning becomes "null" through
        // String.valueOf and fails the assertion.
        context.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                .setComponent(new ComponentName(context, com.welrovan.smart.android.beta.lock.DeviceAdminReceiver.class)),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        warning[0] = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
                    }
                }, null, 0, null, null);
        // The broadcast is delivered on the main looper, so the looper must idle before warning is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.double_tap_to_lock_disable_warning), String.valueOf(warning[0]));
    }

    /** The flashlight broadcast, and the same request in a home intent, turn the torch on and off. */
    @Test
    public void flashlightRequestsToggleTheTorch() {
        // The back camera with a flash is registered under id "0" before home starts, and both
        // requests below are checked against that id.
        CameraManager cameras = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        startHome();

        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(NexusLauncherActivity.ACTION_FLASH_LIGHT).putExtra("state", true));
        waitFor(() -> shadowOf(cameras).getTorchMode("0"));
        // The looper is not run after newIntent, so the home-intent path must switch the torch off
        // while the intent is handled.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("action", NexusLauncherActivity.ACTION_FLASH_LIGHT)
                .putExtra("state", false));
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));
    }
}
