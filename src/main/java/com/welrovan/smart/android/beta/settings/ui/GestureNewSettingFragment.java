/*
 * Settings screen for gesture actions: two checkboxes for one- and two-finger swipe down are saved
 * through LeanSettings, and two rows (double tap and home) get their action from a single-choice
 * dialog and store it in AppSettings. The lock action needs extra access, so its label in the
 * shortcuts array is swapped for a permission-needed text, and picking it routes to showDMAlert
 * instead of saving. That path remembers the row in mPendingLayout, and onActivityResult or the
 * accessibility observer's updateLock later writes lock to it once access is granted. lockRow lets
 * turning off the device-admin switch reset whichever row holds lock.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.AccessibilityUtils;
import com.welrovan.smart.android.beta.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.wizard.CustomToast;
import com.welrovan.smart.androidx.utils.LeanSettings;
import com.welrovan.smart.androidx.utils.SettingsObserver;

/**
 * Implements OnClickListener itself so all four rows share one onClick that dispatches on view id.
 */
@SuppressWarnings("ConstantConditions")
public class GestureNewSettingFragment extends BaseSettingFragment implements View.OnClickListener {
    /**
     * Secure settings key passed to the observer's register call, so its onSettingChanged can run
     * updateLock when the enabled accessibility services change.
     */
    public static final String ACCESSIBILITY_KEY = "enabled_accessibility_services";
    /**
     * lockRow is the action row currently holding the lock action; mPendingLayout is the row
     * waiting for lock until access is granted, or null when none is waiting.
     */
    private LinearLayout lockRow, mPendingLayout;
    /**
     * Labels indexed by action value, so a stored action doubles as an index here and in the
     * dialog; only the ACTION_LOCK slot is rewritten, depending on access.
     */
    private String[] shortcuts;
    private CheckBox mCbOneFinger, mCbTwoFinger;
    /**
     * Device-admin switch row and its divider: hidden on P and later, and below P whenever device
     * admin is not enabled.
     */
    private View deviceAdmin, dividerDeviceAdmin;
    /**
     * Created at most once per fragment instance, only on P and later while accessibility access
     * is missing; null otherwise.
     */
    private AccessibilityServiceObserver accessibilityServiceObserver;

    @Override
    public int getTitleRes() {
        return R.string.gestures_and_actions;
    }

