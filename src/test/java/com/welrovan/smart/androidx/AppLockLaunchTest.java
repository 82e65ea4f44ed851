package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.applock.AppLockActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLockLaunchTest extends HomeTestBase {

    @After
    public void tearDown() throws InterruptedException {
        TestDevice.finishIoWork();
    }

    /** The launcher asks for the lock of a locked app, as a tap on its icon does. */
    private ShadowActivity.IntentForResult tapApp() {
        ItemInfo item = new ItemInfo();
        item.intent = new Intent(Intent.ACTION_MAIN).setComponent(APP);
        launcher.startActivitySafely(null, new Intent(item.intent), item);
        ShadowActivity.IntentForResult lock = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppLockActivity.class.getName(), lock.intent.getComponent().getClassName());
        // as Android does: a result asked of an activity started in a new task comes back cancelled at once
        if ((lock.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            shadowOf(launcher).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        }
        return lock;
    }

    /** Whether the app was started since the last look. */
    private boolean appStarted() {
        boolean started = false;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            started |= APP.equals(next.getComponent());
        }
        return started;
    }

    /** J5: a locked app starts only after the right passcode; a wrong one or back keeps it closed. */
    @Test
    public void lockedAppStartsOnlyAfterTheRightPasscode() {
        startHome();
        AppSettings.get().setRecoveryPasscode(true, "1234");
        LockSetting.get().setLockMode(1, true);
        LockSetting.get().setAppLockEnabled(true);
        CMMAppFilter.lockComponent(app, new ComponentKey(APP, Process.myUserHandle()), true);

        ShadowActivity.IntentForResult lock = tapApp();
        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, lock.intent).setup().get();
        TextView prompt = (TextView) ((ViewGroup) screen.findViewById(R.id.passlock_layout)).getChildAt(0);
        assertEquals(((TextView) screen.findViewById(R.id.tv_app_name)).getCurrentTextColor(), prompt.getCurrentTextColor());
        TestDevice.type(screen.findViewById(R.id.passlock_layout), "0000");
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        shadowOf(launcher).receiveResult(lock.intent, shadowOf(screen).getResultCode(), null);
        waitFor(() -> true);
        assertFalse(appStarted());

        lock = tapApp();
        screen = Robolectric.buildActivity(AppLockActivity.class, lock.intent).setup().get();
        TestDevice.type(screen.findViewById(R.id.passlock_layout), "1234");
        // the unlock is reported by broadcast before the result comes back
        waitFor(() -> true);
        assertTrue(appStarted());
        shadowOf(launcher).receiveResult(lock.intent, Activity.RESULT_OK, null);
        assertFalse("started once", appStarted());
    }
}
