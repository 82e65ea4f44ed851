/*
 * Reuses the app-lock screen with its mode, passcode and pattern settings for the hidden profile,
 * but points its enable box at the hidden-apps flag in LockSetting.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

/**
 * Whether the hidden apps ask for the lock, and that lock (shared with the app lock).
 */
public class LockHiddenFragment extends AppLockSettingFragment {

    @Override
    protected boolean isLockEnabled() {
        return LockSetting.get().isLockHiddenEnabled();
    }

    @Override
    protected void setLockEnabled(boolean enabled) {
        LockSetting.get().setLockHiddenEnable(enabled);
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_title_lock_hidden;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent has already inflated and bound the view, so this only relabels the enable box
        // and hides the locked-apps row that the app-lock screen shows.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.cb_lock_enable)).setText(R.string.lock_enable_hidden);
        view.findViewById(R.id.lin_locked_apps).setVisibility(View.GONE);
    }
}
