/*
 * Checks home after onboarding: the custom left page and its background fade, the smart folder,
 * the all-apps drawer in list and pager styles with a launch from it, and the boost result panel.
 * Both tests start home through HomeTestBase. The second hands in a boost result directly rather
 * than running a boost.
 */
package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.FolderIcon;
import com.welrovan.smart.android.beta.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HomeTestBase {

    /** Home after onboarding with its smart folder, the drawer in both styles, a launch from it, the boost. */
    @Test
    public void homeDrawerLaunchAndBoost() {
        // app must be set before installApp, which uses its package manager; startHome then adds
        // the Notes app, so the drawer holds two apps.
        app = RuntimeEnvironment.getApplication();
        installApp(new ComponentName("com.example.todo", "com.example.todo.Main"), "Todo");
        startHome();
        assertTrue(launcher.getWorkspace().hasCustomContent());
        // Home opens on page 1, past the custom content page at 0; the background is opaque over
        // page 0 and clear over page 1.
        assertEquals(1, launcher.getWorkspace().getCurrentItem());
        assertNotNull(launcher.getCurrentThemePack());
        launcher.getWorkspace().setCurrentItem(0, false);
        assertEquals(1f, launcher.getBackground().getAlpha(), 0.01f);
        launcher.getWorkspace().setCurrentItem(1, false);
        assertEquals(0f, launcher.getBackground().getAlpha(), 0.01f);
        // Screen 0's first child is its cell layout, whose first child is taken to be the smart
        // folder; both installed apps carry the productivity category that installApp sets.
        FolderIcon folder = (FolderIcon) ((ViewGroup) launcher.getWorkspace().getScreenWithId(0).getChildAt(0)).getChildAt(0);
        folder.performClick();
        assertEquals(2, ((Folder) AbstractFloatingView.getOpenView(launcher, AbstractFloatingView.TYPE_FOLDER)).mInfo.contents.size());
        AbstractFloatingView.closeAllOpenViews(launcher);

        launcher.onClickAllAppsButton(launcher.getHotseat());
        waitFor(() -> launcher.isInState(LauncherState.ALL_APPS));
        RecyclerView list = launcher.findViewById(R.id.apps_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        assertEquals(APP, shadowOf(app).getNextStartedActivity().getComponent());

        launcher.changeDrawerStyle(true);
        assertEquals(AppSettings.DrawerType.Pager, AppSettings.get().getDrawerStyle());
        assertEquals(View.VISIBLE, launcher.getAppsView().getPagedView().getVisibility());
        assertEquals(1, launcher.getAppsView().getPagedView().getAdapter().getCount());

        goTo(LauncherState.NORMAL);
        launcher.boost("Gesture");
        // findViewById gives null until the result panel is inflated, and instanceof is false for
        // null, so this polls until the panel exists.
        waitFor(() -> launcher.findViewById(R.id.booster_container) instanceof ViewGroup);
        ViewGroup result = launcher.findViewById(R.id.booster_container);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(launcher.getString(R.string.boost_result_optimized), ((TextView) result.getChildAt(0)).getText().toString());
    }

    /** Memory that a boost freed shows under the title (the host frees none, so the amount is handed in). */
    @Test
    public void boostResultShowsTheFreedMemory() {
        startHome();
        String freed = launcher.getString(R.string.boost_result, 64);
        launcher.onBoostCompleted(freed, true);
        ViewGroup result = launcher.findViewById(R.id.booster_container);
        // The expected text is the done title, a newline, then the freed string exactly as it was
        // handed in.
        assertEquals(launcher.getString(R.string.boost_result_done) + "\n" + freed, ((TextView) result.getChildAt(0)).getText().toString());
    }
}
