/*
 * Runs onboarding from a fresh install. Home, with first launch not cleared, starts the onboarding
 * screen, which steps through the agreement, the permission page, the dock picker and the
 * wallpaper page and ends by starting home. startFromHome installs the four role apps plus Notes,
 * builds the launcher and then the onboarding from the intent it started, and keeps the onboarding
 * in a field that the helpers share. The dock tests compare the dock step 3 shows with the hotseat
 * home shows, and with what taps in the app list make of it. waitUntil is a local polling loop
 * that checks before it idles.
 */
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
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.UserInfo;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.OnBoardingActivity;
import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.ob.HotseatAppsAdapter;
import com.welrovan.smart.android.beta.ob.LocalAppInfo;
import com.welrovan.smart.android.beta.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** On a fresh install home hands over to the onboarding, whose four steps end at home. */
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
        installApp(APP, "Notes");
        // Built with first launch still set, so the Launcher is expected to start onboarding
        // rather than show home.
        Robolectric.buildActivity(Launcher.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        onboarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        // Onboarding first loads a referrer package in the background; the steps are driven only
        // after that.
        waitFor(() -> !onboarding.isLoadingReferrerPackage());
        return onboarding;
    }

    private void click(int id) {
        onboarding.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        View view = onboarding.findViewById(id);
        // A missing view counts as not shown instead of throwing.
        return view != null && view.isShown();
    }

    /** Runs the main looper, its clock included (the logo animation), while background work goes on. */
    private void waitUntil(java.util.function.BooleanSupplier condition) {
        // Up to 200 rounds of 50 ms looper time, 10 s in all, with a 10 ms sleep for background
        // threads. Unlike waitFor it checks before idling, so a condition already true runs
        // nothing, and a condition that clicks clicks once per round.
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
        // Leaving onboarding finishes it and starts home, and first launch must be cleared by
        // then.
        waitUntil(() -> onboarding.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(AppSettings.get(app).isAppFirstLaunch());
        return home;
    }

    /** Taps these apps in step 3's list of apps, then closes it. */
    private void pick(String... names) {
        click(R.id.lin_hotseat);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = (RecyclerView) shadowOf(dialog).getView();
        for (String name : names) {
            // Measured and laid out again before each tap, as a tap can change the rows; the
            // name's view sits inside the row that takes the click.
            list.measure(1080, 5000);
            list.layout(0, 0, 1080, 5000);
            ((View) TestDevice.find(list, name).getParent()).performClick();
        }
        dialog.dismiss();
    }

    private String allApps() {
        return app.getString(com.android.launcher3.R.string.all_apps_label);
    }

    /** Step 3's dock as it shows it: each app's name, "All apps" for the button. */
    private List<String> step3Dock() {
        RecyclerView dock = onboarding.findViewById(R.id.hotlist);
        dock.measure(1080, 1920);
        dock.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dock.getAdapter().getItemCount(); i++) {
            // Each dock position's drawable is matched by identity against the selected apps'
            // icons, and a position matching none is named as the all-apps button.
            Drawable icon = ((ImageView) dock.findViewHolderForAdapterPosition(i).itemView).getDrawable();
            String name = allApps();
            for (LocalAppInfo info : ((HotseatAppsAdapter) dock.getAdapter()).getSelectedAppsItem()) {
                // Matched by identity, so if two apps shared one drawable the later app's title
                // would win.
                if (info.getIcon() == icon) name = info.getTitle();
            }
            names.add(name);
        }
        return names;
    }

    private void toStep3() {
        startFromHome();
        step1To3();
    }

    private void step1To3() {
        ((CheckBox) onboarding.findViewById(R.id.cb_agr)).setChecked(true);
        click(R.id.btn_start);
        waitUntil(() -> shown(R.id.center_page2));
        click(R.id.btn_skip_permission);
        // Waits for both page 3 and a loaded adapter, so the dock and the list are ready.
        waitUntil(() -> shown(R.id.page_3) && onboarding.getAdapter().getItemCount() > 0);
    }

    /** These apps tapped in step 3, then Add and on to home, whose dock must be step 3's; returns that dock. */
    private List<String> pickedDockAtHome(String... taps) {
        pick(taps);
        // Step 3's dock is read before Add, while page 3 still shows it.
        List<String> dock = step3Dock();
        // The click sits inside the condition, so it is retried each round until page 4 shows;
        // because waitUntil checks before idling, the first click needs no looper run.
        waitUntil(() -> {
            click(R.id.btn_add_apps);
            return shown(R.id.page_4);
        });
        click(R.id.btn_finish);
        homeStarted();
        // Home is rebuilt after onboarding, so it reads the dock just stored.
        openHome();
        List<String> home = new ArrayList<>();
        for (int i = 0; i < launcher.getHotseat().getChildCount(); i++) {
            View slot = launcher.getHotseat().getChildAt(i);
            // A slot that is not a TextView is recorded as an empty name, so a gap in home's dock
            // fails the comparison with step 3.
            home.add(slot instanceof TextView ? ((TextView) slot).getText().toString() : "");
        }
        assertEquals(dock, home);
        return dock;
    }

    /** The dock picked in step 3 is home's, the all-apps button kept where step 3 showed it, or left out. */
    @Test
    public void dockPickedInStep3IsHomesDock() {
        toStep3();
        // The default dock is Phone, Messages, all apps, Contacts, Browser; tapping Browser drops
        // it and Notes fills the fifth slot, while all apps stays third.
        assertEquals(List.of(label("com.android.dialer"), label("com.android.messaging"), allApps(),
                label("com.android.contacts"), label("com.example.notes")),
                pickedDockAtHome(label("com.android.browser"), label("com.example.notes")));
    }

    @Test
    public void dockWithoutAllAppsButtonHasNoEmptySlot() {
        toStep3();
        // Tapping all apps drops the button, the apps after it shift left and Notes comes last, so
        // no slot stays empty.
        assertEquals(List.of(label("com.android.dialer"), label("com.android.messaging"), label("com.android.contacts"),
                label("com.android.browser"), label("com.example.notes")), pickedDockAtHome(allApps(), label("com.example.notes")));
    }

    @Test
    public void allowAddAppsAndApplyWallpaperThenHomeStaysHome() {
        startFromHome();
        click(R.id.btn_start);
        // Start without the agreement checked stays on the page and shows the agreement toast.
        assertEquals(onboarding.getString(com.welrovan.smart.android.beta.snakegame.R.string.ob_toast_agreement),
                ShadowToast.getTextOfLatestToast());
        ((CheckBox) onboarding.findViewById(R.id.cb_agr)).setChecked(true);
        click(R.id.btn_start);
        waitUntil(() -> shown(R.id.center_page2));

        click(R.id.btn_allow);
        // Allow requests notification permission; the grant is recorded and the result delivered
        // by hand, with 0 being PERMISSION_GRANTED.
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
        // Add stores the dock in the hotseat prefs as a set of entries, four here.
        Set<String> dock = app.getSharedPreferences("hotseat", Context.MODE_PRIVATE).getStringSet("apps", null);
        assertEquals(4, dock.size());
        assertTrue(dock.toString().contains("com.android.dialer"));
        assertTrue(app.getSharedPreferences("smart_folder", Context.MODE_PRIVATE).getBoolean("folder_added", false));

        click(R.id.btn_finish_wallpaper);
        homeStarted();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // A second launch after onboarding must not start it again; starting nothing at all also
        // passes.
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
        // Skipping the picker still stores a four-entry dock.
        assertEquals(4, app.getSharedPreferences("hotseat", Context.MODE_PRIVATE).getStringSet("apps", null).size());
        waitUntil(() -> shown(R.id.page_4));
        click(R.id.btn_finish);
        homeStarted();
        assertEquals(app.getPackageName(), AppSettings.get().getIconPack());
    }

    /** A dock app that a work profile holds too, and step 3 shown again, leave each default app once in the dock. */
    @Test
    public void defaultDockHoldsEachAppOnce() {
        toStep3();
        // A managed work profile with id 10 that holds the same dialer activity, so the dialer is
        // listed under two users.
        UserHandle work = UserHandle.of(10);
        shadowOf(app.getSystemService(UserManager.class)).addProfile(0, 10, "work", UserInfo.FLAG_MANAGED_PROFILE);
        LauncherActivityInfo phone = app.getSystemService(LauncherApps.class).getActivityList("com.android.dialer", Process.myUserHandle()).get(0);
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(work, ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(phone.getActivityInfo(), null, work))));
        // Onboarding is rebuilt from its own intent, so step 3 is shown again with the work
        // profile present.
        onboarding = Robolectric.buildActivity(OnBoardingActivity.class, onboarding.getIntent()).setup().get();
        waitFor(() -> !onboarding.isLoadingReferrerPackage());
        step1To3();
        List<String> dock = List.of(label("com.android.dialer"), label("com.android.messaging"), allApps(),
                label("com.android.contacts"), label("com.android.browser"));
        assertEquals(dock, step3Dock());
        click(R.id.btn_skip_apps);
        assertEquals(dock, step3Dock());
    }

    /** Beside one default app (#1) and the all-apps button (#3), an app picked next takes the free #2. */
    @Test
    public void appPickedBesideOneDefaultAppTakesTheFreeSlot() {
        toStep3();
        LocalAppInfo phone = new LocalAppInfo(new ComponentName("com.android.dialer", "com.android.dialer.main.impl.MainActivity"), Process.myUserHandle());
        // The launcher's own component is the all-apps entry, as in the hotseat prefs seeded by
        // HomeThemeTest.
        LocalAppInfo all = new LocalAppInfo(new ComponentName(app, Launcher.class), Process.myUserHandle());
        LocalAppInfo notes = new LocalAppInfo(APP, Process.myUserHandle());
        // Indexes are 0-based but shown 1-based: the phone at 0 shows #1 and all apps at 2 shows
        // #3, which leaves index 1 free.
        phone.setSelected(true);
        phone.setIndex(0);
        all.setSelected(true);
        all.setIndex(2);
        notes.setTitle("Notes");
        onboarding.getAdapter().setApps(List.of(phone, all, notes), 5);
        click(R.id.lin_hotseat);
        RecyclerView list = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        list.measure(1080, 5000);
        list.layout(0, 0, 1080, 5000);
        ((View) TestDevice.find(list, "Notes").getParent()).performClick();
        // Laid out again after the tap, so the row shows its new index.
        list.measure(1080, 5000);
        list.layout(0, 0, 1080, 5000);
        assertEquals("#2", ((TextView) ((View) TestDevice.find(list, "Notes").getParent()).findViewById(R.id.tv_index_no)).getText().toString());
    }
}
