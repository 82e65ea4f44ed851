/*
 * Two checkboxes for usage statistics and crash reports, each mirroring an AppSettings flag that
 * defaults to on and is saved as soon as it is toggled.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

/**
 * Usage statistics and crash reports, read when the app starts.
 */
public class GeneralSettingFragment extends BaseSettingFragment {

    /**
     * A factory with no arguments; each call returns a new fragment.
     */
    public static GeneralSettingFragment getInstance() {
        return new GeneralSettingFragment();
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_title_general;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);
        CheckBox analytics = view.findViewById(R.id.cb_analytics);
        CheckBox crash = view.findViewById(R.id.cb_crash);
        // Both boxes get their stored state before any listener exists, so filling them does not
        // write the same value back.
        analytics.setChecked(AppSettings.get().getAnalytics());
        crash.setChecked(AppSettings.get().getCrash());
        analytics.setOnCheckedChangeListener((button, checked) -> AppSettings.get().setAnalytics(checked));
        crash.setOnCheckedChangeListener((button, checked) -> AppSettings.get().setCrash(checked));
        return view;
    }
}
