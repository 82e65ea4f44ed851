/*
 * Checks under Robolectric what the application sets up when the process starts. It also checks
 * the crash-report cycle: a crash is written to a file, then sent and removed at the next start,
 * and no file is written when crash reports are switched off.
 */
package com.welrovan.smart.android.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkManager;

import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.common.CustomExceptionHandler;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The process start that Robolectric runs from the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void startSetsUpSettingsCrashHandlingAndAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LauncherApplication);
        // WorkManager.getInstance throws when WorkManager was never initialized, so getting an
        // instance shows that start set it up.
        assertNotNull(WorkManager.getInstance(app));
        assertEquals(app, AppSettings.get().getContext());
        assertNotNull(LockSetting.get());
        // The crash directory must exist right after start.
        assertTrue(new File(app.getFilesDir(), "CMM2_crash").isDirectory());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
        assertNotNull(Crash.mFirebaseAnalytics);
    }

    @Test
    public void crashReportIsWrittenAndSentOnNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "CMM2_crash");
        Thread.UncaughtExceptionHandler previous = (t, e) -> { };
        Thread.setDefaultUncaughtExceptionHandler(previous);
        new CustomExceptionHandler(app, dir.getPath(), "1.0").uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // One uncaught exception gives exactly one report file.
        assertEquals(1, dir.listFiles().length);
        Crash.onStart(app, dir, "1.0");
        // onStart sends the pending report and empties the directory.
        assertEquals(0, dir.listFiles().length);
        // With pref_crash off, a crash must leave no file.
        AppSettings.get().setBool("pref_crash", false);
        new CustomExceptionHandler(app, dir.getPath(), "1.0").uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertFalse(dir.listFiles().length > 0);
    }
}
