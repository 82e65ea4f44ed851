package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity;
import com.welrovan.smart.androidx.apps.AppsPagedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends HomeTestBase {

    /** Long-presses the drawer's search bar and picks the popup's entry with this title. */
    private void pickFromDrawerPopup(int title) {
        launcher.findViewById(R.id.all_apps_search).performLongClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (launcher.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                ReflectionHelpers.callInstanceMethod(menu.getItem(i), "invoke");
                return;
            }
        }
        throw new AssertionError("no entry " + launcher.getString(title));
    }

    /** Home pauses and settings open with the intent that home started. */
    private SettingsActivity openSettings(Intent intent) {
        controller.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** The width of the first icon on the drawer's pages. */
    private int iconWidth() {
        ViewGroup pages = launcher.getAppsView().getPagedView();
        waitFor(() -> pages.getChildCount() > 0);
        return ((TextView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getCompoundDrawables()[1].getBounds().width();
    }

    /** The drawer opens as pages; its popup opens the drawer effects, and a pick is saved and turns the pages. */
    @Test
    public void drawerEffectPickedFromThePopupTurnsThePages() {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) installApp(new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"), "App " + i);
        startHome();
        goTo(LauncherState.ALL_APPS);
        AppsPagedView pages = launcher.getAppsView().getPagedView();
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals(2, pages.getAdapter().getCount());

        pickFromDrawerPopup(com.welrovan.smart.android.beta.widget.R.string.drawer_effects);
        assertTrue(launcher.getAppsView().isInOverviewMode());
        RecyclerView effects = launcher.findViewById(R.id.recycler_view_effects);
        effects.measure(1080, 300);
        effects.layout(0, 0, 1080, 300);
        effects.getChildAt(3).performClick();
        assertEquals(3, AppSettings.get().getInt(EffectAdapter.KEY_DRAWER_EFFECT, 0));
        // a swipe halfway to the next page: the cube turns the first one by half of 90 degrees
        waitFor(() -> !pages.isFakeDragging());
        assertTrue(pages.beginFakeDrag());
        pages.fakeDragBy(-pages.getWidth() / 2f);
        assertEquals(-45, pages.getChildAt(0).getRotationY(), 1);
        pages.endFakeDrag();
    }

    /**
     * The popup opens the drawer settings; the style and the icon size chosen there show when home comes back,
     * and the size after a new start.
     */
    @Test
    public void drawerStyleAndIconSizeFromSettingsReachHome() {
        startHome();
        goTo(LauncherState.ALL_APPS);
        pickFromDrawerPopup(com.welrovan.smart.android.beta.widget.R.string.drawer_settings);
        SettingsActivity settings = openSettings(shadowOf(launcher).getNextStartedActivityForResult().intent);
        settings.findViewById(com.welrovan.smart.android.beta.widget.R.id.rb_drawer_vertical).performClick();
        controller.resume();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.apps_list).getVisibility());
        assertEquals(View.GONE, launcher.getAppsView().getPagedView().getVisibility());
        openSettings(settings.getIntent()).findViewById(com.welrovan.smart.android.beta.widget.R.id.rb_drawer_pager).performClick();
        controller.resume();
        assertEquals(View.VISIBLE, launcher.getAppsView().getPagedView().getVisibility());

        float density = launcher.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(56 * density), iconWidth());
        launcher.startLauncherSettings("MenuScreen");
        settings = openSettings(shadowOf(launcher).getNextStartedActivity());
        settings.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_iconsize).performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        ((SeekBar) settings.findViewById(com.welrovan.smart.android.beta.widget.R.id.sb_icon_size)).setProgress(30);
        controller.resume();
        assertEquals(Math.round(70 * density), iconWidth());

        // home started again in a new process, whose SharedValues start from their defaults
        SharedValues.baseAllAppsIconSizeBase = 56;
        SharedValues.initAllProcess(app);
        startHome();
        assertEquals(Math.round(70 * density), iconWidth());
    }
}
