/*
 * Exercises the gesture section of SettingsActivity: a toggle, a home action picked from a list
 * dialog, and a double-tap lock that is saved only once the accessibility service is on. choose
 * answers the newest dialog by item index, and summary reads the text shown under a row. The lock
 * action goes through a consent dialog, then the system accessibility screen, then its result, in
 * that order.
 */
package com.welrovan.smart.android.beta.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.utils.LeanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GestureNewSettingFragmentTest {

    private static void choose(int action) {
        // Only the newest dialog is used, so choose must be called right after the click that
        // opens it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String summary(Activity activity, int row) {
        // The summary is the second child of the row's second child, so this depends on the row
        // keeping that nesting.
        return ((TextView) ((LinearLayout) ((LinearLayout) activity.findViewById(row)).getChildAt(1)).getChildAt(1)).getText().toString();
    }

    @Test
    public void gestureActionsAreSavedAndLockWaitsForItsPermission() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent intent = new Intent(context, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_gesture);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String[] actions = context.getResources().getStringArray(R.array.action_gestures_v21);

        activity.findViewById(R.id.lin_gesture_one_finger_down).performClick();
        // After one click the one-finger-down option reads as off.
        assertFalse(LeanSettings.isOneFingerDownEnabled());

        activity.findViewById(R.id.lin_gesture_home_action).performClick();
        choose(3);
        // Item 3 is saved as home action 3, and the row shows entry 3 of action_gestures_v21.
        assertEquals(3, AppSettings.get().getGestureHomeAction());
        assertEquals(actions[3], summary(activity, R.id.lin_gesture_home_action));

        // locking needs the accessibility service: nothing is saved until it is turned on
        activity.findViewById(R.id.lin_gesture_double_tap_to_lock).performClick();
        choose(1);
        // Item 1 was chosen, yet the stored value stays 0 while the accessibility service is off.
        assertEquals(0, AppSettings.get().getGestureDoubleTap());
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        consent.findViewById(R.id.btn_yes).performClick();
        // Pressing yes with the box unticked starts nothing.
        assertEquals("the box must be ticked first", null, shadowOf(activity).peekNextStartedActivityForResult());
        consent.findViewById(R.id.lin_check_yes).performClick();
        consent.findViewById(R.id.btn_yes).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());

        // The app's LockAccessibilityService is listed as enabled before the result comes back,
        // and with it listed the pending choice of 1 is saved.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/com.welrovan.smart.android.beta.applock.LockAccessibilityService");
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(1, AppSettings.get().getGestureDoubleTap());
    }
}
