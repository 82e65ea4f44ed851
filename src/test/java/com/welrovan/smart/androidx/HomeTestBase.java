/*
 * Gives the home tests a common way to reach a loaded home: mark onboarding as done, register an
 * installed app, build the Launcher activity and poll the main looper until loading and page
 * scrolling settle. startHome and openHome fill the app, controller and launcher fields, and
 * subclasses read them. app must be set before installApp or label is called. waitFor is the
 * polling loop these helpers use; it advances Robolectric's main looper clock while background
 * loading threads run.
 */
package com.welrovan.smart.androidx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.android.launcher3.LauncherState;
import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.settings.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts home the way it starts after onboarding (first launch cleared), with one app installed.
 */
public abstract class HomeTestBase {

    /**
     * The app that startHome installs under the label Notes.
     */
    static final ComponentName APP = new ComponentName("com.example.notes", "com.example.notes.Main");

    Application app;
    ActivityController<Launcher> controller;
    Launcher launcher;

    Launcher startHome() {
        app = RuntimeEnvironment.getApplication();
        // Clearing first launch keeps the Launcher from handing over to onboarding, which it does
        // on a fresh install.
        AppSettings.get(app).setAppFirstLaunch(false);
        installApp(APP, "Notes");
        return openHome();
    }

    /** Starts home, in place of the one shown if any, and waits until it has loaded. */
    Launcher openHome() {
        // The previous activity goes through its lifecycle to destroy before a new one is built,
        // so one Launcher is live at a time.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        // Waits for theme and workspace loading, and for the workspace to be off the custom
        // content page, so tests begin on a settled home page.
        waitFor(() -> !launcher.isThemeLoading && !launcher.isWorkspaceLoading()
                && !launcher.getWorkspace().isOnOrMovingToCustomContent());
        return launcher;
    }

    /** Goes to the state and lets its animation end. */
    void goTo(LauncherState state) {
        launcher.getStateManager().goToState(state);
        waitFor(() -> launcher.isInState(state) && !launcher.getStateManager().isInTransition());
    }

    /**
     * Registers the app in three places: the package, the activity with a MAIN/LAUNCHER filter so
     * launcher-activity queries match it, and LauncherApps for the current user. The activity
     * shares the package's ApplicationInfo, so both report the same label and category.
     */
    void installApp(ComponentName component, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        PackageInfo pack = new PackageInfo();
        pack.packageName = component.getPackageName();
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = component.getPackageName();
        pack.applicationInfo.nonLocalizedLabel = label;
        pack.applicationInfo.category = ApplicationInfo.CATEGORY_PRODUCTIVITY;
        activity.applicationInfo = pack.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(pack);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        // Built reflectively around the same ActivityInfo, so LauncherApps reports the label set
        // here.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), info);
    }

    /** The name that the app's lists show for the package's app (its label, or its package in some graphics modes). */
    String label(String packageName) {
        // Takes the package's first launcher activity for this user; a package with none throws
        // here.
        return app.getSystemService(LauncherApps.class).getActivityList(packageName, Process.myUserHandle()).get(0)
                .getLabel().toString();
    }

    /** Runs the main looper, animations included, until the condition holds (loading runs on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper clock 100 ms, running due tasks and animation frames, and
        // then checks, so even a condition already true costs one round. A 250 ms animation ends
        // by the third round. The 10 s limit is wall-clock time, and the short sleep lets loading
        // threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
