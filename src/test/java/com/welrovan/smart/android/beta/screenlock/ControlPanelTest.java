/*
 * Checks that the lock screen's control panel writes each change where the system keeps it:
 * rotation and brightness in Settings.System, the ringer mode in AudioManager, and the torch as a
 * local broadcast. The lock view comes from LockScreenTest.showLock. The main looper is idled
 * wherever a result arrives through posted work. A second test reads the role-to-app map that
 * ControlPanelHandler builds from the appfilter.
 */
package com.welrovan.smart.android.beta.screenlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.screenlock.locker.ControlPanelHandler;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J25: the lock screen's control panel. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    @Test
    public void eachToggleChangesItsSystemSetting() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver settings = app.getContentResolver();
        // Rotation off, manual brightness and the normal ringer are known starting values, so the
        // change from each click shows.
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Collects the 'state' extra of every FLASH_LIGHT local broadcast, in the order they
        // arrive.
        List<Boolean> torch = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                torch.add(intent.getBooleanExtra("state", false));
            }
        }, new IntentFilter("com.welrovan.smart.android.action.FLASH_LIGHT"));
        View lock = LockScreenTest.showLock(0);

        lock.findViewById(R.id.check_control_rotate).performClick();
        assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION));
        lock.findViewById(R.id.check_control_auto_bright).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        SeekBar brightness = lock.findViewById(R.id.control_seek_brightness);
        brightness.setProgress(100);
        // Brightness is checked after the listener's onStopTrackingTouch, the call that ends a
        // drag, and progress 100 must then be stored as SCREEN_BRIGHTNESS.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        // The ring toggle steps through modes: starting from normal, the first click gives silent
        // and the second gives vibrate.
        lock.findViewById(R.id.check_control_ring).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        lock.findViewById(R.id.check_control_ring).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        lock.findViewById(R.id.check_control_torch).performClick();
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the list is read; List.of(true) means exactly one broadcast, with state true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), torch);

        lock.findViewById(R.id.btn_control_cleaner).performClick();
        // Six seconds of looper time run the cleaner's delayed work, after which the result text
        // reads boost_result_optimized.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(app.getString(R.string.boost_result_optimized), ((TextView) lock.findViewById(R.id.boost_result)).getText().toString());
    }

    /** The appfilter names each role's apps as ComponentInfo{package/class}. */
    @Test
    public void appFilterMapsGiveTheAppsOfEachRole() {
        // Index 1 of the app_camera list must be this camera component.
        Map<String, List<ComponentName>> roles = ControlPanelHandler.getAppFilterMaps(RuntimeEnvironment.getApplication());
        assertEquals(new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher"), roles.get("app_camera").get(1));
    }
}
