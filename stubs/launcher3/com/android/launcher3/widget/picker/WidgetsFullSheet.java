// Plain stand-in for Launcher3's WidgetsFullSheet, written for this project: a sheet over the launcher listing the
// widgets installed on this device; back or a tap closes it.
package com.android.launcher3.widget.picker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;

public class WidgetsFullSheet extends AbstractFloatingView {

    private WidgetsFullSheet(Context context) {
        super(context);
        setBackgroundColor(Color.argb(235, 20, 20, 20));
        setOnClickListener(v -> close(true));
        TextView title = new TextView(context);
        title.setText(R.string.launcher3_widgets);
        title.setTextColor(Color.WHITE);
        addView(title);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        // Lists only each provider's label, one line each, whereas Launcher3's sheet groups
        // widgets by app and shows previews that can be dragged onto the workspace.
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            TextView item = new TextView(context);
            item.setText(info.loadLabel(context.getPackageManager()));
            item.setTextColor(Color.WHITE);
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        addView(scroll);
    }

    public static WidgetsFullSheet show(Launcher launcher) {
        WidgetsFullSheet sheet = new WidgetsFullSheet(launcher);
        sheet.open();
        return sheet;
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & TYPE_WIDGETS_FULL_SHEET) != 0;
    }
}
