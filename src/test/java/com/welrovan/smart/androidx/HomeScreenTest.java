package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.welrovan.smart.android.beta.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HomeTestBase {

    /** J4: home after onboarding, its drawer in both styles, an app launched from it, and the boost's result. */
    @Test
    public void homeDrawerLaunchAndBoost() {
        startHome();
        assertTrue(launcher.getWorkspace().hasCustomContent());
        assertEquals(1, launcher.getWorkspace().getCurrentItem());
        assertNotNull(launcher.getCurrentThemePack());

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
        waitFor(() -> launcher.findViewById(R.id.booster_container) instanceof ViewGroup);
        ViewGroup result = launcher.findViewById(R.id.booster_container);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertTrue(result.getChildCount() > 0);
    }
}
