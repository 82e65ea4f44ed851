/*
 * Checks the lock screen that ScreenRecieverService adds as a window: a view in the window list
 * means the lock is showing, and an empty list means it was removed. showLock enables the lock,
 * creates the service, sends screen off and on and idles the main looper; ControlPanelTest reuses
 * it and windowViews. type and draw act on the passcode and pattern views inside
 * securiy_container, and install registers launcher activities so the shortcut buttons have apps
 * to start. Each setting the lock depends on is written before showLock is called.
 */
package com.welrovan.smart.android.beta.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.view.WindowManager;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;

/** J24: the lock screen, shown by ScreenRecieverService on screen off. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /** Enables the lock screen with the given lock mode, starts the service and turns the screen off and on. */
    public static View showLock(int lockMode) {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay drawing, the enabled flag and the mode are all set before the service is created
        // and the broadcasts are sent.
        ShadowSettings.setCanDrawOverlays(true);
        LockSetting.get().setLockScreenEnable(true);
        // In these tests mode 1 goes with a saved passcode, mode 2 with a saved pattern and mode 0
        // with neither.
        LockSetting.get().setLockMode(lockMode, false);
        Robolectric.buildService(ScreenRecieverService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcasts' work is run by idling the main looper before the window list is read;
        // null is returned when no lock view was added.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windowViews();
        return views.isEmpty() ? null : views.get(0);
    }

    public static List<View> windowViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // These are the views added through the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Taps the keys whose labels spell code. */
    private static void type(ViewGroup passcode, String code) {
        // The keypad is child 2 of the passcode view, and child 0 is the title. Each digit clicks
        // every key whose label equals it, and a character with no key is passed over, so 1234
        // makes four clicks.
        GridLayout keypad = (GridLayout) passcode.getChildAt(2);
        for (char digit : code.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                Button key = (Button) keypad.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(digit))) key.performClick();
            }
        }
    }

    @Test
    public void disabledLockIsNotShown() {
        ShadowSettings.setCanDrawOverlays(true);
        LockSetting.get().setLockScreenEnable(false);
        Robolectric.buildService(ScreenRecieverService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windowViews().isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "com.welrovan.smart.android.beta.screenlock.locker")
    public void passcodeUnlocksAndFiveWrongTriesWait30Seconds() {
        AppSettings.get().setRecoveryPasscode(false, "1234");
        View lock = showLock(1);
        ViewGroup passcode = (ViewGroup) ((ViewGroup) lock.findViewById(R.id.securiy_container)).getChildAt(0);
        // Five wrong entries start the wait, and two seconds of looper time let the title change
        // to its 'Too many tries' message.
        for (int i = 0; i < 5; i++) type(passcode, "9999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView title = (TextView) passcode.getChildAt(0);
        assertTrue(title.getText().toString().startsWith("Too many tries"));
        // During the wait even the right passcode leaves the lock window in place.
        type(passcode, "1234");
        assertFalse(windowViews().isEmpty());
        // The clock is moved forward 30 seconds and the looper idled for one second more; only
        // then does 1234 remove the lock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(passcode, "1234");
        assertTrue(windowViews().isEmpty());
    }

    /** Drags across the cells (row * 3 + column) of the pattern grid below the title. */
    private static void draw(ViewGroup pattern, int... cells) {
        // The grid is child 1 of the pattern view, under the title, and the centre of each cell is
        // touched. For cell 5, column 5 % 3 = 2 gives x = left + 2.5 × width / 3, and row 5 / 3 =
        // 1 gives y = top + 1.5 × height / 3.
        View grid = pattern.getChildAt(1);
        int action = MotionEvent.ACTION_DOWN;
        for (int cell : cells) {
            float x = grid.getLeft() + (cell % 3 + 0.5f) * grid.getWidth() / 3;
            float y = grid.getTop() + (cell / 3 + 0.5f) * grid.getHeight() / 3;
            // The first cell gets ACTION_DOWN and every later cell ACTION_MOVE, so all the cells
            // form one stroke.
            pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // ACTION_UP ends the stroke.
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void patternUnlocks() throws Exception {
        StringBuilder sha1 = new StringBuilder();
        // The stored pattern is the SHA-1 of the cell indices taken as bytes, written as two
        // lowercase hex digits per byte; drawing 0, 3, 6, 7 must give the same bytes to unlock.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(new byte[]{0, 3, 6, 7})) sha1.append(String.format("%02x", b));
        AppSettings.get().setRecoveryPattern(false, sha1.toString());
        View lock = showLock(2);
        ViewGroup pattern = (ViewGroup) ((ViewGroup) lock.findViewById(R.id.securiy_container)).getChildAt(0);
        // A pattern through other cells leaves the lock up.
        draw(pattern, 0, 1, 2);
        assertFalse(windowViews().isEmpty());
        draw(pattern, 0, 3, 6, 7);
        assertTrue(windowViews().isEmpty());
    }

    /** Installs an app whose launcher activity is cls. */
    private static ComponentName install(String pkg, String cls) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The source directory points at a new empty temp file, so the package has an APK path.
        info.applicationInfo.sourceDir = File.createTempFile("app", ".apk").getPath();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, cls);
        // The activity is exported and given a MAIN/LAUNCHER filter, so a launcher query for the
        // package resolves to it.
        pm.addActivityIfNotPresent(component).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void cameraCalculatorAndClockStartTheirApps() throws Exception {
        ComponentName camera = install("com.android.camera2", "com.android.camera.CameraLauncher");
        ComponentName calculator = install("com.android.calculator2", "com.android.calculator2.Calculator");
        ComponentName clock = install("com.android.deskclock", "com.android.deskclock.DeskClock");
        Application app = RuntimeEnvironment.getApplication();
        // buttons[i] must start started[i]; the two arrays are read by the same index.
        int[] buttons = {R.id.image_camera, R.id.btn_control_calc, R.id.btn_control_clock};
        ComponentName[] started = {camera, calculator, clock};
        View lock = showLock(0);
        for (int i = 0; i < buttons.length; i++) {
            lock.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Starting an app removes the lock window; the next screen-off shows a new lock, and
            // its view is used for the next button.
            assertTrue(windowViews().isEmpty());
            assertEquals(started[i], shadowOf(app).getNextStartedActivity().getComponent());
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            lock = windowViews().get(0);
        }
    }

    @Test
    public void screenOffShowsTheLockAndASwipeUnlocks() {
        View lock = showLock(0);
        androidx.viewpager.widget.ViewPager pager = lock.findViewById(R.id.pager_lock);
        // The pager opens on page 1; moving it to page 2 and idling removes the lock window.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windowViews().isEmpty());
    }
}
