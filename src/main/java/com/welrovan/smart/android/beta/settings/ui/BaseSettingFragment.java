package com.welrovan.smart.android.beta.settings.ui;

import androidx.fragment.app.Fragment;

/**
 * A settings screen shown over the settings list. Its title goes to the action bar whenever it
 * resumes, which SettingsActivity also triggers by hand when a screen above it is closed.
 */
public abstract class BaseSettingFragment extends Fragment {

    public abstract int getTitleRes();

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(getTitleRes());
        }
    }
}
