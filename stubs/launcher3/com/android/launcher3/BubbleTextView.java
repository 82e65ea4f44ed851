// Plain stand-in for Launcher3's BubbleTextView, written for this project: an app icon with its label in the
// theme's font; a tap launches the app through the launcher's startActivitySafely.
package com.android.launcher3;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.androidx.themepack.ThemeFactory;

public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTypeface(ThemeFactory.get(context).getTypeface());
    }

    public void applyFromItemInfo(ItemInfo info) {
        setTag(info);
        setText(info.title);
        setContentDescription(info.title);
        if (info instanceof AppInfo) {
            setIcon(new BitmapDrawable(getResources(), ((AppInfo) info).bitmap.icon));
        }
        if (info.intent != null) {
            setOnClickListener(v -> Launcher.getLauncher(getContext()).startActivitySafely(v, info.intent, info));
        }
    }

    /** The icon at the size chosen in the settings (dp). */
    public void setIcon(Drawable icon) {
        int size = Math.round(SharedValues.baseAllAppsIconSizeBase * getResources().getDisplayMetrics().density);
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
    }

    public ItemInfo getItemInfo() {
        return (ItemInfo) getTag();
    }
}
