package com.welrovan.smart.android.beta.screenlock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A control-panel toggle whose label takes the theme's colour for on or for off.
 */
public class StateCheckBox extends CheckBox {
    public static int colorSelect = 0xFFFFFFFF;
    public static int colorDeselect = 0xFFC8C8C9;

    public StateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setTextColor(isChecked() ? colorSelect : colorDeselect);
    }
}
