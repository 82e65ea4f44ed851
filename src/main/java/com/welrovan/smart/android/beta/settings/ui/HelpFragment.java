/*
 * Shows a fixed help page: the fragment only inflates its layout and supplies the title that
 * BaseSettingFragment puts in the action bar when it resumes.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.beta.widget.R;

/**
 * A short guide to the launcher.
 */
public class HelpFragment extends BaseSettingFragment {

    @Override
    public int getTitleRes() {
        return R.string.setting_title_help;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
