/*
 * Edits the lock screen's options, or through subclasses the app-lock ones, with checkboxes and
 * radio buttons that share one listener. bind copies LockSetting into the widgets and marks that
 * it is doing so, so filling them is not taken as input. Each change writes the matching
 * LockSetting value and binds again. Choosing a passcode or pattern only starts PasscodeActivity
 * or PatternActivity; the mode is stored in onActivityResult.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.widget.R;

/**
 * The lock screen's options: on or off, no lock, a passcode or a pattern (set up, or checked,
 * in PasscodeActivity or PatternActivity before the mode is kept), and how the lock behaves.
 * Subclasses show the same options for the app-lock profile.
 */
public class LockSettingFragment extends BaseSettingFragment implements CompoundButton.OnCheckedChangeListener,
        PermissionUtils.IOnPermissionActivity {

    /**
     * Request codes tell onActivityResult which mode to store: 20 stores mode 1 (passcode), 21
     * stores mode 2 (pattern).
     */
    private static final int REQUEST_PASSCODE = 20;
    private static final int REQUEST_PATTERN = 21;
    /**
     * This order must match the values array in bind entry for entry; adding a widget means adding
     * to both.
     */
    private static final int[] CHECKS = {R.id.cb_lock_enable, R.id.rb_lock_none, R.id.rb_lock_passcode,
            R.id.rb_lock_pattern, R.id.cb_lock_vibration, R.id.cb_lock_random, R.id.cb_lock_pattern_hidden,
            R.id.cb_lock_fingerprint, R.id.cb_lock_notification};

    /**
     * True while bind sets widgets, so onCheckedChanged ignores those changes made by code.
     */
    private boolean binding;

    /** False for the lock screen, true for the app lock and the hidden apps. */
    protected boolean forHidden() {
        return false;
    }

    protected boolean isLockEnabled() {
        return LockSetting.get().isLockScreenEnable();
    }

    /** The lock screen draws over other apps; without that permission its settings open first. */
    protected void setLockEnabled(boolean enabled) {
        // The enable flag is stored even while the overlay permission is missing;
        // onActivityResultHandle later sets it to whatever the permission allows.
        if (enabled && !PermissionUtils.canDrawLock(requireContext())) {
            PermissionUtils.startOverdraw(requireActivity());
        }
        LockSetting.get().setLockScreenEnable(enabled);
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_title_lockscreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_settings, container, false);
        ((TextView) view.findViewById(R.id.cb_lock_enable)).setText(forHidden() ? R.string.lock_enable_applock : R.string.lock_enable_screen);
        // Fingerprint and the locked-apps row appear only in the hidden variants, and the
        // notification option only for the lock screen.
        view.findViewById(R.id.cb_lock_fingerprint).setVisibility(forHidden() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_locked_apps).setVisibility(forHidden() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.cb_lock_notification).setVisibility(forHidden() ? View.GONE : View.VISIBLE);
        for (int id : CHECKS) {
            ((CompoundButton) view.findViewById(id)).setOnCheckedChangeListener(this);
        }
        view.findViewById(R.id.lin_change_lock).setOnClickListener(v -> changeLock());
        view.findViewById(R.id.lin_locked_apps).setOnClickListener(v -> ((SettingsFragment) getParentFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG_SETTINGS)).showFragment(LockedAppsFragment.getInstance(), SettingsFragment.TAG_LOCKED_APPS));
        bind(view);
        return view;
    }

    /** Shows the stored values without acting on them. */
    private void bind(View view) {
        LockSetting lock = LockSetting.get();
        // Modes are 0 for none, 1 for passcode and 2 for pattern, in the order of the three radio
        // buttons.
        int mode = lock.getLockMode(forHidden());
        boolean[] values = {isLockEnabled(), mode == 0, mode == 1, mode == 2, lock.isVibrationEnabled(forHidden()),
                lock.isRandomKeyboardEnabled(forHidden()), lock.isPatternHidden(forHidden()),
                lock.isFingerprintEnabled(), lock.isNotificationEnabled()};
        // setChecked fires onCheckedChanged; without the flag, binding would act on the stored
        // values again, for example by starting a passcode setup.
        binding = true;
        for (int i = 0; i < CHECKS.length; i++) {
            ((CompoundButton) view.findViewById(CHECKS[i])).setChecked(values[i]);
        }
        binding = false;
        // The change-lock row is shown only when a passcode or pattern is in place (mode 1 or 2).
        view.findViewById(R.id.lin_change_lock).setVisibility(mode > 0 ? View.VISIBLE : View.GONE);
    }

    private void refresh() {
        if (getView() != null) bind(getView());
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (binding) return;
        LockSetting lock = LockSetting.get();
        int id = button.getId();
        if (id == R.id.cb_lock_enable) {
            setLockEnabled(checked);
        } else if (id == R.id.rb_lock_none && checked) {
            // Radio buttons also fire when they are unchecked, so only the newly checked one acts;
            // none is stored at once because it needs no setup.
            lock.setLockMode(0, forHidden());
        } else if (id == R.id.rb_lock_passcode && checked) {
            startActivityForResult(PasscodeActivity.getIntent(requireActivity(), forHidden()), REQUEST_PASSCODE);
        } else if (id == R.id.rb_lock_pattern && checked) {
            startActivityForResult(PatternActivity.getIntent(requireActivity(), forHidden()), REQUEST_PATTERN);
        } else if (id == R.id.cb_lock_vibration) {
            lock.setVibrationEnabled(forHidden(), checked);
        } else if (id == R.id.cb_lock_random) {
            lock.setRandomKeyboardEnabled(checked, forHidden());
        } else if (id == R.id.cb_lock_pattern_hidden) {
            lock.setPatternHidden(checked, forHidden());
        } else if (id == R.id.cb_lock_fingerprint) {
            lock.setFingerprintEnabled(checked);
        } else if (id == R.id.cb_lock_notification) {
            lock.setNotificationEnabled(checked);
            // The flag is stored first, and the dialog only helps grant notification access; the
            // box stays ticked even if access is not given.
            if (checked && !PermissionUtils.hasNotification(requireContext())) {
                PermissionUtils.showNotificationDialog(requireActivity());
            }
        }
        // a passcode or pattern counts only once its screen reports success
        refresh();
    }

    /** Asks for the current passcode or pattern, then for a new one. */
    private void changeLock() {
        // Any mode other than 1 is treated as a pattern; the row is hidden for mode 0, so this
        // runs only for mode 1 or 2.
        boolean passcode = LockSetting.get().getLockMode(forHidden()) == 1;
        Intent intent = passcode ? PasscodeActivity.getIntent(requireActivity(), forHidden())
                : PatternActivity.getIntent(requireActivity(), forHidden());
        // The extra asks the screen to check the current secret before taking a new one; on
        // success the same mode is stored again.
        startActivityForResult(intent.putExtra("verify_n_create", true), passcode ? REQUEST_PASSCODE : REQUEST_PATTERN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled setups leave the mode as it was, and refresh then puts
        // the radio buttons back on the stored mode.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_PASSCODE || requestCode == REQUEST_PATTERN)) {
            LockSetting.get().setLockMode(requestCode == REQUEST_PASSCODE ? 1 : 2, forHidden());
        }
        refresh();
    }

    /** Results of the permission screens this one opens through the activity. */
    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        if (requestCode == PermissionUtils.REQUEST_OVERDRAW) {
            // Stores the enable flag as the permission now stands: if the user came back without
            // granting it, the lock is stored as off.
            setLockEnabled(PermissionUtils.canDrawLock(requireContext()));
        }
        refresh();
        // Returns true only for the overlay and notification-access codes.
        return requestCode == PermissionUtils.REQUEST_OVERDRAW || requestCode == PermissionUtils.REQUEST_NOTIFICATION_ACCESS;
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        refresh();
        return false;
    }
}
