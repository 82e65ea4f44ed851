/*
 * Launcher state for search results. The workspace is marked inaccessible and keeps its content
 * scale without moving, all of its pages fade to zero alpha, and the hotseat takes the overview
 * workspace translation. The state reports vertical progress 0 and only SEARCH_CONTENT as visible,
 * and its open and close durations reuse the device profile's all-apps timings.
 */
package com.welrovan.smart.androidx.state;

import android.content.Context;
import android.util.Log;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.Themes;
import com.android.launcher3.views.ActivityContext;

public class SearchState extends LauncherState {

    private static final float PARALLAX_COEFFICIENT = 1f / 8;
    private static final int STATE_FLAGS = FLAG_WORKSPACE_INACCESSIBLE | 2;

    public SearchState(int id) {
        super(id, 11, STATE_FLAGS);
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & ActivityContext>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        // isToState true means this state is the destination, so the all-apps open duration
        // applies; otherwise the close duration applies.
        return isToState
                ? context.getDeviceProfile().allAppsOpenDuration
                : context.getDeviceProfile().allAppsCloseDuration;
    }

    @Override
    public String getDescription(Launcher launcher) {
        return launcher.getString(R.string.all_apps_search_results);
    }

    @Override
    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        // Workspace does not move
        return new ScaleAndTranslation(launcher.getDeviceProfile().workspaceContentScale,0, 0);
    }

    @Override
    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        // The scale comes from the workspace content scale, while the offset is borrowed from
        // OVERVIEW's workspace placement.
        ScaleAndTranslation overviewTranslation = OVERVIEW
                .getWorkspaceScaleAndTranslation(launcher);
        return new ScaleAndTranslation(launcher.getDeviceProfile().workspaceContentScale,
                overviewTranslation.translationX, overviewTranslation.translationY);
    }

    @Override
    public float getVerticalProgress(Launcher launcher) {
        // Progress 0 is the value that the transition handlers animate toward when entering this
        // state.
        return 0f;
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        // SearchTransitionController checks the SEARCH_CONTENT bit of this value.
        return SEARCH_CONTENT;
    }

    @Override
    public float getWorkspaceBackgroundAlpha(Launcher launcher) {
        return 1f;
    }

    @Override
    public int getWorkspaceScrimColor(Launcher launcher) {
        return Themes.getAttrColor(launcher, R.attr.allAppsScrimColor);
    }

    @Override
    public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        super.getWorkspacePageAlphaProvider(launcher);
        // Every page reports alpha 0 whatever its index, so all workspace pages are hidden in this
        // state.
        return new PageAlphaProvider(Interpolators.DEACCEL_2) {
                    @Override
                    public float getPageAlpha(int pageIndex) {
                        return 0f;
                    }
                };
    }


    @Override
    public void onLeavingState(Launcher launcher, LauncherState toState) {
        super.onLeavingState(launcher, toState);
        Log.e("SearchState", "STATE :" + toState);
    }

    @Override
    public LauncherState getHistoryForState(LauncherState previousState) {
        Log.e("SearchState", "getHistoryForState STATE :" + previousState);
        // Coming from ALL_APPS records ALL_APPS as the state to return to; any other previous
        // state defers to the base rule.
        return (previousState == ALL_APPS ) ? ALL_APPS : super.getHistoryForState(previousState);
    }
}
