package com.welrovan.smart.android.beta.settings.ui;

import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

/**
 * The app lock: whether the locked apps ask for the lock, the lock of the app-lock profile, and
 * the list of locked apps.
 */
public class AppLockSettingFragment extends LockSettingFragment {

    @Override
    protected boolean forHidden() {
        return true;
    }

    @Override
    protected boolean isLockEnabled() {
        return LockSetting.get().isAppLockEnabled();
    }

    @Override
    protected void setLockEnabled(boolean enabled) {
        LockSetting.get().setAppLockEnabled(enabled);
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_title_applock;
    }
}
