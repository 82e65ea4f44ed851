/*
 * Checks SettingsActivity's navigation and the settings each section writes. open starts the
 * activity with EXTRA_ID set to a row id, the way the launcher opens one section, and idles the
 * main looper so that section is shown. One test clicks every row and checks the fragment tag or
 * activity it opens. Another changes one option per section and reads it back from AppSettings,
 * LockSetting, SearchSettings or SharedValues. The others cover the about screen's links and
 * storing empty lists.
 */
package com.welrovan.smart.android.beta.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.weather.WeatherActivity;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() throws InterruptedException {
        TestDevice.finishIoWork();
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AppSettings is initialised in every test before settings or the assertions read it.
        AppSettings.init(context);
        // already allowed, so settings asks for nothing when it opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Settings as the launcher opens a section: the row with this id is clicked. */
    private SettingsActivity open(int row) {
        Intent intent = new Intent(context, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_ID, row);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachRowOpensItsScreen() {
        // 0 is passed as the row, and every row is then clicked in this one activity.
        SettingsActivity settings = open(0);
        FragmentManager fragments = settings.getSupportFragmentManager();
        // rows[i] must open the fragment tagged tags[i]; the two arrays are read by the same
        // index.
        int[] rows = {R.id.lin_display, R.id.lin_app_drawer, R.id.lin_locker, R.id.lin_general, R.id.lin_search,
                R.id.lin_applock, R.id.lin_hideapps, R.id.lin_gesture, R.id.lin_iconsize, R.id.lin_help, R.id.lin_permission};
        String[] tags = {"tag_display", "tag_drawer", "tag_lockscreen", "tag_general", "tag_search", "tag_applock",
                "tag_hiddenapps", "tag_gesture", "tag_iconsize", "tag_help", "tag_permission"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // Each click's transaction is committed before the tag lookup, and the back stack is
            // popped so that the next row is clicked from the list again.
            fragments.executePendingTransactions();
            assertNotNull(tags[i], fragments.findFragmentByTag(tags[i]));
            fragments.popBackStackImmediate();
        }
        settings.findViewById(R.id.lin_about).performClick();
        assertEquals(AboutusActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.lin_weather).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.lin_themes).performClick();
        // Themes is opened for a result, and its request code 4390 is checked along with the
        // class.
        ShadowActivity.IntentForResult themes = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ThemesActivity.class.getName(), themes.intent.getComponent().getClassName());
        assertEquals(4390, themes.requestCode);
    }

    @Test
    public void sectionOptionsAreSavedForTheCodeThatReadsThem() {
        // Each section is opened in a new activity, and a single click on one option is read back
        // as its saved value.
        open(R.id.lin_display).findViewById(R.id.cb_left_page).performClick();
        assertFalse(AppSettings.get().isShowLeftPage());

        open(R.id.lin_app_drawer).findViewById(R.id.rb_drawer_vertical).performClick();
        assertEquals(AppSettings.DrawerType.Drawer, AppSettings.get().getDrawerStyle());

        open(R.id.lin_general).findViewById(R.id.cb_crash).performClick();
        assertFalse(AppSettings.get().getCrash());

        SettingsActivity search = open(R.id.lin_search);
        search.findViewById(R.id.cb_search_contacts).performClick();
        // The contacts box click must leave show_search_permission false.
        assertFalse(SearchSettings.get().getBool("show_search_permission", true));
        search.findViewById(R.id.lin_exclude_apps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("tag_hideapps") instanceof HideAppsFragment);

        ((SeekBar) open(R.id.lin_iconsize).findViewById(R.id.sb_icon_size)).setProgress(20);
        // Icon-size progress 20 is read back as a base icon size of 60 in SharedValues.
        assertEquals(60, SharedValues.baseAllAppsIconSizeBase);

        SettingsActivity permissions = open(R.id.lin_permission);
        permissions.findViewById(R.id.cb_perm_overlay).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(permissions).getNextStartedActivityForResult();
        // The overlay box opens the system overlay permission screen for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());

        SettingsActivity lockScreen = open(R.id.lin_locker);
        lockScreen.findViewById(R.id.cb_lock_vibration).performClick();
        assertFalse(LockSetting.get().isVibrationEnabled(false));
        lockScreen.findViewById(R.id.rb_lock_pattern).performClick();
        ShadowActivity.IntentForResult pattern = shadowOf(lockScreen).getNextStartedActivityForResult();
        assertEquals(PatternActivity.class.getName(), pattern.intent.getComponent().getClassName());
        // Choosing pattern only starts PatternActivity: the mode stays 0 until that activity
        // returns RESULT_OK, and then it becomes 2.
        assertEquals("no pattern yet, no mode", 0, LockSetting.get().getLockMode(false));
        shadowOf(lockScreen).receiveResult(pattern.intent, Activity.RESULT_OK, null);
        assertEquals(2, LockSetting.get().getLockMode(false));
    }

    @Test
    public void aboutOpensTheTermsAndTheLicence() {
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        // Links are found by their visible text in the decor view; the terms link starts an
        // activity whose data is the terms address.
        TestDevice.find(about.getWindow().getDecorView(), about.getString(R.string.about_terms_of_sevices)).performClick();
        assertEquals("https://launcher.example/terms-of-service/", shadowOf(about).getNextStartedActivity().getDataString());

        TestDevice.find(about.getWindow().getDecorView(), about.getString(R.string.about_licence)).performClick();
        Intent licence = shadowOf(about).getNextStartedActivity();
        // The licence intent is replayed into WebActivity, which loads a bundled asset page into
        // its WebView.
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, licence).setup();
        assertEquals("file:///android_asset/liecense.html", shadowOf((WebView) web.get().findViewById(R.id.webview)).getLastLoadedUrl());
        // rotated, the licence keeps its up arrow
        int options = web.recreate().get().getSupportActionBar().getDisplayOptions();
        // Only the home-as-up bit is masked out and compared, so other display options may change
        // without failing this.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, options & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void emptyListsAreReadBackEmpty() {
        // Empty lists are stored and read back with size 0, through both the string-list and the
        // int-list setters.
        AppSettings.get().setStringList("names", new ArrayList<>());
        assertEquals(0, AppSettings.get().getStringList("names").size());
        AppSettings.get().setIntList("numbers", new ArrayList<>());
        assertEquals(0, AppSettings.get().getIntList("numbers").size());
    }
}
