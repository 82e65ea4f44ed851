/*
 * Checks the hidden-apps section of SettingsActivity: hiding an installed app from the picker,
 * unhiding it from the hidden list's long-press menu, and asking for the passcode first when the
 * lock guards hidden apps. setUp installs one app and keeps its ComponentKey so that CMMAppFilter
 * can be asked about it. openHiddenApps opens settings on the section and idles the main looper so
 * that the first screen is in place. The two screens are found by their fragment tags:
 * tag_hiddenapps for the hidden list and tag_hideapps for the picker.
 */
package com.welrovan.smart.android.beta.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.CMMAppFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsFragmentTest {

    @After
    public void tearDown() throws InterruptedException {
        TestDevice.finishIoWork();
    }

    private Context context;
    private ComponentKey notes;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppSettings.init(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ComponentName app = TestDevice.installApp(context, "com.example.notes");
        // The key uses the current user's handle, the same key CMMAppFilter is asked about below.
        notes = new ComponentKey(app, Process.myUserHandle());
    }

    private SettingsActivity openHiddenApps() {
        // EXTRA_ID names the row to open, as if that row had been clicked.
        Intent intent = new Intent(context, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, R.id.lin_hideapps);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void appsAreHiddenAndUnhidden() throws Exception {
        SettingsActivity activity = openHiddenApps();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // nothing hidden yet: the empty row opens the picker
        TestDevice.appCell(activity, "tag_hiddenapps", context.getString(R.string.hidden_apps_empty)).performClick();
        // Commits the picker's transaction at once, so its cells can be found.
        fragments.executePendingTransactions();
        ((View) TestDevice.appCell(activity, "tag_hideapps", "com.example.notes").getParent()).performClick();
        // The picker's cell is the parent of the view with the package name, and the click hides
        // the app at once.
        assertTrue(CMMAppFilter.isHiddenApp(context, notes));

        // The hide button closes the picker and reports the change through isHiddenChanged; idling
        // then lets the hidden list show the app.
        fragments.findFragmentByTag("tag_hideapps").requireView().findViewById(R.id.btn_hide).performClick();
        assertTrue(HideAppsFragment.Companion.isHiddenChanged());
        shadowOf(Looper.getMainLooper()).idle();
        ((View) TestDevice.appCell(activity, "tag_hiddenapps", "com.example.notes").getParent()).performLongClick();
        // A long press opens a popup menu, and its click listener is called directly with the
        // unhide item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_unhide));
        assertFalse(CMMAppFilter.isHiddenApp(context, notes));
    }

    @Test
    public void hiddenAppsAskForTheLockWhenItGuardsThem() {
        // Passcode 1234, lock mode 1 and the hidden-apps guard are set before the activity opens,
        // so opening the section asks for the passcode instead of showing the list.
        AppSettings.get().setRecoveryPasscode(true, "1234");
        LockSetting.get().setLockMode(1, true);
        LockSetting.get().setLockHiddenEnable(true);
        SettingsActivity activity = openHiddenApps();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_hiddenapps"));
        ShadowActivity.IntentForResult verify = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasscodeActivity.class.getName(), verify.intent.getComponent().getClassName());

        // A cancelled check keeps the list closed; clicking the row again starts a new check, and
        // only RESULT_OK shows HiddenAppsFragment.
        shadowOf(activity).receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_hiddenapps"));
        activity.findViewById(R.id.lin_hideapps).performClick();
        verify = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(verify.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag_hiddenapps") instanceof HiddenAppsFragment);
    }
}
