/*
 * Builds the search settings page from fragment_search. A checkbox is loaded from, and writes back
 * to, the "show_search_permission" flag in SearchSettings. A row opens HideAppsFragment through
 * the parent SettingsFragment, which swaps the visible page.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.widget.R;

/**
 * Whether search offers the contacts permission, and the apps search leaves out.
 */
public class SearchFragment extends BaseSettingFragment {

    @Override
    public int getTitleRes() {
        return R.string.setting_title_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        CheckBox contacts = view.findViewById(R.id.cb_search_contacts);
        // Reads true when the flag was never stored, so the box starts checked on a fresh install.
        contacts.setChecked(SearchSettings.get().getBool("show_search_permission", true));
        // Each toggle is written at once, so there is no separate save step when the page closes.
        contacts.setOnCheckedChangeListener((button, checked) -> SearchSettings.get().setBool("show_search_permission", checked));
        // Relies on the parent fragment manager holding a SettingsFragment under TAG_SETTINGS,
        // which hosts the hidden-apps page under TAG_HIDEAPPS.
        view.findViewById(R.id.lin_exclude_apps).setOnClickListener(v -> ((SettingsFragment) getParentFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG_SETTINGS)).showFragment(HideAppsFragment.getInstance(true), SettingsFragment.TAG_HIDEAPPS));
        return view;
    }
}
