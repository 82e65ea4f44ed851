package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.OnBoardingActivity;
import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

/** J2: on a fresh install home hands over to the onboarding, whose four steps end at home. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest extends HomeTestBase {

    private OnBoardingActivity onboarding;

    private OnBoardingActivity startFromHome() {
        app = RuntimeEnvironment.getApplication();
        // the four apps the appfilter names for the dock's roles
        installApp(new ComponentName("com.android.dialer", "com.android.dialer.main.impl.MainActivity"), "Phone");
        installApp(new ComponentName("com.android.messaging", "com.android.messaging.ui.conversationlist.ConversationListActivity"), "Messages");
        installApp(new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity"), "Contacts");
        installApp(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), "Browser");
        Robolectric.buildActivity(Launcher.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        onboarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        waitFor(() -> !onboarding.isLoadingReferrerPackage());
        return onboarding;
    }

    private void click(int id) {
        onboarding.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        View view = onboarding.findViewById(id);
        return view != null && view.isShown();
    }

    /** Runs the main looper, its clock included (the logo animation), while background work goes on. */
    private void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent homeStarted() {
        waitUntil(() -> onboarding.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(AppSettings.get(app).isAppFirstLaunch());
        return home;
    }

    @Test
    public void allowAddAppsAndApplyWallpaperThenHomeStaysHome() {
        startFromHome();
        click(R.id.btn_start);
        assertEquals(onboarding.getString(com.welrovan.smart.android.beta.snakegame.R.string.ob_toast_agreement),
                ShadowToast.getTextOfLatestToast());
        ((CheckBox) onboarding.findViewById(R.id.cb_agr)).setChecked(true);
        click(R.id.btn_start);
        waitUntil(() -> shown(R.id.center_page2));

        click(R.id.btn_allow);
        ShadowActivity.PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        waitUntil(() -> shown(R.id.page_3) && shown(R.id.hotlist) && !shown(R.id.loading_progress_bar));

        ((CheckBox) onboarding.findViewById(R.id.cb_folder)).setChecked(false);
        waitUntil(() -> {
            click(R.id.btn_add_apps);
            return shown(R.id.page_4);
        });
        Set<String> dock = app.getSharedPreferences("hotseat", Context.MODE_PRIVATE).getStringSet("apps", null);
        assertEquals(4, dock.size());
        assertTrue(dock.toString().contains("com.android.dialer"));
        assertTrue(app.getSharedPreferences("smart_folder", Context.MODE_PRIVATE).getBoolean("folder_added", false));

        click(R.id.btn_finish_wallpaper);
        homeStarted();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        Robolectric.buildActivity(Launcher.class).setup();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertTrue(again == null || !OnBoardingActivity.class.getName().equals(again.getComponent() == null ? null : again.getComponent().getClassName()));
    }

    @Test
    public void skipPermissionsAppsAndWallpaper() {
        startFromHome();
        ((CheckBox) onboarding.findViewById(R.id.cb_agr)).setChecked(true);
        click(R.id.btn_start);
        waitUntil(() -> shown(R.id.center_page2));
        click(R.id.btn_skip_permission);
        waitUntil(() -> shown(R.id.page_3) && shown(R.id.hotlist) && !shown(R.id.loading_progress_bar));
        click(R.id.btn_skip_apps);
        assertEquals(4, app.getSharedPreferences("hotseat", Context.MODE_PRIVATE).getStringSet("apps", null).size());
        waitUntil(() -> shown(R.id.page_4));
        click(R.id.btn_finish);
        homeStarted();
        assertEquals(app.getPackageName(), AppSettings.get().getIconPack());
    }
}
