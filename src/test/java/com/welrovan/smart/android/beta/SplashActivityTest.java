/*
 * Tests the splash entry point under Robolectric. Opened with a referrer naming a theme package,
 * it must start ApplyThemeActivity for that package, which then sets the icon pack, clears the
 * queued package and opens home. Opened without one, it must open home with this app's own icon
 * pack. nextStarted advances the main looper step by step until an activity start is recorded.
 */
package com.welrovan.smart.android.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** The app-icon entry applies the theme it was opened for, or opens home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String THEME = "com.example.theme";

    /** Runs the main looper (and so the logo animation) while the app's background work goes on. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Allows up to 100 rounds of 100 ms looper time each, 10 s in all, before failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            // The real sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(20);
        }
        throw new AssertionError("nothing was started");
    }

    @Test
    public void themeThatOpenedTheSplashIsAppliedThenHomeOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo theme = new PackageInfo();
        theme.packageName = THEME;
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = THEME;
        // Installing the package info makes THEME known to the package manager, as a real theme
        // app would be.
        shadowOf(app.getPackageManager()).installPackage(theme);
        // the theme package carries an icon pack: its resources are this app's, appfilter included
        Resources own = app.getResources();
        ShadowPackageManager.resources.put(THEME, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Lookups for THEME use this app's package name instead, so names resolve to this
                // app's resources; other packages are left unchanged.
                return super.getIdentifier(name, type, THEME.equals(packageName) ? app.getPackageName() : packageName);
            }
        });
        Intent start = new Intent(app, SplashActivity.class).putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://" + THEME);
        Intent apply = nextStarted(Robolectric.buildActivity(SplashActivity.class, start).setup().get());
        assertEquals(ApplyThemeActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(THEME, apply.getStringExtra("package"));
        // The "type" extra marks the theme as coming from an installed package.
        assertEquals("package", apply.getStringExtra("type"));

        Intent home = nextStarted(Robolectric.buildActivity(ApplyThemeActivity.class, apply).setup().get());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // After applying, THEME is the icon pack and no package stays queued.
        assertEquals(THEME, AppSettings.get().getIconPack());
        assertNull(ThemeUtils.get().getQueuePackage(app));
    }

    @Test
    public void withoutThemeTheSplashOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // First launch is cleared, so the splash is expected to start home directly.
        AppSettings.get(app).setAppFirstLaunch(false);
        Intent home = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Without a theme, the icon pack is this app's own package.
        assertEquals(app.getPackageName(), AppSettings.get().getIconPack());
    }
}
