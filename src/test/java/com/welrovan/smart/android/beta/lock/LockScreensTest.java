/*
 * Drives PasscodeActivity and PatternActivity through creating, changing and resetting a lock, and
 * reads each saved result back from AppSettings. setUp initialises AppSettings and fixes the
 * device's biometric and keyguard state before any activity is built. open builds an activity
 * through its full start-up with the caller's extras. reset answers the activity's reset menu with
 * a successful confirmation. Each test takes one lock type through three activities in turn, so
 * every step starts from the value the step before it saved.
 */
package com.welrovan.smart.android.beta.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.view.View;

import com.welrovan.smart.android.beta.TestDevice;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** Setting, changing and resetting the passcode and the pattern of the app lock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    /**
     * Runs after every test; finishIoWork can throw InterruptedException, which this method passes
     * on.
     */
    @After
    public void tearDown() throws InterruptedException {
        TestDevice.finishIoWork();
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Initialises AppSettings with the application context before the activities and the
        // assertions read it.
        AppSettings.init(context);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Biometric authentication is reported as unavailable, and the keyguard reports both a
        // secure keyguard and a secure device, so every activity built here sees the same device
        // lock state.
        ShadowKeyguardManager keyguard = shadowOf(context.getSystemService(KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass rewrites the caller's intent to target type, so the caller's extras travel with
        // it; setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get();
    }

    /** The menu's reset, confirmed on the device's own lock screen. */
    private static void reset(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.reset_lock));
        // Choosing the reset item starts an activity for result, and its intent is taken from the
        // shadow so that the same intent can be answered.
        Intent confirm = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The activity receives RESULT_OK with no data as a passed confirmation, and it then goes
        // on to set a new lock.
        shadowOf(activity).receiveResult(confirm, Activity.RESULT_OK, null);
    }

    @Test
    public void passcodeIsSetChangedAndReset() {
        // In every step of this test, the flag passed to the passcode getter or setter matches the
        // 'hide' extra: true for the two activities opened with it, false for the one opened
        // without it.
        PasscodeActivity create = open(PasscodeActivity.class, new Intent().putExtra("hide", true));
        View keypad = create.findViewById(R.id.passlock_layout);
        TestDevice.type(keypad, "1111");
        TestDevice.type(keypad, "2222");
        // After 1111, the differing confirmation 2222 leaves the activity open; the next 1111 is
        // checked against the first entry and completes creation, so the passcode is saved and
        // RESULT_OK is set.
        assertFalse("a confirmation that differs is refused", create.isFinishing());
        TestDevice.type(keypad, "1111");
        assertEquals("1111", AppSettings.get().getRecoveryPasscode(true));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // a picked photo becomes the avatar
        Uri photo = Uri.parse("content://media/photo");
        // An 8 by 8 PNG is registered as the content behind the photo URI, so the activity reads
        // real image bytes when the picker returns that URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        create.onProfileClick(create.findViewById(R.id.image_avatar));
        // Tapping the avatar starts a picker for result; answering it with the URI as data makes
        // the activity write the image to _avatar.png in the app's files directory.
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(new File(context.getFilesDir(), "_avatar.png").exists());

        // With verify_n_create the old passcode is asked first: 9999 is refused, 1111 matches the
        // one saved above, and 3333 is then entered, confirmed and saved in its place.
        PasscodeActivity change = open(PasscodeActivity.class, new Intent().putExtra("hide", true).putExtra("verify_n_create", true));
        keypad = change.findViewById(R.id.passlock_layout);
        TestDevice.type(keypad, "9999");
        TestDevice.type(keypad, "1111");
        TestDevice.type(keypad, "3333");
        TestDevice.type(keypad, "3333");
        assertEquals("3333", AppSettings.get().getRecoveryPasscode(true));

        PasscodeActivity forgot = open(PasscodeActivity.class, new Intent().putExtra("verify_n_create", true));
        // 4444 is stored under false so the reset replaces an existing passcode; 4444 is never
        // typed, and after the reset 5555 only has to be entered and confirmed.
        AppSettings.get().setRecoveryPasscode(false, "4444");
        reset(forgot);
        keypad = forgot.findViewById(R.id.passlock_layout);
        TestDevice.type(keypad, "5555");
        TestDevice.type(keypad, "5555");
        assertEquals("5555", AppSettings.get().getRecoveryPasscode(false));
    }

    @Test
    public void patternIsSetChangedAndReset() {
        PatternActivity create = open(PatternActivity.class, new Intent().putExtra("hide", true));
        // The same four-cell pattern drawn twice creates the lock; the stored value is checked
        // only for being non-empty.
        TestDevice.draw(create.findViewById(R.id.pattern_layout), 0, 1, 2, 5);
        TestDevice.draw(create.findViewById(R.id.pattern_layout), 0, 1, 2, 5);
        String first = AppSettings.get().getRecoveryPattern(true);
        assertFalse(first.isEmpty());
        assertTrue(create.isFinishing());

        PatternActivity change = open(PatternActivity.class, new Intent().putExtra("hide", true).putExtra("verify_n_create", true));
        // 6, 7, 8 does not match the saved pattern and is refused; 0, 1, 2, 5 then verifies the
        // old pattern, and 0, 4, 8 drawn twice replaces it, so the stored value changes.
        TestDevice.draw(change.findViewById(R.id.pattern_layout), 6, 7, 8);
        assertFalse("a wrong pattern is refused", change.isFinishing());
        TestDevice.draw(change.findViewById(R.id.pattern_layout), 0, 1, 2, 5);
        TestDevice.draw(change.findViewById(R.id.pattern_layout), 0, 4, 8);
        TestDevice.draw(change.findViewById(R.id.pattern_layout), 0, 4, 8);
        String second = AppSettings.get().getRecoveryPattern(true);
        assertNotEquals(first, second);

        PatternActivity forgot = open(PatternActivity.class, new Intent().putExtra("hide", true).putExtra("verify_n_create", true));
        // After the reset, 2, 4, 6 drawn twice replaces the pattern without the old one being
        // drawn, and the activity ends with RESULT_OK.
        reset(forgot);
        TestDevice.draw(forgot.findViewById(R.id.pattern_layout), 2, 4, 6);
        TestDevice.draw(forgot.findViewById(R.id.pattern_layout), 2, 4, 6);
        assertNotEquals(second, AppSettings.get().getRecoveryPattern(true));
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
    }
}
