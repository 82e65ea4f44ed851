/*
 * Shows one checkbox for the home screen's left page, loaded from AppSettings and saved there on
 * every change.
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
 * Whether the home screen has the left page (game and news).
 */
public class DisplayFragment extends BaseSettingFragment {

    @Override
    public int getTitleRes() {
        return R.string.setting_title_display;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display, container, false);
        CheckBox leftPage = view.findViewById(R.id.cb_left_page);
        // The stored value is set before the listener is attached, so loading it does not trigger
        // a write.
        leftPage.setChecked(AppSettings.get().isShowLeftPage());
        // Each toggle is written at once; there is no separate save step.
        leftPage.setOnCheckedChangeListener((button, checked) -> AppSettings.get().setShowLeftPage(checked));
        return view;
    }
}
