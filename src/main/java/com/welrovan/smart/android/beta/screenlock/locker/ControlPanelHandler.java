/*
 * Drives a lock-screen control panel and resolves shortcut apps for it. init binds the panel's
 * toggles (rotation, auto brightness, Wi-Fi or torch, Bluetooth, ringer, brightness slider, flash
 * and boost buttons) to a TogglesHandler, system settings and the owner's FlashlightController,
 * and it must run before setTheme, reset or any toggle callback, because it sets mContext,
 * mToggleHandler, mBoosterView and the views those use. The static helpers read an "appfilter" XML
 * through getXml, match its item or calendar entries by tag, and keep only installed, exported
 * launcher activities that need no permission. From API 34 the torch is driven through a local
 * broadcast and a launcher start, and the last confirmed state is kept in a static flag.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.booster.BoosterViewLock;
import com.welrovan.smart.android.beta.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.beta.search.utils.FlashlightController;
import com.welrovan.smart.android.beta.search.utils.TogglesHandler;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.widget.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ControlPanelHandler {
    /**
     * Base name that getXml looks up, first as an xml resource and then as an asset with ".xml"
     * appended.
     */
    public static final String APPFILTER = "appfilter";
    /**
     * Static, so it is shared by every instance. On API 34 and later the torch checkbox ignores
     * its own checked value and asks for the opposite of this flag. setTorchState34 sets the flag
     * only when the app is already in the foreground, and clears it when that call fails.
     */
    private static boolean torchState34;
    private Context mContext;
    /**
     * Created in init. Every ringer, rotation, Wi-Fi and Bluetooth read or write goes through it,
     * so these paths fail with a NullPointerException if init has not run.
     */
    private TogglesHandler mToggleHandler;
    private ImageButton mCheckFlash, mCheckClock;
    private CheckBox mCheckRing;
    private SeekBar mSeekBarBrightness;
    private FlashlightController flashlightController;
    /**
     * Camera-permission hint. Each flash path that finds no usable flashlight shows it for 5000
     * ms.
     */
    private TextView permission;
    private BoosterViewLock mBoosterView;
    private ImageButton ibtnBoost;
    /**
     * Holds the booster_result child of the layout passed to init, not that layout itself.
     * showResult fades this child in and out.
     */
    private View boosterResultLayout;

    /**
     * The instance has no views or handler until init is called.
     */
    ControlPanelHandler() {
    }

    /**
     * Moves the ringer one step in the cycle normal → silent → vibrate → normal, starting from the
     * mode passed in, and sets the icon for the new mode. Only normal gets the selected tint. Any
     * unrecognised mode goes to normal but keeps the default sound-on icon with the deselected
     * tint. Example: passing RINGER_MODE_SILENT writes vibrate and shows the vibrate icon, tinted
     * as deselected.
     */
    private void setRingMode(int state) {
        try {
            int icon = R.drawable.cp_sound_on;
            int tint = StateCheckBox.colorDeselect;
            switch (state) {
                case AudioManager.RINGER_MODE_NORMAL:
                    state = AudioManager.RINGER_MODE_SILENT;
                    icon = R.drawable.cp_sound_off;
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    state = AudioManager.RINGER_MODE_VIBRATE;
                    icon = R.drawable.cp_vibrate;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    state = AudioManager.RINGER_MODE_NORMAL;
                    icon = R.drawable.cp_sound_on;
                    tint = StateCheckBox.colorSelect;
                    break;
                default:
                    state = AudioManager.RINGER_MODE_NORMAL;
                    break;
            }

            mToggleHandler.setSoundMode(state);
            Drawable img = ContextCompat.getDrawable(mContext, icon);
            if (img != null) {
                img.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            }
            mCheckRing.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            // One second later the icon is redrawn from the mode read back, so the button ends up
            // showing the mode that actually took effect rather than the one requested.
            mCheckRing.postDelayed(() -> initRingMode(mToggleHandler.getSoundMode()), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes only the booster view. Calling it before init fails because mBoosterView is still
     * null.
     */
    public void reset() {
        mBoosterView.update();
    }

    /**
     * Draws the ring button for the given mode without changing the mode. An unrecognised mode
     * shows the sound-off icon, deselected, and disables the button. Nothing in this method
     * enables the button again.
     */
    private void initRingMode(int state) {
        int icon = R.drawable.cp_sound_off;
        int tint = StateCheckBox.colorDeselect;

        switch (state) {
            case AudioManager.RINGER_MODE_SILENT:
                icon = R.drawable.cp_sound_off;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                icon = R.drawable.cp_vibrate;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                icon = R.drawable.cp_sound_on;
                tint = StateCheckBox.colorSelect;
                break;
            default:
                mCheckRing.setEnabled(false);
                break;
        }
        Drawable img = ContextCompat.getDrawable(mContext, icon);
        if (img != null) {
            img.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
        mCheckRing.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    }

    /**
     * Binds every control and must be called once before the other instance methods. The
     * brightness slider is handed to the owner through setBrightness, and the flashlight
     * controller is taken from the owner.
     */
    public void init(Context context, View controlPanel, View boosterResultLayout, final ScreenLock owner) {
        mContext = context;
        controlPanel.setVisibility(View.VISIBLE);
        // Only the booster_result child is looked up and kept. showResult later animates it.
        this.boosterResultLayout = boosterResultLayout.findViewById(R.id.booster_result);
        permission = controlPanel.findViewById(R.id.txt_camera_permission);
        mToggleHandler = new TogglesHandler(mContext);
        CheckBox checkWifi = controlPanel.findViewById(R.id.check_control_wifi);
        mCheckFlash = controlPanel.findViewById(R.id.btn_control_torch);
        mCheckClock = controlPanel.findViewById(R.id.btn_control_clock);
        CheckBox checkRotate = controlPanel.findViewById(R.id.check_control_rotate);
        CheckBox checkAutoBrightness = controlPanel.findViewById(R.id.check_control_auto_bright);
        CheckBox checkBluetooth = controlPanel.findViewById(R.id.check_control_bluetooth);
        CheckBox checkTorch = controlPanel.findViewById(R.id.check_control_torch);
        mCheckRing = controlPanel.findViewById(R.id.check_control_ring);
        mSeekBarBrightness = controlPanel.findViewById(R.id.control_seek_brightness);
        // The slider thumb is tinted with the selected colour and set back on the slider. The icon
        // beside the slider gets the same tint.
        Drawable img = mSeekBarBrightness.getThumb();
        if (img != null)
            img.setColorFilter(StateCheckBox.colorSelect, PorterDuff.Mode.SRC_ATOP);
        mSeekBarBrightness.setThumb(img);
        ImageView seekBg = controlPanel.findViewById(R.id.control_seek_icon);
        seekBg.setColorFilter(StateCheckBox.colorSelect, PorterDuff.Mode.SRC_ATOP);

        ibtnBoost = controlPanel.findViewById(R.id.btn_control_cleaner);
        mBoosterView = controlPanel.findViewById(R.id.booster_control_cleaner);
        // The booster view starts hidden, so the boost button is what shows until a boost starts.
        mBoosterView.setTextDisable();
        mBoosterView.setVisibility(View.INVISIBLE);
        // Auto brightness is read once here. That value sets the checkbox and also decides whether
        // the slider starts enabled.
        boolean isAutoB = isAutoBrightness(mContext);
        // The box is checked before its listener is attached at the end of init, so this initial
        // state is not written back to the settings.
        checkAutoBrightness.setChecked(isAutoB);
        // On API 30 and later the Bluetooth toggle is hidden and gets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkBluetooth.setVisibility(View.GONE);
        } else {
            // Here the listener is attached before setChecked. If Bluetooth is on,
            // setChecked(true) changes the box, so the listener calls setBluetoothState(true) with
            // the state Bluetooth already has.
            checkBluetooth.setOnCheckedChangeListener(mChangeListener);
            checkBluetooth.setChecked(mToggleHandler.getBluetoothState());
        }
        // From API 29 the torch checkbox and clock button replace the flash button and the Wi-Fi
        // toggle. Below API 29 the torch checkbox is hidden and Wi-Fi shows its current state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkTorch.setVisibility(View.VISIBLE);
            mCheckClock.setVisibility(View.VISIBLE);
            mCheckFlash.setVisibility(View.GONE);
            checkWifi.setVisibility(View.GONE);
            checkTorch.setOnCheckedChangeListener(mChangeListener);
            controlPanel.findViewById(R.id.space_wifi).setVisibility(View.GONE);
        } else {
            checkTorch.setVisibility(View.GONE);
            // The box is checked before the listener is attached, so the current Wi-Fi state is
            // not written back.
            checkWifi.setChecked(mToggleHandler.getWifiState());
            checkWifi.setOnCheckedChangeListener(mChangeListener);
        }
        // Rotation is also checked before its listener is added, so the current state is not
        // written back.
        checkRotate.setChecked(mToggleHandler.getAutorotationState());

        // The flash button is always enabled. It handles a missing or unavailable flashlight
        // itself by showing the permission hint.
        mCheckFlash.setEnabled(true);
        checkRotate.setOnCheckedChangeListener(mChangeListener);
        checkAutoBrightness.setOnCheckedChangeListener(mChangeListener);
        // The icon is drawn for the current mode before the listener exists, so drawing it does
        // not cycle the ringer.
        initRingMode(mToggleHandler.getSoundMode());
        // The checked value is ignored. Each click moves the ringer one step on from the current
        // mode.
        mCheckRing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setRingMode(mToggleHandler.getSoundMode());
        });
        mSeekBarBrightness.setEnabled(!isAutoB);
        // The 0–255 range matches the SCREEN_BRIGHTNESS value that getBrightness reads, which is
        // 255 when the setting is missing.
        mSeekBarBrightness.setMax(255);
        mSeekBarBrightness.setProgress(getBrightness(mContext));
        mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the window brightness changes (isDone is false). The system
                // setting is written once, on release. Changes made in code (fromUser is false)
                // are ignored.
                if (fromUser)
                    setBrightness(mContext, seekBar.getProgress(), false, owner);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBrightness(mContext, seekBar.getProgress(), true, owner);
            }
        });

        // The controller may be null. Both flash paths check for null before using it.
        flashlightController = owner.getFlashLightController();
        // Turns the flashlight to the opposite of its current state. When the controller is null
        // or reports no flashlight, the permission hint is shown instead.
        mCheckFlash.setOnClickListener(v -> {
            if (flashlightController != null && flashlightController.isFlashlightAvailable()) {
                if (flashlightController.getFlashlightStateOn()) {
                    flashlightController.toggleFlashlight(false);
                } else {
                    flashlightController.toggleFlashlight(true);
                }
            } else {
                permission.setText(com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_camera_lock);
                permission.setVisibility(View.VISIBLE);
                permission.postDelayed(() -> permission.setVisibility(View.GONE), 5000);
            }
        });
        ibtnBoost.setOnClickListener(v -> {
            // boost is passed a callback that runs with the result text when the boost finishes.
            // The callback hides the booster view, restores the button and shows the text. Only
            // when boost reports that it started are the button and the booster view swapped.
            boolean isBoosted = mBoosterView.boost(text -> {
                mBoosterView.setVisibility(View.INVISIBLE);
                ibtnBoost.setVisibility(View.VISIBLE);
                showResult(text);
            });
            if (isBoosted) {
                ibtnBoost.setVisibility(View.INVISIBLE);
                mBoosterView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Applies theme graphics. The "seekbar" drawable is loaded on the I/O thread and set on the
     * main thread, and it is skipped when it is null. Three buttons get themed oval backgrounds.
     * The final ring redraw needs mToggleHandler and mContext, so init must have run first.
     */
    public void setTheme(View cp, final LockInterface mLockTheme) {
        // The slider is looked up again from cp, so the progress drawable set later goes to the
        // slider inside cp.
        mSeekBarBrightness = cp.findViewById(R.id.control_seek_brightness);
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final Drawable img = mLockTheme.loadDrawable("seekbar");
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (img != null) {
                    mSeekBarBrightness.setProgressDrawable(img);
                }
            });
        });
        // getShapeDrawable builds new drawables on each call, so every button gets its own
        // state-list instance.
        cp.findViewById(R.id.btn_control_calc).setBackground(getShapeDrawable(mLockTheme));
        // The clock button gets the background on API 29 and later, the torch button below that,
        // matching the button init shows.
        cp.findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.id.btn_control_clock : R.id.btn_control_torch)
                .setBackground(getShapeDrawable(mLockTheme));
        cp.findViewById(R.id.fr_control_boost).setBackground(getShapeDrawable(mLockTheme));
        initRingMode(mToggleHandler.getSoundMode());
    }

    /**
     * Builds a two-state oval background from two theme colours, with the given defaults when the
     * theme has no colour. A selected view uses the "press" colour and any other view uses the
     * "normal" colour. The order of addState matters: StateListDrawable uses the first entry that
     * matches, and the empty state set matches every view, so it must be added last.
     */
    public static Drawable getShapeDrawable(LockInterface mLockTheme) {
        int bgStart = mLockTheme.getColor("bg_control_cirle_normal", 0xFF0A45A8);
        int bgEnd = mLockTheme.getColor("bg_control_cirle_press", 0xB10A45A8);

        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(bgStart);

        ShapeDrawable sdS = new ShapeDrawable(new OvalShape());
        sdS.getPaint().setColor(bgEnd);

        LayerDrawable layerDrawable_Normal = new LayerDrawable(new Drawable[]{sd});
        LayerDrawable layerDrawable_Press = new LayerDrawable(new Drawable[]{sdS});

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, layerDrawable_Press);
        states.addState(new int[]{}, layerDrawable_Normal);

        return states;
    }

    /**
     * Wraps the first usable "app_calculator" component from the appfilter in a PendingIntent, or
     * returns null when none resolves.
     */
    public static PendingIntent getCalcApp(Context context) {
        Intent calculator = getIntentByTag(context, "app_calculator");
        if (calculator != null) {
            // Both this and getClock use request code 2. Distinct target components keep their
            // PendingIntents apart. On API 31 and later a mutability flag must be given.
            return PendingIntent.getActivity(context,
                    2, calculator,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }

    /**
     * Works like getCalcApp for the "app_clock" tag. Returns null when no listed clock app
     * resolves.
     */
    public static PendingIntent getClock(Context context) {
        Intent clock = getIntentByTag(context, "app_clock");
        if (clock != null) {
            return PendingIntent.getActivity(context,
                    2, clock,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }

    /**
     * The text is always updated. If the layout is already visible, the running animation is left
     * alone and only the text changes. Otherwise the layout fades in over 1 s, holds for the 3 s
     * start delay of the fade-out, fades out over 1 s and is then set to GONE, about 5 s in all.
     */
    private void showResult(String text) {
        final TextView tvBoostText = boosterResultLayout.findViewById(R.id.boost_result);
        tvBoostText.setText(text);
        if (boosterResultLayout.getVisibility() == View.VISIBLE)
            return;

        // The layout is made visible before the set starts. Alpha begins at 0 because that is
        // fadeIn's start value.
        boosterResultLayout.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 0f, 1f);
        fadeIn.setDuration(1000);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1f, 0f);
        fadeOut.setDuration(1000);
        fadeOut.setStartDelay(3000);
        fadeOut.setInterpolator(new DecelerateInterpolator());

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Setting GONE at the end also makes the visibility check above false again, so
                // the next result starts a new animation.
                boosterResultLayout.setVisibility(View.GONE);
            }
        });
        animatorSet.playSequentially(fadeIn, fadeOut);

        animatorSet.start();
    }


    /**
     * One listener is shared by the checkbox toggles and dispatches on the view id. Rotation,
     * Wi-Fi and Bluetooth are passed straight to TogglesHandler. Auto brightness also disables the
     * slider while it is on.
     */
    private final CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int id = compoundButton.getId();
            if (id == R.id.check_control_rotate) {
                mToggleHandler.setAutorotationState(isChecked);
            } else if (id == R.id.check_control_auto_bright) {
                mSeekBarBrightness.setEnabled(!isChecked);
                setAutoBrightness(mContext, isChecked);
            } else if (id == R.id.check_control_wifi) {
                mToggleHandler.setWifiState(isChecked);
            } else if (id == R.id.check_control_torch) {
                // On API 34 and later the checked value is not used, and the opposite of the
                // static torchState34 is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    setTorchState34(mContext, !torchState34);
                    return;
                }
                if (flashlightController != null && flashlightController.isFlashlightAvailable()) {
                    // The flashlight is toggled only when the box and the flashlight disagree. A
                    // box change that already matches the flashlight does nothing.
                    if (isChecked != flashlightController.getFlashlightStateOn()) {
                        flashlightController.toggleFlashlight(isChecked);
                    }
                } else {
                    // Unchecking the box runs this listener again at once with isChecked false.
                    // That call reaches this same branch and shows the hint again, and its
                    // setChecked(false) changes nothing, so no further callback follows.
                    compoundButton.setChecked(false);
                    permission.setText(com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_camera_lock);
                    permission.setVisibility(View.VISIBLE);
                    permission.postDelayed(() -> permission.setVisibility(View.GONE), 5000);
                }
            } else if (id == R.id.check_control_bluetooth) {
                mToggleHandler.setBluetoothState(isChecked);
            }
        }
    };

    /**
     * Returns the raw SCREEN_BRIGHTNESS value that the 0–255 slider uses. A missing setting gives
     * 255, full brightness.
     */
    public static int getBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 255;
        }
    }

    /**
     * True only when the mode equals automatic. A missing setting counts as manual.
     */
    public static boolean isAutoBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writing Settings.System needs the write-settings permission. A failure such as
     * SecurityException is only logged, so the checkbox and the slider state can then differ from
     * the real setting.
     */
    public static void setAutoBrightness(Context context, boolean on) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, on ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The setting is written only when isDone is true, and write failures are dropped silently.
     * For a ScreenLockImpl owner the lock window's own brightness is set on every call to
     * value/255, so the window still changes even if the setting write fails. Other owners get
     * only the setting write.
     */
    private void setBrightness(Context context, int value, boolean isDone, ScreenLock owner) {
        if (isDone) {
            try {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
            } catch (Exception e) {
            }
        }
        if (owner instanceof ScreenLockImpl) {
            ScreenLockImpl screenLock = (ScreenLockImpl) owner;
            WindowManager.LayoutParams params = screenLock.getWindowLayoutParams();
            if (params != null) {
                // The cast comes before the division. Integer division would give 0 for every
                // value below 255. Example: 128 gives about 0.502.
                params.screenBrightness = (float) value / 255;
                screenLock.updateLayoutParam(params);
            }
        }
    }

    /**
     * Works in two passes. The first collects the component of each "calendar" entry whose prefix
     * is "system_calendar_". The second keeps each component whose package is installed with its
     * code file present and which resolves as an exported launcher activity with no required
     * permission. Returns an empty list, never null.
     */
    public static List<ComponentName> getCalendarApps(Context context) {
        final List<ComponentName> mActivityList = new ArrayList<>();
        PackageManager mPackageManager = context.getPackageManager();
        XmlPullParser parser = getXml(mPackageManager, context.getPackageName(), APPFILTER);
        List<String> mCalendarActivity = new ArrayList<>();
        try {
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("calendar")) {
                    try {
                        String component = parser.getAttributeValue(null, "component");
                        String prefix = parser.getAttributeValue(null, "prefix");
                        if (prefix != null && prefix.equals("system_calendar_") && component != null) {
                            mCalendarActivity.add(component);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // An empty or unreadable appfilter returns the empty list without querying the package
        // manager.
        if (mCalendarActivity.isEmpty()) return mActivityList;
        try {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (String tag : mCalendarActivity) {
                // A component is parsed as "{pkg/activity}". Example:
                // "ComponentInfo{com.example/com.example.Main}" gives pkg "com.example" and
                // activity "com.example.Main". Without "{", indexOf gives -1 and +1 gives 0, so
                // the whole first part is kept. The parse runs outside the per-entry try, so an
                // entry without "/" or "}" ends the loop through the outer catch, and the list
                // built so far is returned.
                String[] out = tag.split("/");
                String pkg = out[0].substring(out[0].indexOf("{") + 1);
                String activity = out[1].substring(0, out[1].indexOf("}"));
                try {
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        String sourceDir = info.sourceDir;
                        File file = new File(sourceDir);
                        // A package that is not installed, or whose source file no longer exists,
                        // is skipped.
                        if (!file.exists()) continue;
                    } catch (PackageManager.NameNotFoundException ignored) {
                        continue;
                    }
                    final ComponentName tagName = new ComponentName(pkg, activity);
                    mainIntent.setComponent(tagName);
                    final ResolveInfo targetInfo = pm.resolveActivity(mainIntent, mainIntent.getFlags());
                    // Only exported activities are kept, and only those with no permission
                    // attribute.
                    if (targetInfo != null && targetInfo.activityInfo != null && targetInfo.activityInfo.exported) {
                        final String permission = targetInfo.activityInfo.permission;
                        if (permission == null || permission.isEmpty()) {
                            mActivityList.add(tagName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return mActivityList;
    }

    /**
     * Uses the same parse and checks as getCalendarApps but returns the first entry that passes.
     * Returns null when the appfilter lists no calendar entry, when none passes, or when a parse
     * error ends the loop.
     */
    public static Intent getCalendarApp(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        XmlPullParser parser = getXml(mPackageManager, context.getPackageName(), APPFILTER);
        List<String> mCalendarActivity = new ArrayList<>();
        try {
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("calendar")) {
                    try {
                        String component = parser.getAttributeValue(null, "component");
                        String prefix = parser.getAttributeValue(null, "prefix");
                        if (prefix != null && prefix.equals("system_calendar_") && component != null) {
                            mCalendarActivity.add(component);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        if (mCalendarActivity.size() == 0) return null;
        try {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (String tag : mCalendarActivity) {
                String[] out = tag.split("/");
                String pkg = out[0].substring(out[0].indexOf("{") + 1);
                String activity = out[1].substring(0, out[1].indexOf("}"));
                try {
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        String sourceDir = info.sourceDir;
                        File file = new File(sourceDir);
                        if (!file.exists()) continue;
                    } catch (PackageManager.NameNotFoundException ignored) {
                        continue;
                    }
                    // mainIntent is reused for every entry, so the intent returned carries the
                    // component of the entry that passed.
                    mainIntent.setComponent(new ComponentName(pkg, activity));
                    final ResolveInfo targetInfo = pm.resolveActivity(mainIntent, mainIntent.getFlags());
                    if (targetInfo != null && targetInfo.activityInfo != null && targetInfo.activityInfo.exported) {
                        final String permission = targetInfo.activityInfo.permission;
                        if (permission == null || permission.isEmpty()) {
                            return mainIntent;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * With no selector, the first listed component for the tag that passes the checks is returned.
     */
    public static Intent getIntentByTag(Context context, String drawable) {
        return getIntentByTag(context, drawable, null);
    }

    /**
     * Groups item components by drawable tag. Duplicates within a tag are kept, and the order
     * follows the file. The text between "{" and "}" goes to unflattenFromString. A missing "}"
     * makes substring throw, so that item is skipped.
     */
    public static Map<String, List<ComponentName>> getAppFilterMaps(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        XmlPullParser parser = getXml(mPackageManager, context.getPackageName(), APPFILTER);
        Map<String, List<ComponentName>> maps = new HashMap<>();
        try {
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("item")) {
                    try {
                        String component = parser.getAttributeValue(null, "component");
                        String mDrawable = parser.getAttributeValue(null, "drawable");
                        if (mDrawable != null && component != null) {
                            List<ComponentName> maptag = new ArrayList<>();
                            // For an existing tag its list is extended. The put afterwards stores
                            // that same list again.
                            if (maps.containsKey(mDrawable)) {
                                maptag = maps.get(mDrawable);
                                if (maptag == null)
                                    maptag = new ArrayList<>();
                            }
                            maptag.add(ComponentName.unflattenFromString(component.substring(component.indexOf("{") + 1, component.indexOf("}"))));
                            maps.put(mDrawable, maptag);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // On a parse error the entries read so far are returned, never null.
            return maps;
        }
        return maps;
    }

    /**
     * Maps in the opposite direction to getAppFilterMaps: each component maps to its drawable tag.
     * A component listed under several tags keeps the last tag read. The parse here runs inside
     * the per-item try, so a malformed entry is skipped on its own.
     */
    public static Map<ComponentName, String> getAppFilterCompMap(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        XmlPullParser parser = getXml(mPackageManager, context.getPackageName(), APPFILTER);
        Map<ComponentName, String> maps = new HashMap<>();
        try {
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("item")) {
                    try {
                        String component = parser.getAttributeValue(null, "component");
                        String mDrawable = parser.getAttributeValue(null, "drawable");
                        if (mDrawable != null && component != null) {
                            String[] out = component.split("/");
                            String pkg = out[0].substring(out[0].indexOf("{") + 1);
                            String activity = out[1].substring(0, out[1].indexOf("}"));
                            maps.put(new ComponentName(pkg, activity), mDrawable);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return maps;
        }
        return maps;
    }

    /**
     * Collects, in file order, the components of item entries whose drawable equals the tag, and
     * filters them like the calendar search. With no selector, the first component that passes is
     * returned. With a selector (an intent URI), a passing component that is among the selector's
     * matches is returned at once. Otherwise a copy of the last passing component is kept and
     * returned at the end.
     */
    public static Intent getIntentByTag(Context context, String drawable, String selector) {
        PackageManager mPackageManager = context.getPackageManager();
        XmlPullParser parser = getXml(mPackageManager, context.getPackageName(), APPFILTER);
        List<String> candidates = new ArrayList<>();
        try {
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("item")) {
                    try {
                        String component = parser.getAttributeValue(null, "component");
                        String mDrawable = parser.getAttributeValue(null, "drawable");
                        if (mDrawable != null && mDrawable.equals(drawable) && component != null) {
                            candidates.add(component);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        if (candidates.isEmpty()) return null;

        List<ResolveInfo> selectorList = new ArrayList<>();
        if (selector != null) {
            try {
                // An unparseable selector or a failed query leaves the list empty, and the method
                // then behaves as if no selector were given.
                selectorList = context.getPackageManager().queryIntentActivities(Intent.parseUri(selector, 0),
                        PackageManager.MATCH_DEFAULT_ONLY);
            } catch (Exception ex) {
            }
        }
        try {
            Intent fallback = null;
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            for (String tag : candidates) {
                // This parse is outside the per-entry try. An entry without "/" or "}" reaches the
                // outer catch and returns null, dropping any fallback found so far.
                String[] out = tag.split("/");
                String pkg = out[0].substring(out[0].indexOf("{") + 1);
                String activity = out[1].substring(0, out[1].indexOf("}"));
                try {
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        String sourceDir = info.sourceDir;
                        File file = new File(sourceDir);
                        if (!file.exists()) continue;
                    } catch (PackageManager.NameNotFoundException ignored) {
                        continue;
                    }
                    mainIntent.setComponent(new ComponentName(pkg, activity));
                    final ResolveInfo targetInfo = pm.resolveActivity(mainIntent, mainIntent.getFlags());
                    if (targetInfo == null || targetInfo.activityInfo == null || !targetInfo.activityInfo.exported)
                        continue;
                    final String permission = targetInfo.activityInfo.permission;
                    if (permission != null && !permission.isEmpty()) continue;
                    // With no selector matches to compare against, the first component that passes
                    // wins.
                    if (selectorList.isEmpty()) return mainIntent;
                    try {
                        if (!wouldLaunchResolverActivity(targetInfo, selectorList)) {
                            return mainIntent;
                        }
                        // Copy, since mainIntent is reused for the next candidates
                        fallback = new Intent(mainIntent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        fallback = new Intent(mainIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Null when no candidate passes the checks.
            return fallback;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true only when a running process named like this package has foreground importance,
     * and then nothing is started. Otherwise it starts the launcher activity with the flash-light
     * action and the requested state as extras, and returns false. Any failure is logged and also
     * returns false.
     */
    static boolean checkAndStartLauncher(Context context, boolean state) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : processes) {
                if (Objects.equals(app.processName, context.getPackageName()) &&
                        app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
            // not an activity.
            context.startActivity(new Intent()
                    .setComponent(new ComponentName(context, "com.welrovan.smart.android.beta.Launcher"))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("action", "com.welrovan.smart.android.action.FLASH_LIGHT")
                    .putExtra("state", state).setPackage(context.getPackageName())
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing below API 34 or when the context is null. Otherwise it sends the requested
     * state as a broadcast inside the process. The flag is updated only when the app is already in
     * the foreground. When it is not, the launcher is started with the same request and the flag
     * keeps its old value. Any exception clears the flag.
     */
    public static void setTorchState34(Context context, Boolean state) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || context == null) return;
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.welrovan.smart.android.action.FLASH_LIGHT")
                            .putExtra("state", state)
                            .setPackage(context.getPackageName()));
            if (checkAndStartLauncher(context, state)) {
                torchState34 = state;
            }
        } catch (Exception ignored) {
            torchState34 = false;
        }
    }

    /**
     * Returns false when some entry has the same activity class name and package as resolved, and
     * true otherwise, including when the list is empty.
     */
    private static boolean wouldLaunchResolverActivity(ResolveInfo resolved, List<ResolveInfo> intentActivities) {
        // A chooser is only avoided when the resolved activity is among the selector's matches.
        for (int i = 0; i < intentActivities.size(); i++) {
            ResolveInfo resolveInfo = intentActivities.get(i);
            if (resolveInfo.activityInfo.name.equals(resolved.activityInfo.name)
                    && resolveInfo.activityInfo.packageName.equals(resolved.activityInfo.packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the named xml resource in the package's own resources. An id of 0 means it was not
     * found, and the asset "<name>.xml" is then parsed as UTF-8 instead. Returns null when the
     * package is unknown, the asset is missing or no parser can be made. Every caller here treats
     * null as an empty document.
     */
    private static XmlPullParser getXml(PackageManager packageManager, String packageName, String xmlOverlayName) {
        try {
            Resources resourcesForApplication = packageManager.getResourcesForApplication(packageName);
            int identifier = resourcesForApplication.getIdentifier(xmlOverlayName, "xml", packageName);
            if (identifier != 0) {
                return packageManager.getXml(packageName, identifier, null);
            }
            XmlPullParser xmlResourceParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlResourceParser.setInput(resourcesForApplication.getAssets().open(xmlOverlayName + ".xml"), Xml.Encoding.UTF_8.toString());
            return xmlResourceParser;
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            return null;
        }
    }

}
