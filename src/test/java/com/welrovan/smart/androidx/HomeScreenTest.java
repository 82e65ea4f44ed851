package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HomeTestBase {

    @Test
    public void homeShowsItsPagesAndLaunchesAnAppFromTheDrawer() {
        startHome();
        assertTrue(launcher.getWorkspace().hasCustomContent());
        assertEquals(1, launcher.getWorkspace().getCurrentItem());
        assertNotNull(launcher.getCurrentThemePack());

        launcher.onClickAllAppsButton(launcher.getHotseat());
        waitFor(() -> launcher.isInState(LauncherState.ALL_APPS));
        androidx.recyclerview.widget.RecyclerView list = launcher.findViewById(R.id.apps_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        BubbleTextView icon = (BubbleTextView) list.getChildAt(0);
        assertEquals("Notes", icon.getText().toString());
        icon.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(APP, started.getComponent());
    }
}
