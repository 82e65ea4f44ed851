// Plain stand-in for Launcher3's LauncherAllAppsContainerView, written for this project: the app drawer. It lists
// this device's launchable apps (each launched through the launcher's startActivitySafely) under a header with
// the search bar and the themes button, and as a StateHandler slides up for ALL_APPS.
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DragSource;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.MultiPropertyFactory;
import com.android.launcher3.util.MultiValueAlpha;
import com.welrovan.smart.androidx.apps.AppsPagedView;

import java.util.List;

/**
 * In Launcher3, the all-apps container is not a StateHandler; AllAppsTransitionController handles
 * the slide progress and the scrim for each LauncherState. This stub does that work itself,
 * through PROGRESS and setProgress.
 */
public class LauncherAllAppsContainerView extends FrameLayout
        implements DragSource, StateManager.StateHandler<LauncherState> {

    private static final FloatProperty<LauncherAllAppsContainerView> PROGRESS =
            new FloatProperty<LauncherAllAppsContainerView>("allAppsProgress") {
                @Override
                public Float get(LauncherAllAppsContainerView view) {
                    return view.mProgress;
                }

                @Override
                public void setValue(LauncherAllAppsContainerView view, float value) {
                    view.setProgress(value);
                }
            };

    private final AllAppsStore mAppsStore = new AllAppsStore();
    private final MultiValueAlpha mAlpha = new MultiValueAlpha(this, 1);
    private RecyclerView mAppsList;
    private AppsPagedView mPagedView;
    private View mHeader;
    private float mProgress = 1;
    private boolean mInOverviewMode;

    public LauncherAllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAlpha.setUpdateVisibility(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = findViewById(R.id.all_apps_header);
        findViewById(R.id.all_apps_search).setOnClickListener(v -> launcher().openSearchFromDrawer(v));
        mAppsList = findViewById(R.id.apps_list);
        mPagedView = findViewById(R.id.apps_paged);
        // Launcher3 takes the drawer's column count from the device profile, but this stub always
        // uses four columns.
        mAppsList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mAppsList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new BubbleTextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((BubbleTextView) holder.itemView).applyFromItemInfo(mAppsStore.getApps().get(position));
            }

            @Override
            public int getItemCount() {
                return mAppsStore.getApps().size();
            }
        });
    }

    private Launcher launcher() {
        return Launcher.getLauncher(getContext());
    }

    public AllAppsStore getAppsStore() {
        return mAppsStore;
    }

    public void bindApps(List<AppInfo> apps) {
        mAppsStore.setApps(apps);
        updateSuggestions();
        mPagedView.resetAppList(false);
    }

    /** The pager style's view (shown while the drawer mode is pager). */
    public AppsPagedView getPagedView() {
        return mPagedView;
    }

    /** Shows the store's apps again. */
    public void updateSuggestions() {
        mAppsList.getAdapter().notifyDataSetChanged();
    }

    /** Lays out and redraws the header again (after a theme or icon pack change). */
    public void updateHeader() {
        mHeader.requestLayout();
        mHeader.invalidate();
    }

    /** Pager (true) or vertical drawer (false). */
    public void setDrawerMode(boolean isPager) {
        mAppsList.setVisibility(isPager ? GONE : VISIBLE);
        mPagedView.setVisibility(isPager ? VISIBLE : GONE);
    }

    /** Shrinks the drawer and shows the effects panel under it. */
    public void enterOverviewMode() {
        mInOverviewMode = true;
        animate().scaleX(0.8f).scaleY(0.8f);
        launcher().setEffectsPanelVisible(true);
    }

    public boolean isInOverviewMode() {
        return mInOverviewMode;
    }

    public void exitOverviewMode(boolean animate) {
        mInOverviewMode = false;
        if (animate) {
            animate().scaleX(1).scaleY(1);
        } else {
            setScaleX(1);
            setScaleY(1);
        }
        launcher().setEffectsPanelVisible(false);
    }

    /** 0 is fully up, 1 fully down; the scrim follows through the launcher's onAllAppsTransition. */
    private void setProgress(float progress) {
        mProgress = progress;
        setTranslationY(progress * launcher().getDeviceProfile().allAppsShiftRange);
        launcher().onAllAppsTransition(1 - progress);
    }

    @Override
    public void setState(LauncherState state) {
        apply(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config, PendingAnimation animation) {
        apply(toState, animation);
    }

    private void apply(LauncherState state, PropertySetter setter) {
        boolean visible = (state.getVisibleElements(launcher()) & LauncherState.ALL_APPS_CONTENT) != 0;
        if (!visible && mInOverviewMode) exitOverviewMode(false);
        setter.setFloat(this, PROGRESS, state.getVerticalProgress(launcher()),
                visible ? Interpolators.DEACCEL_1_7 : Interpolators.LINEAR);
        setter.setFloat(mAlpha.get(0), MultiPropertyFactory.MULTI_PROPERTY_VALUE, visible ? 1 : 0,
                Interpolators.LINEAR);
    }
}
