/*
 * Walks the app-lock section of SettingsActivity: enabling the lock, choosing a passcode, then
 * marking an installed app as locked in the picker. The passcode is set in a real PasscodeActivity
 * built from the very intent settings started, and that activity's result is handed back to
 * settings. The extras settings put on that intent therefore decide how the passcode screen
 * behaves.
 */
package com.welrovan.smart.android.beta.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.CMMAppFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLockSettingFragmentTest {

    @After
    public void tearDown() throws InterruptedException {
        TestDevice.finishIoWork();
    }

    @Test
    public void appLockGetsAPasscodeAndItsLockedApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.init(context);
        // Notification permission is granted in advance, so opening settings starts no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The app is keyed with the current user's handle, the same key the locked-app check below
        // is given.
        ComponentKey bank = new ComponentKey(TestDevice.installApp(context, "com.example.bank"), Process.myUserHandle());
        Intent intent = new Intent(context, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_applock);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.cb_lock_enable).performClick();
        assertTrue(LockSetting.get().isAppLockEnabled());
        settings.findViewById(R.id.rb_lock_passcode).performClick();
        ShadowActivity.IntentForResult create = shadowOf(settings).getNextStartedActivityForResult();
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, create.intent).setup().get();
        // One call types eight digits: 2468 as the new passcode and 2468 again as its
        // confirmation, so 2468 is what gets saved.
        TestDevice.type(passcode.findViewById(R.id.passlock_layout), "24682468");
        // Settings receives whatever result code the passcode activity set, and on that result it
        // records lock mode 1.
        shadowOf(settings).receiveResult(create.intent, shadowOf(passcode).getResultCode(), null);
        assertEquals(1, LockSetting.get().getLockMode(true));
        assertEquals("2468", AppSettings.get().getRecoveryPasscode(true));

        settings.findViewById(R.id.lin_locked_apps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View grid = settings.getSupportFragmentManager().findFragmentByTag("tag_applocked").requireView().findViewById(R.id.app_grid);
        // The app grid fills after the fragment is shown, so the test waits until a view with the
        // package name appears; clicking that view's parent locks the app.
        TestDevice.waitFor(() -> TestDevice.find(grid, "com.example.bank") != null);
        ((View) TestDevice.find(grid, "com.example.bank").getParent()).performClick();
        assertTrue(CMMAppFilter.isLockedApp(context, bank));
        // The fragment's hide button reports through isLockedChanged that the locked set changed.
        settings.getSupportFragmentManager().findFragmentByTag("tag_applocked").requireView().findViewById(R.id.btn_hide).performClick();
        assertTrue(LockedAppsFragment.Companion.isLockedChanged());
    }
}
