/*
 * Shows the launcher's main settings menu. Each row click in onClick does one of three things: it
 * pushes a sub-screen fragment through showFragment, it starts an activity, or it runs an action
 * such as asking for a battery-optimisation exemption or restarting. The app-lock and hidden-apps
 * rows first go through a passcode or pattern check when a lock mode and a matching recovery value
 * are stored. A successful check comes back through onActivityResult, which opens the same
 * sub-screen. A "new" badge on the app-lock row depends on a flag in the "_changes" preferences:
 * newLayoutIcon reads it, and markReadLayoutIcon clears it once that screen is opened. getTitleRes
 * also refreshes the default-home, battery and permission rows each time it is called.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.config.HomeUtils;
import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.weather.WeatherActivity;
import com.welrovan.smart.android.beta.wizard.DialogUtils;

public class SettingsFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * onActivityResult matches on these request codes to know which screen to open after a lock
     * check succeeds.
     */
    private static final int REQUEST_VERIFY_LOCK_HIDDEN = 18;
    private static final int REQUEST_VERIFY_LOCK_APPLOCK = 19;

    /**
     * Static fragment tag names.
     */
    public static final String TAG_SETTINGS = "tag_main";
    /**
     * Each tag below is passed to showFragment with its matching sub-screen, so the fragment
     * manager can find that screen by tag.
     */
    public static final String TAG_DISPLAY = "tag_display";
    public static final String TAG_DESKTOP = "tag_desktop";
    public static final String TAG_GESTURE = "tag_gesture";
    public static final String TAG_DRAWER = "tag_drawer";
    public static final String TAG_LOCKER = "tag_lockscreen";
    public static final String TAG_ABOUT = "tag_about";
    public static final String TAG_SEARCH = "tag_search";
    public static final String TAG_HELP = "tag_help";
    public static final String TAG_GENERAL = "tag_general";
    public static final String TAG_LOCKED_APPS = "tag_applocked";
    public static final String TAG_HIDDENAPPS = "tag_hiddenapps";
    public static final String TAG_HIDENLOC = "tag_hiddenlock";
    public static final String TAG_APPLOCK = "tag_applock";
    public static final String TAG_HIDEAPPS = "tag_hideapps";
    public static final String TAG_ICONSIZE = "tag_iconsize";
    public static final String TAG_PERMISSION = "tag_permission";

    /**
     * txtError shows "!" on the permission row and txtNew is the badge on the app-lock row. Both
     * stay null until onViewCreated binds them, which resetPermission checks before using them.
     */
    private TextView txtNew, txtError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every row shares this fragment as its click listener, and onClick dispatches on the view
        // id.
        view.findViewById(R.id.lin_home).setOnClickListener(this);
        view.findViewById(R.id.lin_batteryOpt).setOnClickListener(this);
        view.findViewById(R.id.lin_display).setOnClickListener(this);
        view.findViewById(R.id.lin_app_drawer).setOnClickListener(this);
        view.findViewById(R.id.lin_locker).setOnClickListener(this);
        // On devices whose build brand contains this fixed string, the lock-screen row and its
        // divider are hidden, so that screen can't be opened from this menu.
        if(Build.BRAND.contains("Amazon")) {
            view.findViewById(R.id.lin_locker).setVisibility(View.GONE);
            view.findViewById(R.id.locker_divider).setVisibility(View.GONE);
        }
        view.findViewById(R.id.lin_search).setOnClickListener(this);
        view.findViewById(R.id.lin_applock).setOnClickListener(this);
        view.findViewById(R.id.lin_themes).setOnClickListener(this);
        view.findViewById(R.id.lin_general).setOnClickListener(this);
        view.findViewById(R.id.lin_hideapps).setOnClickListener(this);
        view.findViewById(R.id.lin_gesture).setOnClickListener(this);
        view.findViewById(R.id.lin_iconsize).setOnClickListener(this);
        view.findViewById(R.id.lin_about).setOnClickListener(this);
        view.findViewById(R.id.lin_rate).setOnClickListener(this);
        view.findViewById(R.id.lin_restart).setOnClickListener(this);
        view.findViewById(R.id.lin_social).setOnClickListener(this);
        view.findViewById(R.id.lin_help).setOnClickListener(this);
        view.findViewById(R.id.lin_weather).setOnClickListener(this);

        txtError = view.findViewById(R.id.icon_err);
        txtNew = view.findViewById(R.id.icon_change);

        final TextView tvInfo = view.findViewById(R.id.tv_battery_note);
        // Tapping the info icon toggles the battery note between visible and gone.
        view.findViewById(R.id.im_info_battery).setOnClickListener(v -> {
            if (tvInfo.getVisibility() == View.VISIBLE) {
                tvInfo.setVisibility(View.GONE);
            } else {
                tvInfo.setVisibility(View.VISIBLE);
            }
        });

        // The permission row is made visible and clickable only on API 23 and up, where runtime
        // permissions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.findViewById(R.id.lin_permission).setVisibility(View.VISIBLE);
            view.findViewById(R.id.div_permission).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lin_permission).setOnClickListener(this);
        }
        // Runs after txtError and txtNew are bound, so the "!" mark is correct from the first
        // show.
        resetPermission();

        // The arrow and the "new" badge exclude each other: while the flag is still set, the badge
        // takes the arrow's place.
        boolean newLayout = newLayoutIcon(getActivity());
        view.findViewById(R.id.ic_arrow_applock).setVisibility(newLayout ? View.GONE : View.VISIBLE);
        txtNew.setVisibility(newLayout ? View.VISIBLE : View.GONE);

        // A row id passed in the launching intent is clicked automatically, but only when there is
        // no saved state, so a recreated fragment does not repeat the click. An id of 0, the
        // default of getIntExtra, means there is nothing to click.
        if (requireActivity().getIntent().hasExtra(SettingsActivity.EXTRA_ID) && savedInstanceState == null) {
            int id = requireActivity().getIntent().getIntExtra(SettingsActivity.EXTRA_ID, 0);
            if (id != 0) {
                view.findViewById(id).performClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 113 is the request code batteryAlert uses for both battery screens, and nothing follows
        // from it here.
        if (requestCode == 113) {
            return; // battery optimisation result, nothing to do
        }

        // Only a successful check (RESULT_OK) opens the protected screen. A cancelled check leaves
        // the menu as it is.
        if (requestCode == REQUEST_VERIFY_LOCK_HIDDEN &&
                Activity.RESULT_OK == resultCode) {

            Crash.logScreenView(Crash.Screens.HiddenAppsSetting, "Settings", HiddenAppsFragment.class);
            showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);

        } else if (requestCode == REQUEST_VERIFY_LOCK_APPLOCK &&
                Activity.RESULT_OK == resultCode) {

            Crash.logScreenView(Crash.Screens.AppLockSetting, "Settings", AppLockSettingFragment.class);
            showFragment(new AppLockSettingFragment(), TAG_APPLOCK);

            // This mirrors the unlocked path in onClick: the "new" flag is cleared and the badge
            // is swapped back for the arrow. getView is checked because the view may be gone by
            // the time the result arrives.
            markReadLayoutIcon(getActivity());
            txtNew.setVisibility(View.GONE);
            if (getView() != null)
                getView().findViewById(R.id.ic_arrow_applock).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides returning the title, this refreshes two rows. The set-home row shows only while this
     * app isn't the default home. The battery row shows only on API 23+ when the app is default
     * and battery optimisation isn't disabled. For example, if the app is default and optimisation
     * is still on, the home row is hidden and the battery row is shown. It then re-checks the
     * permission mark.
     */
    @Override
    public int getTitleRes() {
        if (getActivity() != null) {
            boolean def = HomeUtils.isDefaultSet(getActivity());
            boolean batteryOptNeeded = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && def) {
                batteryOptNeeded = !PermissionUtils.isBatteryOptimizationDisabled(getActivity());

            }
            if (getView() != null) {
                getView().findViewById(R.id.lin_set_home).setVisibility(def ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.lin__batteryOpt).setVisibility(batteryOptNeeded ? View.VISIBLE : View.GONE);
            }
            resetPermission();
        }
        return com.welrovan.smart.android.beta.snakegame.R.string.title_cmm_setting;
    }

    /**
     * Shows "!" whenever PermissionUtils reports a missing permission and hides it otherwise. It
     * does nothing before the views are bound.
     */
    private void resetPermission() {
        if (txtNew != null) {
            if (!PermissionUtils.hasAllPermission(getActivity(), true)) {
                txtError.setText("!");
                txtError.setVisibility(View.VISIBLE);
            } else {
                txtError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * First tries the system request to exempt this package, which is addressed by a "package:"
     * URI. This intent is started from the activity, so its result goes to the activity's
     * onActivityResult, not this fragment's.
     */
    private void batteryAlert(Activity activity) {
        if (PermissionUtils.ATLEAST_M && activity != null) {
            try {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + activity.getPackageName()));
                // If no activity can handle the request, or building it throws, control falls
                // through to an explanation dialog whose Proceed button opens the general battery
                // optimisation list.
                if (PermissionUtils.isCallable(activity, intent)) {
                    activity.startActivityForResult(intent, 113);
                    return;
                }
            } catch (Exception err) {
                // fall back to the explanation dialog
            }
            new AlertDialog.Builder(activity)
                    .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_nokill)
                    .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.permission_message_nokill)
                    .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_proceed, (dialog, which) -> {
                        try {
                            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the system settings screen
                            // off the back stack and out of the recents list once the user leaves
                            // it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // This call is started by the fragment, so its result arrives in this
                            // fragment's onActivityResult with code 113 and is ignored there.
                            startActivityForResult(intent, 113);
                        } catch (Exception err) {
                            // nothing to do here
                        }
                    }).setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The ids are checked in two separate if-chains, but each id appears in only one of them,
        // so a click triggers at most one action.
        int id = v.getId();
        if (id == R.id.lin_home) {
            // Only asks the user to pick a home app when this app isn't already the default,
            // passing the launcher component as the choice to set.
            if (!HomeUtils.isDefaultSet(getActivity())) {
                HomeUtils.selectHome(getActivity(), SettingsActivity.class,
                        new ComponentName(getActivity(), Launcher.class));
            }
        } else if (id == R.id.lin_batteryOpt) {
            // Only shows the battery prompt while optimisation is still on for this app.
            boolean enabled = PermissionUtils.isBatteryOptimizationDisabled(activity);
            if (!enabled) {
                batteryAlert(activity);
            }
        } else if (id == R.id.lin_permission) {
            resetPermission();
            showFragment(new PermissionsCheckFragment(), TAG_PERMISSION);
        }
        if (id == R.id.lin_display) {
            Crash.logScreenView(Crash.Screens.DisplaySetting, "Settings", DisplayFragment.class);
            showFragment(new DisplayFragment(), TAG_DISPLAY);
        } else if (id == R.id.lin_desktop) {
            // desktop settings have no screen of their own
        } else if (id == R.id.lin_app_drawer) {
            Crash.logScreenView(Crash.Screens.AppDrawerSetting, "Settings", AppDrawerFragment.class);
            showFragment(new AppDrawerFragment(), TAG_DRAWER);
        } else if (id == R.id.lin_locker) {
            Crash.logScreenView(Crash.Screens.LockSetting, "Settings", LockSettingFragment.class);
            showFragment(new LockSettingFragment(), TAG_LOCKER);
        } else if (id == R.id.lin_themes) {
            Crash.logScreenView(Crash.Screens.ThemesBySetting, "Settings", ThemesActivity.class);
            // The themes screen is started from the activity with code 4390, so its result goes to
            // the activity rather than to this fragment.
            getActivity().startActivityForResult(new Intent(getActivity(), ThemesActivity.class), 4390);
        } else if (id == R.id.lin_general) {
            Crash.logScreenView(Crash.Screens.GeneralSetting, "Settings", GeneralSettingFragment.class);
            showFragment(GeneralSettingFragment.getInstance(), TAG_GENERAL);
        } else if (id == R.id.lin_search) {
            Crash.logScreenView(Crash.Screens.SearchSetting, "Settings", SearchFragment.class);
            showFragment(new SearchFragment(), TAG_SEARCH);
        } else if (id == R.id.lin_applock) {
            // Lock mode 1 checks with a passcode and mode 2 with a pattern, each only when a
            // recovery value of that kind is stored. Otherwise the screen opens at once; for
            // example, mode 2 with an empty recovery pattern opens with no check.
            int lockMode = LockSetting.get().getLockMode(true);
            if (lockMode == 1 && !AppSettings.get().getRecoveryPasscode(true).isEmpty()) {

                Intent intentAction = PasscodeActivity.getIntent(getActivity(), true);
                startActivityForResult(intentAction, REQUEST_VERIFY_LOCK_APPLOCK);

            } else if (lockMode == 2 && !AppSettings.get().getRecoveryPattern(true).isEmpty()) {

                Intent intentAction = PatternActivity.getIntent(getActivity(), true);
                startActivityForResult(intentAction, REQUEST_VERIFY_LOCK_APPLOCK);

            } else {

                Crash.logScreenView(Crash.Screens.AppLockSetting, "Settings", AppLockSettingFragment.class);
                showFragment(new AppLockSettingFragment(), TAG_APPLOCK);

                markReadLayoutIcon(getActivity());
                txtNew.setVisibility(View.GONE);
                // v is the clicked row, so the arrow is looked up inside it.
                v.findViewById(R.id.ic_arrow_applock).setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.lin_hideapps) {
            int lockMode = LockSetting.get().getLockMode(true);
            // Unlike app lock, hidden apps also require isLockHiddenEnabled. With it off, the list
            // opens with no check even when a lock mode and recovery value are set.
            if (lockMode == 1 && LockSetting.get().isLockHiddenEnabled() && !AppSettings.get().getRecoveryPasscode(true).isEmpty()) {

                Intent intentAction = PasscodeActivity.getIntent(getActivity(), true);
                startActivityForResult(intentAction, REQUEST_VERIFY_LOCK_HIDDEN);

            } else if (lockMode == 2 && LockSetting.get().isLockHiddenEnabled() && !AppSettings.get().getRecoveryPattern(true).isEmpty()) {

                Intent intentAction = PatternActivity.getIntent(getActivity(), true);
                startActivityForResult(intentAction, REQUEST_VERIFY_LOCK_HIDDEN);

            } else {

                Crash.logScreenView(Crash.Screens.HiddenAppsSetting, "Settings", HiddenAppsFragment.class);
                showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);

            }
        } else if (id == R.id.lin_gesture) {
            Crash.logScreenView(Crash.Screens.GestureSetting, "Settings", GestureNewSettingFragment.class);
            showFragment(GestureNewSettingFragment.getInstance(), TAG_GESTURE);
        } else if (id == R.id.lin_iconsize) {
            Crash.logScreenView(Crash.Screens.IconSizeSetting, "Settings", IconSizeFragment.class);
            showFragment(new IconSizeFragment(), TAG_ICONSIZE);
        } else if (id == R.id.lin_about) {
            Crash.logScreenView(Crash.Screens.AboutUs, "Settings", AboutusActivity.class);
            startActivity(new Intent(getActivity(), AboutusActivity.class));
        } else if (id == R.id.lin_help) {
            Crash.logScreenView(Crash.Screens.HelpSetting, "Settings", HelpFragment.class);
            showFragment(new HelpFragment(), TAG_HELP);
        } else if (id == R.id.lin_social) {
            DialogUtils.openSocialDialog(getActivity());
        } else if (id == R.id.lin_rate) {
            Crash.logScreenView(Crash.Screens.RateApp, "Settings", SettingsFragment.class);
            ThemeUtils.openMarketPackage(getActivity(), "com.welrovan.smart.android.beta");
        } else if (id == R.id.lin_weather) {
            Crash.logScreenView(Crash.Screens.Weather, "Settings", WeatherActivity.class);
            startActivity(new Intent(getActivity(), WeatherActivity.class));
        } else if (id == R.id.lin_restart) {
            // Sets the shared restart flag, then finishAffinity closes this activity and those
            // below it in the task that share its affinity.
            SharedValues.mShouldRestart = true;
            getActivity().finishAffinity();
        }
    }

    /**
     * Adds the sub-screen over the settings container instead of replacing it, so the menu stays
     * underneath. Each push goes on the back stack under TAG_SETTINGS so Back pops it, and the up
     * arrow is turned on.
     */
    public void showFragment(Fragment fragment, String tag) {
        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity == null) {
            return;
        }

        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(com.welrovan.smart.android.beta.widget.R.id.content_settings, fragment, tag)
                .addToBackStack(TAG_SETTINGS)
                .commit();

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The badge is due only when the installed version code is 66 or more and "perm_applock" in
     * "_changes" is still true. That flag defaults to true, so it stays due until marked read. For
     * example, version code 65 gives false whatever the flag holds.
     */
    public static boolean newLayoutIcon(Context context) {
        int versionCode = ThemeUtils.get().getVersionCode(context, context.getPackageName());
        return versionCode < 66 ? false :
                context.getSharedPreferences("_changes", 0).getBoolean("perm_applock", true);
    }

    /**
     * Returns early when the badge isn't due, so nothing is written then. commit() writes the
     * cleared flag synchronously.
     */
    public static void markReadLayoutIcon(Context context) {
        if (!newLayoutIcon(context))
            return;
        SharedPreferences pref = context.getSharedPreferences("_changes", 0);
        pref.edit().putBoolean("perm_applock", false).commit();
    }
}
