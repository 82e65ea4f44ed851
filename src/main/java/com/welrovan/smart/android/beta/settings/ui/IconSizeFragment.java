/*
 * Edits the app icon size with a seek bar whose progress is the size minus 40 dp; each move
 * updates the shared in-memory size, stores it in AppSettings and flags the grid to be rebuilt.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

/**
 * The size of the app icons, from 40 to 72 dp; the grid is rebuilt with it.
 */
public class IconSizeFragment extends BaseSettingFragment implements SeekBar.OnSeekBarChangeListener {

    private static final int MIN_SIZE = 40;

    @Override
    public int getTitleRes() {
        return R.string.setting_title_icon_size;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_icon_size, container, false);
        SeekBar size = view.findViewById(R.id.sb_icon_size);
        // Progress is an offset from MIN_SIZE, so a current size of 56 dp shows as progress 16;
        // the listener is attached afterwards, so this does not store anything.
        size.setProgress(SharedValues.baseAllAppsIconSizeBase - MIN_SIZE);
        size.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so any progress change is kept; progress 8, for example, gives
        // 48 dp.
        SharedValues.baseAllAppsIconSizeBase = MIN_SIZE + progress;
        AppSettings.get().setIconSize(SharedValues.baseAllAppsIconSizeBase);
        SharedValues.mShouldUpdateGrid = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
