// Plain stand-in for Launcher3's Hotseat, written for this project: the row of slots under the workspace, holding
// the chosen apps and the all-apps button (the theme's image when it has one).
package com.android.launcher3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.model.data.AppInfo;
import com.welrovan.smart.androidx.themepack.ThemeFactory;

public class Hotseat extends LinearLayout {

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindItems(AppInfo[] slots, int allAppsIndex) {
        removeAllViews();
        for (int i = 0; i < slots.length; i++) {
            View slot;
            if (i == allAppsIndex) {
                BubbleTextView allApps = new BubbleTextView(getContext());
                allApps.setText(R.string.all_apps_label);
                Drawable themed = ThemeFactory.get(getContext()).getTheme().getAllAppsIcon();
                allApps.setIcon(themed != null ? themed : getContext().getDrawable(R.drawable.launcher3_all_apps_button));
                allApps.setOnClickListener(v -> Launcher.getLauncher(getContext()).onClickAllAppsButton(v));
                slot = allApps;
            } else if (slots[i] != null) {
                BubbleTextView icon = new BubbleTextView(getContext());
                icon.applyFromItemInfo(slots[i]);
                slot = icon;
            } else {
                slot = new View(getContext());
            }
            addView(slot, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
