/*
 * A view that frees memory when asked, listening for the ACTION_BOOST local broadcast while it is
 * attached to a window. Each broadcast runs boost, which kills the background processes of every
 * drawer app except this one. It compares the available memory before and after, then passes a
 * result message and whether anything was freed to NexusLauncherActivity.onBoostCompleted.
 */
package com.welrovan.smart.androidx.widget;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.AppInfo;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.NexusLauncherActivity;

/**
 * Runs the boost in the launcher window: on ACTION_BOOST it ends the background processes of the
 * drawer's apps and hands the memory it freed to the launcher's onBoostCompleted.
 */
public class BoosterView extends View {

    /**
     * Senders must go through LocalBroadcastManager, since the receiver is registered only there.
     */
    public static final String ACTION_BOOST = "com.welrovan.smart.android.beta.action.ACTION_BOOST";

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boost();
        }
    };

    public BoosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means a detached view receives no
        // boost requests and the receiver is not left registered.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter(ACTION_BOOST));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDetachedFromWindow();
    }

    private void boost() {
        // The cast requires the view to sit in a NexusLauncherActivity.
        NexusLauncherActivity launcher = (NexusLauncherActivity) Launcher.getLauncher(getContext());
        ActivityManager am = getContext().getSystemService(ActivityManager.class);
        long before = availableMemory(am);
        for (AppInfo app : launcher.getAppsView().getAppsStore().getApps()) {
            String packageName = app.componentName.getPackageName();
            // The launcher's own package is skipped so that it does not kill its own processes.
            if (!packageName.equals(getContext().getPackageName())) am.killBackgroundProcesses(packageName);
        }
        // The difference is clamped at zero because memory can also shrink meanwhile. Integer
        // division floors it to whole MiB, e.g. 1.5 MiB gives 1, and anything under 1 MiB counts
        // as no gain.
        long freedMb = Math.max(0, availableMemory(am) - before) / (1024 * 1024);
        // A gain picks boost_result filled with the amount, otherwise boost_result_optimized; the
        // boolean tells the launcher which case it got.
        launcher.onBoostCompleted(freedMb > 0 ? getContext().getString(R.string.boost_result, freedMb)
                : getContext().getString(R.string.boost_result_optimized), freedMb > 0);
    }

    private static long availableMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