    /**
     * Returns a fresh fragment with no arguments; all state is read from settings in
     * onViewCreated.
     */
    public static GestureNewSettingFragment getInstance() {
        return new GestureNewSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.welrovan.smart.android.beta.R.layout.fragment_gesture_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before the activity check, so the array is set once the view exists; later steps
        // edit only the ACTION_LOCK slot.
        shortcuts = getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.action_gestures_v21);
        final Activity activity = getActivity();
        if (activity == null) return;
        deviceAdmin = view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_dm);
        dividerDeviceAdmin = view.findViewById(com.welrovan.smart.android.beta.R.id.divider_gesture_dm);
        // Below P, lock relies on device admin: without it the admin switch row is hidden and the
        // lock entry reads as needing permission.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                && !LauncherAction.isDeviceAdminEnabledOnly(activity)) {
            deviceAdmin.setVisibility(View.GONE);
            dividerDeviceAdmin.setVisibility(View.GONE);
            shortcuts[LauncherAction.ACTION_LOCK] = activity.getString(R.string.gesture_action_lock_perm);
        }
        // On P and later the admin row is never shown; lock depends on the accessibility service
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            deviceAdmin.setVisibility(View.GONE);
            dividerDeviceAdmin.setVisibility(View.GONE);
            if(!AccessibilityUtils.Companion.isAccessibilityServiceEnabled(activity)) {
                shortcuts[LauncherAction.ACTION_LOCK] = activity.getString(R.string.gesture_action_lock_perm);
                // Registered only when access is still missing, so onDestroy unregisters only in
                // that case; a view made again keeps the one observer.
                if (accessibilityServiceObserver == null) {
                    accessibilityServiceObserver = new AccessibilityServiceObserver(this);
                    accessibilityServiceObserver.register(ACCESSIBILITY_KEY);
                }
            }
        }

        mCbOneFinger = view.findViewById(com.welrovan.smart.android.beta.R.id.cb_gesture_one_finger_down);
        mCbTwoFinger = view.findViewById(com.welrovan.smart.android.beta.R.id.cb_gesture_two_finger_down);
        view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_one_finger_down).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_two_finger_down).setOnClickListener(this);

        initView(view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock), activity);
        initView(view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_home_action), activity);

        // Checkboxes are set before their listeners are attached, so the initial setChecked does
        // not write the same value back to LeanSettings.
        mCbOneFinger.setChecked(LeanSettings.isOneFingerDownEnabled());
        mCbTwoFinger.setChecked(LeanSettings.isTwoFingerDownEnabled());
        mCbOneFinger.setOnCheckedChangeListener((buttonView, isChecked) -> LeanSettings.setOneFingerDownEnabled(isChecked));
        mCbTwoFinger.setOnCheckedChangeListener((buttonView, isChecked) -> LeanSettings.setTwoFingerDownEnabled(isChecked));

        final Switch dmSwitch = view.findViewById(com.welrovan.smart.android.beta.R.id.sw_gesture_dm);
        // Clearing first drops any listener left from before; only the switch turning off is
        // handled.
        dmSwitch.setOnCheckedChangeListener(null);
        dmSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                // Row state changes only if deactivation reports success; otherwise the row and
                // labels stay as they are.
                if (LauncherAction.setDeviceAdminDeactivated(activity)) {
                    deviceAdmin.setVisibility(View.GONE);
                    dividerDeviceAdmin.setVisibility(View.GONE);
                    shortcuts[LauncherAction.ACTION_LOCK] = activity.getString(R.string.gesture_action_lock_perm);
                    if(lockRow != null) {
                        // The row that held lock is saved and shown as ACTION_NONE, since lock is
                        // no longer available.
                        setAction(lockRow.getId(), LauncherAction.ACTION_NONE);
                        setSummary(lockRow, LauncherAction.ACTION_NONE);
                    }
                }
            }
        });
    }

    private void initView(LinearLayout view, Activity activity) {
        // getAction may already have downgraded a stored lock to ACTION_NONE, in which case this
        // row is not recorded as lockRow.
        int selected = getAction(view.getId(), activity);
        // lockRow tracks the row currently set to lock, so turning off device admin can reset it
        // to 0. If both rows hold 1, the row set up last wins.
        if (selected == LauncherAction.ACTION_LOCK) lockRow = view;
        setSummary(view, selected);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The whole row is clickable; toggling the checkbox fires its change listener, which saves
        // the new value.
        if (view.getId() == com.welrovan.smart.android.beta.R.id.lin_gesture_one_finger_down) {
            mCbOneFinger.toggle();
        } else if (view.getId() == com.welrovan.smart.android.beta.R.id.lin_gesture_two_finger_down) {
            mCbTwoFinger.toggle();
        } else if (view.getId() == com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock) {
            // Both action rows open the same dialog, preselected with the current, possibly
            // downgraded, action.
            if(view instanceof LinearLayout) {
                showActionDialog((LinearLayout)view, getAction(view.getId(), getActivity()));
            }
        } else if (view.getId() == com.welrovan.smart.android.beta.R.id.lin_gesture_home_action) {
            showActionDialog((LinearLayout)view, getAction(view.getId(), getActivity()));
        }
    }

    @Override
    public void onDestroy() {
        // Null unless it was registered in onViewCreated; unregister failures are swallowed so
        // destruction always proceeds.
        if (accessibilityServiceObserver != null) {
            try {
                accessibilityServiceObserver.unregister();
            } catch (Exception ignored) {}
        }
        super.onDestroy();
    }

    private void showActionDialog(final LinearLayout layout, int selected) {
        // Cleared on each open so a row left pending from an earlier, abandoned permission request
        // is not given lock later.
        mPendingLayout = null;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_gesture_action)
                .setSingleChoiceItems(shortcuts, selected, (dialog, which) -> {
                    // Example: picking the lock entry while device admin is off saves nothing and
                    // leaves the summary as it was; the permission prompt runs instead, and the
                    // row may get lock later. Any other choice is saved and shown right away.
                    if (which == LauncherAction.ACTION_LOCK && !LauncherAction.isDeviceAdminEnabled(getActivity())) {
                        showDMAlert(layout);
                    } else {
                        setAction(layout.getId(), which);
                        setSummary(layout, which);
                    }
                    // Closes the chooser on any pick; Cancel closes it with no change.
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    private void showDMAlert(final LinearLayout layout) {
        final Activity activity = getActivity();
        if (activity == null) return;
        //check if accessibility service active for pie devices
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Request code 12 must match the check in onActivityResult, which applies the pending
            // row on return.
            AccessibilityUtils.Companion.handleAccessibility(activity, R.string.pref_accessibility_alert_message,
                    () -> {
                        // open accessibility settings
                        mPendingLayout = layout;
                        startActivityForResult(AccessibilityUtils.Companion.getAccessibilitySettingsIntent(), 12);
                    });
            return;
        }
        // Below P this asks for device admin; the row becomes pending only if openDeviceAdmin
        // returns true, and any exception from it is swallowed.
        activity.runOnUiThread(new AlertDialog.Builder(activity)
                .setTitle(R.string.pref_dm_alert_title)
                .setMessage(R.string.pref_dm_alert_message)
                .setPositiveButton(R.string.btn_allow, (dialog, which) -> {
                    try {
                        if (DeviceAdminReceiver.openDeviceAdmin(activity)) {
                            mPendingLayout = layout;
                            new CustomToast.Builder(activity)
                                    .setMessage(R.string.toast_device_admin_required)
                                    .center().show();
                        }
                    } catch (Exception ignored) {}
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()::show);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the accessibility-settings request from showDMAlert; on return, lock is applied
        // only if LauncherAction.isDeviceAdminEnabled now reports access.
        if (requestCode == 12) {
            final Activity activity = getActivity();
            if (activity == null) return;
            if (LauncherAction.isDeviceAdminEnabled(activity)) {
                shortcuts[LauncherAction.ACTION_LOCK] = activity.getString(R.string.gesture_action_lock);
                // The admin switch row is only ever shown below P.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    deviceAdmin.setVisibility(View.VISIBLE);
                    dividerDeviceAdmin.setVisibility(View.VISIBLE);
                }
                if(mPendingLayout != null) {
                    setAction(mPendingLayout.getId(), LauncherAction.ACTION_LOCK);
                    setSummary(mPendingLayout, LauncherAction.ACTION_LOCK);
                    lockRow = mPendingLayout;
                }
            }
        }
    }

    /**
     * Writes shortcuts[selected] into the second child of the row's second child, a structure the
     * row layout must keep; a different layout or an index outside the array only prints a stack
     * trace.
     */
    public void setSummary(LinearLayout view, int selected) {
        try {
            ((TextView)((LinearLayout)view.getChildAt(1)).getChildAt(1)).setText(shortcuts[selected]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids other than the two action rows are ignored, so nothing is saved for them.
     */
    private static void setAction(int id, int position) {
        if (id == com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock) {
            AppSettings.get().setGestureDoubleTap(position);
        } else if (id == com.welrovan.smart.android.beta.R.id.lin_gesture_home_action) {
            AppSettings.get().setGestureHomeAction(position);
        }
    }

    /**
     * Returns the stored action for a row; only the double-tap row is downgraded, so the home row
     * returns lock whenever it is stored.
     */
    private static int getAction(int id, Activity activity) {
        int action = LauncherAction.ACTION_NONE;
        if (id == com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock) {
            action = AppSettings.get().getGestureDoubleTap();
            // the lock action needs device admin or accessibility access
            if (LauncherAction.ACTION_LOCK == action && !LauncherAction.isDeviceAdminEnabled(activity)) {
                action = LauncherAction.ACTION_NONE;
            }
        } else if (id == com.welrovan.smart.android.beta.R.id.lin_gesture_home_action) {
            action = AppSettings.get().getGestureHomeAction();
        }
        return action;
    }

    /**
     * Static, so it keeps an explicit fragment reference rather than an implicit one; the
     * constructor reads the activity's content resolver, so it must be built while the fragment is
     * attached.
     */
    static class AccessibilityServiceObserver extends SettingsObserver.Secure {
        private final GestureNewSettingFragment fragment;

        public AccessibilityServiceObserver(GestureNewSettingFragment fragment) {
            super(fragment.getActivity().getContentResolver());
            this.fragment = fragment;
        }

        @Override
        public void onSettingChanged(boolean shouldListen) {
            fragment.updateLock();
        }
    }

    /**
     * Acts only once the accessibility service is on: it restores the normal lock label and, if a
     * row is pending, saves lock for it and makes it lockRow. Rows are left alone when the service
     * goes off.
     */
    private void updateLock() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (AccessibilityUtils.Companion.isAccessibilityServiceEnabled(activity)) {
            shortcuts[LauncherAction.ACTION_LOCK] = activity.getString(R.string.gesture_action_lock);
            if(mPendingLayout != null) {
                setAction(mPendingLayout.getId(), LauncherAction.ACTION_LOCK);
                setSummary(mPendingLayout, LauncherAction.ACTION_LOCK);
                lockRow = mPendingLayout;
            }
        }
    }
}
