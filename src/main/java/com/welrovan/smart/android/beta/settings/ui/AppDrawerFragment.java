/*
 * Lets the user choose whether the app drawer shows pages or a vertical list, by mirroring the
 * stored AppSettings.DrawerType in a radio group and writing each new choice straight back.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

/**
 * The app drawer as pages or as a vertical list.
 */
public class AppDrawerFragment extends BaseSettingFragment {

    @Override
    public int getTitleRes() {
        return R.string.setting_title_drawer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_drawer, container, false);
        RadioGroup style = view.findViewById(R.id.rg_drawer);
        style.check(AppSettings.get().getDrawerStyle() == AppSettings.DrawerType.Pager ? R.id.rb_drawer_pager : R.id.rb_drawer_vertical);
        // The listener is attached after check(), so showing the stored style does not write it
        // again; any id other than the pager button is stored as Drawer.
        style.setOnCheckedChangeListener((group, id) -> AppSettings.get().setDrawerStyle(
                id == R.id.rb_drawer_pager ? AppSettings.DrawerType.Pager : AppSettings.DrawerType.Drawer));
        return view;
    }
}
