/*
 * A long press builds a PopupMenu with three entries: search settings, drawer effects and drawer
 * settings, each forwarding to the launcher cast to the type that offers that action. sOptions is
 * static, so the open menu is shared across instances and dismissOptions can close it from
 * anywhere. The dismiss listener clears it again.
 */
package com.welrovan.smart.androidx.qsb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.NexusLauncherActivity;

/**
 * The app drawer's search bar. A tap opens search (the drawer sets that); a long press shows its
 * options, of which one is open at a time.
 */
public class AllAppsFakeQsbLayout extends TextView {

    private static PopupMenu sOptions;

    public AllAppsFakeQsbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(v -> {
            showOptions();
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    private void showOptions() {
        // Closes a menu opened by any instance before a new one is shown.
        dismissOptions();
        PopupMenu options = new PopupMenu(getContext(), this);
        // Each entry returns true to mark the click as handled.
        options.getMenu().add(R.string.search_settings).setOnMenuItemClickListener(item -> {
            ((LauncherAction.LauncherGestureCallback) Launcher.getLauncher(getContext())).openSearchSettings("AppDrawer");
            return true;
        });
        options.getMenu().add(R.string.drawer_effects).setOnMenuItemClickListener(item -> {
            ((NexusLauncherActivity) Launcher.getLauncher(getContext())).openDrawerEffect();
            return true;
        });
        options.getMenu().add(R.string.drawer_settings).setOnMenuItemClickListener(item -> {
            ((NexusLauncherActivity) Launcher.getLauncher(getContext())).openDrawerSettings();
            return true;
        });
        // Runs on every dismissal, including one through dismissOptions, so sOptions does not keep
        // a closed menu.
        options.setOnDismissListener(menu -> sOptions = null);
        sOptions = options;
        options.show();
    }

    public static void dismissOptions() {
        if (sOptions != null) sOptions.dismiss();
    }
}
