/*
 * Robolectric tests of the menu that a long press on the home screen with id 0 opens. press opens
 * it through openMenu, clicks a button by its index, waits until the menu state is left and
 * returns the next started intent, so the first test can walk the eight buttons in order; the
 * second picks effects, rebuilds the launcher and reads the page transformers to see which effects
 * are in force.
 */
package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.WallpaperActivity;
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity;
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest extends HomeTestBase {

    private ViewGroup openMenu() {
        launcher.getWorkspace().getScreenWithId(0).performLongClick();
        waitFor(() -> launcher.isInState(LauncherState.OPTION_MENU) && !launcher.getStateManager().isInTransition());
        View menu = launcher.findViewById(R.id.option_view);
        // Full alpha shows the opening animation has ended before any button is clicked.
        assertEquals(1f, menu.getAlpha(), 0.01f);
        // The buttons are the children of the menu's first child's second child, so the index
        // press takes is a position in that group.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) menu).getChildAt(0)).getChildAt(1);
    }

    private Intent press(int button) {
        openMenu().getChildAt(button).performClick();
        waitFor(() -> !launcher.isInState(LauncherState.OPTION_MENU) && !launcher.getStateManager().isInTransition());
        // Robolectric removes the returned intent from its queue and gives null when nothing was
        // started; buttons 0 and 3 are checked by what they leave instead.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A long press opens the menu, and each of its eight buttons reaches its target. */
    @Test
    public void eachMenuButtonReachesItsTarget() {
        startHome();
        press(0);
        assertNotNull(AbstractFloatingView.getOpenView(launcher, AbstractFloatingView.TYPE_WIDGETS_FULL_SHEET));
        // Button 0 opened a floating sheet rather than an activity; it is closed before the next
        // long press.
        AbstractFloatingView.closeAllOpenViews(launcher);
        Intent wallpaper = press(1);
        assertEquals(WallpaperActivity.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals(Intent.ACTION_SET_WALLPAPER, wallpaper.getAction());
        Intent hidden = press(2);
        assertEquals(SettingsActivity.class.getName(), hidden.getComponent().getClassName());
        assertEquals(com.welrovan.smart.android.beta.R.id.lin_hideapps, hidden.getIntExtra(SettingsActivity.EXTRA_ID, 0));
        press(3);
        assertTrue(launcher.isInState(LauncherState.EDIT_MODE));
        // Button 3 left home in edit mode, so it is put back to normal before the menu is opened
        // again.
        goTo(LauncherState.NORMAL);
        assertEquals(ThemesActivity.class.getName(), press(4).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), press(5).getComponent().getClassName());
        assertEquals(Settings.ACTION_SETTINGS, press(6).getAction());
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, press(7).getAction());
    }

    /**
     * Applies the pager's private transformer, read by reflection, to a fresh view at position
     * 0.5, halfway through a turn; the Y rotation that results tells which effect is set.
     */
    private static float rotationYOfHalfTurnedPage(ViewPager pager) {
        ViewPager.PageTransformer transformer = ReflectionHelpers.getField(pager, "mPageTransformer");
        View page = new View(pager.getContext());
        transformer.transformPage(page, 0.5f);
        return page.getRotationY();
    }

    /** An effect picked for the desktop and one for the drawer are kept and in force after a new start. */
    @Test
    public void pickedEffectsAreKept() {
        startHome();
        press(3);
        RecyclerView effects = launcher.findViewById(R.id.recycler_view_effects);
        // Plain sizes as measure specs have mode bits of zero, which is UNSPECIFIED; the layout
        // makes the list create its rows so getChildAt finds them.
        effects.measure(2000, 400);
        effects.layout(0, 0, 2000, 400);
        effects.getChildAt(3).performClick();
        goTo(LauncherState.ALL_APPS);
        launcher.openDrawerEffect();
        assertTrue(launcher.getAppsView().isInOverviewMode());
        effects.layout(0, 0, 2000, 400);
        effects.getChildAt(2).performClick();

        // The first launcher is destroyed so the new one has to take both effects from what was
        // kept.
        controller.pause().stop().destroy();
        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        waitFor(() -> !again.isThemeLoading);
        // 45 degrees at half a turn comes from the effect picked as desktop row 3; half alpha
        // below comes from drawer row 2.
        assertEquals(45f, rotationYOfHalfTurnedPage(again.getWorkspace()), 0.01f);
        ViewPager.PageTransformer drawer = ReflectionHelpers.getField(again.getAppsView().getPagedView(), "mPageTransformer");
        View page = new View(again);
        drawer.transformPage(page, 0.5f);
        assertEquals(0.5f, page.getAlpha(), 0.01f);
    }
}
