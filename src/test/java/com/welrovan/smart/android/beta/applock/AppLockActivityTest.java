/*
 * Checks the forgot-passcode path of the app lock screen under Robolectric. With no biometrics and
 * a secure keyguard, the forgot button asks for the device credential. Once that is confirmed, the
 * new passcode must be typed twice before it replaces the recovery passcode and the activity
 * returns RESULT_OK. tearDown waits for the shared IO thread after each test.
 */
package com.welrovan.smart.android.beta.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;

import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    @After
    public void tearDown() throws InterruptedException {
        TestDevice.finishIoWork();
    }

    @Test
    public void forgotPasscodeResetsItThroughTheDeviceCredential() {
        Context context = RuntimeEnvironment.getApplication();
        // Sets 1234 as the recovery passcode that the test later replaces.
        AppSettings.get(context).setRecoveryPasscode(true, "1234");
        LockSetting.get().setLockMode(1, true);
        // no biometrics: the device's own lock screen confirms the owner
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        ShadowKeyguardManager keyguard = shadowOf(context.getSystemService(KeyguardManager.class));
        // Both secure flags are set, so the device has a credential that can be confirmed.
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        Intent intent = new Intent(context, AppLockActivity.class).putExtra("cmp", "com.example.app/.Main#0");
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_forgot).performClick();
        // The credential screen is started for a result; feeding back RESULT_OK plays the part of
        // the owner passing it.
        Intent confirm = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(confirm, Activity.RESULT_OK, null);
        View keypad = activity.findViewById(R.id.passlock_layout);
        TestDevice.type(keypad, "5678");
        // After the first entry the activity stays open, waiting for the same digits again.
        assertFalse(activity.isFinishing());
        TestDevice.type(keypad, "5678");
        // The second, matching entry saves 5678 as the recovery passcode.
        assertEquals("5678", AppSettings.get().getRecoveryPasscode(true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
