// Plain stand-in for Launcher3's LauncherState, written for this project: the home screen's states and what each
// one shows. SEARCH is the project's own SearchState.
package com.android.launcher3;

import android.content.Context;
import android.view.animation.Interpolator;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.Themes;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.androidx.state.SearchState;

public class LauncherState {

    /** Bits of {@link #getVisibleElements}: 0x40 is the search view, 0x80 the option menu. */
    public static final int HOTSEAT_ICONS = 1;
    public static final int ALL_APPS_CONTENT = 2;
    public static final int WORKSPACE_PAGES = 4;
    public static final int EFFECTS_PANEL = 8;
    public static final int SEARCH_CONTENT = 0x40;
    public static final int OPTION_MENU_CONTENT = 0x80;

    /** The workspace takes no focus and is hidden from accessibility. */
    public static final int FLAG_WORKSPACE_INACCESSIBLE = 1;

    public static final LauncherState NORMAL = new Preset(0, 1, 0, 1f, HOTSEAT_ICONS | WORKSPACE_PAGES, 1f);
    public static final LauncherState ALL_APPS =
            new Preset(1, 4, FLAG_WORKSPACE_INACCESSIBLE, 0f, ALL_APPS_CONTENT, 1f);
    /**
     * OVERVIEW and EDIT_MODE shrink the workspace to the fixed 0.7 and 0.8 given here, where
     * Launcher3's states work out their scale from the device profile.
     */
    public static final LauncherState OVERVIEW =
            new Preset(2, 6, 0, 1f, HOTSEAT_ICONS | WORKSPACE_PAGES, 0.7f);
    public static final LauncherState EDIT_MODE =
            new Preset(3, 6, 0, 1f, WORKSPACE_PAGES | EFFECTS_PANEL, 0.8f);
    public static final LauncherState OPTION_MENU =
            new Preset(4, 1, FLAG_WORKSPACE_INACCESSIBLE, 0f, OPTION_MENU_CONTENT, 1f);
    public static final LauncherState SEARCH = new SearchState(5);

    public final int id;
    public final int containerType;
    private final int mFlags;

    public LauncherState(int id, int containerType, int flags) {
        this.id = id;
        this.containerType = containerType;
        mFlags = flags;
    }

    public boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    public <DEVICE_PROFILE_CONTEXT extends Context & ActivityContext>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        // Every state and both directions get a fixed 250 ms in this stub, and both arguments are
        // ignored; in Launcher3 this method is abstract and each state gives its own duration.
        return 250;
    }

    public String getDescription(Launcher launcher) {
        // This stub gives the activity's title, where Launcher3 describes the workspace's current
        // page.
        return launcher.getTitle().toString();
    }

    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(1, 0, 0);
    }

    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        return getWorkspaceScaleAndTranslation(launcher);
    }

    /** 0 when the apps view (or the overlay of this state) is fully up, 1 when it is away. */
    public float getVerticalProgress(Launcher launcher) {
        return 1;
    }

    public int getVisibleElements(Launcher launcher) {
        return HOTSEAT_ICONS | WORKSPACE_PAGES;
    }

    public float getWorkspaceBackgroundAlpha(Launcher launcher) {
        return 0;
    }

    public int getWorkspaceScrimColor(Launcher launcher) {
        return 0;
    }

    public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        return new PageAlphaProvider(Interpolators.LINEAR) {
            @Override
            public float getPageAlpha(int pageIndex) {
                return 1;
            }
        };
    }

    public void onLeavingState(Launcher launcher, LauncherState toState) {
    }

    /** The state that back leads to from this one, when it was entered from previousState. */
    public LauncherState getHistoryForState(LauncherState previousState) {
        return NORMAL;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + id + ")";
    }

    public static class ScaleAndTranslation {
        public float scale;
        public float translationX;
        public float translationY;

        public ScaleAndTranslation(float scale, float translationX, float translationY) {
            this.scale = scale;
            this.translationX = translationX;
            this.translationY = translationY;
        }
    }

    public abstract static class PageAlphaProvider {
        public final Interpolator interpolator;

        public PageAlphaProvider(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        public abstract float getPageAlpha(int pageIndex);
    }

    /** The stand-in's fixed states. */
    private static class Preset extends LauncherState {
        private final float mVerticalProgress;
        private final int mVisibleElements;
        private final float mWorkspaceScale;

        Preset(int id, int containerType, int flags, float verticalProgress, int visibleElements,
                float workspaceScale) {
            super(id, containerType, flags);
            mVerticalProgress = verticalProgress;
            mVisibleElements = visibleElements;
            mWorkspaceScale = workspaceScale;
        }

        @Override
        public float getVerticalProgress(Launcher launcher) {
            return mVerticalProgress;
        }

        @Override
        public int getVisibleElements(Launcher launcher) {
            return mVisibleElements;
        }

        @Override
        public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
            return new ScaleAndTranslation(mWorkspaceScale, 0, 0);
        }

        @Override
        public int getWorkspaceScrimColor(Launcher launcher) {
            return this == ALL_APPS ? Themes.getAttrColor(launcher, R.attr.allAppsScrimColor) : 0;
        }
    }
}
