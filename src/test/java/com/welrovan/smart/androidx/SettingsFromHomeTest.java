/*
 * Robolectric test that home starts the settings screen and each section through the intents it
 * sends; every intent is taken from Robolectric's queue and fed to a new SettingsActivity, whose
 * fragment manager must then hold the tag of the section asked for.
 */
package com.welrovan.smart.androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.settings.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFromHomeTest extends HomeTestBase {

    @After
    public void tearDown() throws InterruptedException {
        TestDevice.finishIoWork();
    }

    /** Home opens settings, and each section it names, through SettingsActivity.EXTRA_ID. */
    @Test
    public void homeOpensSettingsAndItsSections() {
        startHome();
        // POST_NOTIFICATIONS is granted before any settings screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launcher.startLauncherSettings("MenuScreen");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .getSupportFragmentManager().findFragmentByTag("tag_main"));

        // The openers and the tags are matched by index, so both arrays must keep the same order
        // and length.
        Runnable[] openers = {() -> launcher.openSearchSettings("Search"), launcher::openAppLockSetting,
                () -> launcher.openHiddenApps("Drawer"), launcher::openDrawerSettings};
        String[] tags = {"tag_search", "tag_applock", "tag_hiddenapps", "tag_drawer"};
        for (int i = 0; i < openers.length; i++) {
            openers[i].run();
            Intent section = shadowOf(app).getNextStartedActivity();
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, section).setup().get();
            waitFor(() -> true);
            // The tag doubles as the assertion message, naming the section that failed.
            assertNotNull(tags[i], activity.getSupportFragmentManager().findFragmentByTag(tags[i]));
        }
    }
}
