// Plain stand-in for Launcher3's OptionsPopupView, written for this project: opens the widgets sheet.
package com.android.launcher3.views;

import com.android.launcher3.Launcher;
import com.android.launcher3.widget.picker.WidgetsFullSheet;

public class OptionsPopupView {

    public static WidgetsFullSheet openWidgets(Launcher launcher) {
        return WidgetsFullSheet.show(launcher);
    }
}
