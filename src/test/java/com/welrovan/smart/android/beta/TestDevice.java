package com.welrovan.smart.android.beta;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Input for the lock layouts, as a finger gives it, and apps installed on the test device. */
public class TestDevice {

    /** Taps the keypad keys that show these digits. */
    public static void type(View keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            find(keypad, String.valueOf(digit)).performClick();
        }
    }

    /** The first view under view that shows text. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view showing text in the app grid of the settings screen tagged tag, once the apps are loaded. */
    public static View appCell(FragmentActivity activity, String tag, String text) throws InterruptedException {
        View grid = activity.getSupportFragmentManager().findFragmentByTag(tag).requireView()
                .findViewById(com.welrovan.smart.android.beta.widget.R.id.app_grid);
        waitFor(() -> find(grid, text) != null);
        return find(grid, text);
    }

    /** Draws through the dots given as row * 3 + column on the pattern layout's grid. */
    public static void draw(View patternLayout, int... dots) {
        LockPatternView grid = (LockPatternView) ((ViewGroup) patternLayout).getChildAt(1);
        float cell = grid.getWidth() / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0));
        }
    }

    /** Runs the main looper until the background work has posted its result. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Lets the work queued on the shared IO thread (blurred wallpapers, app lists) finish, so that
     * it does not hold up the tests after this one.
     */
    public static void finishIoWork() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        AppExecutors.INSTANCE.executeOnIoThread(() -> done.set(true));
        waitFor(done::get);
    }

    /** Adds a launchable activity to the apps LauncherApps lists; its label is the package name. */
    public static ComponentName installApp(Context context, String packageName) throws ClassNotFoundException {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        UserHandle user = Process.myUserHandle();
        Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
        Object info = ReflectionHelpers.callConstructor(internal, ClassParameter.from(ActivityInfo.class, activity),
                ClassParameter.from(Class.forName("android.content.pm.IncrementalStatesInfo"), null),
                ClassParameter.from(UserHandle.class, user));
        Shadows.shadowOf(context.getSystemService(LauncherApps.class)).addActivity(user, ReflectionHelpers.callConstructor(
                LauncherActivityInfo.class, ClassParameter.from(Context.class, context), ClassParameter.from(internal, info)));
        return new ComponentName(packageName, activity.name);
    }
}
