/*
 * Drives the search container view through launcher transitions into and out of SEARCH. A progress
 * value, animated through SEARCH_PROGRESS, is passed inverted to the launcher's all-apps
 * transition. The view's alpha is built from a state slot and a pull-back slot, and a separate
 * animated scale shrinks the view during a predictive back gesture. setState applies a target at
 * once, while setStateWithAnimation queues animators and end listeners on the shared
 * PendingAnimation and calls onVisible, onHidden and resetSearch on the view; setupViews must run
 * first.
 */
package com.welrovan.smart.androidx.state;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.animation.Interpolator;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AnimatedFloat;
import com.android.launcher3.anim.AnimatorListeners;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.MultiPropertyFactory;
import com.android.launcher3.util.MultiValueAlpha;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.search.ActivitySearchContainerView;
import android.util.FloatProperty;

public class SearchTransitionController implements StateManager.StateHandler<LauncherState>, DeviceProfile.OnDeviceProfileChangeListener {

    public static final int REVERT_SWIPE_SEARCH_TO_HOME_ANIMATION_DURATION_MS = 200;
    private static final float SEARCH_PULL_BACK_ALPHA_DEFAULT = 1f;

    // MultiValueAlpha's properties associated with Search layout.
    private static final int INDEX_SEARCH_VIEW_PROGRESS = 0;
    private static final int INDEX_SEARCH_VIEW_PULLBACK = 1;
    private static final int SEARCH_VIEW_INDEX_COUNT = 2;

    /**
     * Scale pushed onto the search view on each change through onScaleProgressChanged. It starts
     * at 1 and is brought back to 1 after a search exit or by animateSearchToNoScale.
     */
    private final AnimatedFloat mSearchAppScale = new AnimatedFloat(this::onScaleProgressChanged);

    public static final FloatProperty<SearchTransitionController> SEARCH_PROGRESS =
            new FloatProperty<SearchTransitionController>("searchProgress") {
                @Override
                public Float get(SearchTransitionController o) {
                    return o.mProgress;
                }

                @Override
                public void setValue(SearchTransitionController o, float v) {
                    o.setProgress(v);
                }
            };

    /**
     * Pull-back alpha property: writes the pull-back slot, then sets the active recycler view's
     * alpha straight to 1.
     */
    public static final FloatProperty<SearchTransitionController> SEARCH_PULL_BACK_ALPHA =
            new FloatProperty<SearchTransitionController>("searchPullBackAlpha") {
                @Override
                public Float get(SearchTransitionController o) {
                    return o.getSearchViewPullbackAlpha().getValue();
                }

                @Override
                public void setValue(SearchTransitionController o, float v) {
                    o.getSearchViewPullbackAlpha().setValue(v);
                    o.mSearchView.getActiveRecyclerView().setAlpha(SEARCH_PULL_BACK_ALPHA_DEFAULT);
                }
            };


    private final NexusLauncherActivity mLauncher;
    private ActivitySearchContainerView<Launcher> mSearchView;
    private boolean mIsVerticalLayout;
    private boolean mIsTablet;
    private float mProgress;

    private MultiValueAlpha mSearchViewAlpha;

    /**
     * Registers itself for device profile changes so that the cached layout flags stay current;
     * progress starts at 1.
     */
    public SearchTransitionController(NexusLauncherActivity mLauncher) {
        this.mLauncher = mLauncher;
        DeviceProfile dp = mLauncher.getDeviceProfile();
        this.mProgress = 1f;
        mIsVerticalLayout = dp.isVerticalBarLayout();
        mIsTablet = dp.isTablet;
        mSearchAppScale.value = 1f;
        mLauncher.addOnDeviceProfileChangeListener(this);
    }

    @Override
    public void onDeviceProfileChanged(DeviceProfile dp) {
        mIsVerticalLayout = dp.isVerticalBarLayout();
        // In a vertical bar layout, the hotseat and page indicator translations are cleared to 0.
        if (mIsVerticalLayout) {
            mLauncher.getHotseat().setTranslationY(0);
            mLauncher.getWorkspace().getPageIndicator().setTranslationY(0);
        }
        mIsTablet = dp.isTablet;
    }

    /**
     * The launcher receives the inverse value: progress 1 sends 0, and progress 0.3 sends 0.7.
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        mLauncher.onAllAppsTransition(1-progress);
    }

    public float getProgress() {
        return mProgress;
    }

    private MultiPropertyFactory.MultiProperty getSearchViewProgressAlpha() {
        return mSearchViewAlpha.get(INDEX_SEARCH_VIEW_PROGRESS);
    }

    private MultiPropertyFactory.MultiProperty getSearchViewPullbackAlpha() {
        return mSearchViewAlpha.get(INDEX_SEARCH_VIEW_PULLBACK);
    }

    @Override
    public void setState(LauncherState state) {
        // Progress and alpha are applied immediately first. The visibility callbacks then compare
        // the target with the launcher's current state, and resetSearch runs for every target,
        // SEARCH included.
        setProgress(state.getVerticalProgress(mLauncher));
        setAlphas(state, new StateAnimationConfig(), PropertySetter.NO_ANIM_PROPERTY_SETTER);

        if (state == LauncherState.SEARCH && !mLauncher.isInState(LauncherState.SEARCH)) {
            mSearchView.onVisible();
        } else if (state != LauncherState.SEARCH && !mLauncher.isInState(LauncherState.NORMAL)) {
            mSearchView.onHidden();
        } else if (mLauncher.isInState(LauncherState.SEARCH) && state == LauncherState.NORMAL) {
            mSearchView.onHidden();
        }
        mSearchView.resetSearch();

        onProgressAnimationEnd();
    }

    @Override
    public void onBackProgressed(LauncherState state, float progress) {
        // Reacts only when backing out of SEARCH toward NORMAL or ALL_APPS. Example: an
        // interpolated value of 0.5 gives 0.9 + 0.5 × 0.1 = 0.95.
        if (mLauncher.isInState(LauncherState.SEARCH) && (LauncherState.NORMAL.equals(state) || LauncherState.ALL_APPS.equals(state))) {
            // Scale down from 1 towards 0.9 as the back gesture progresses
            float newScale = 0.9f +
                    (1f - Interpolators.PREDICTIVE_BACK_DECELERATED_EASE.getInterpolation(progress)) * (1 - 0.9f);

            mSearchAppScale.updateValue(newScale);
        }
    }

    /**
     * Called by the AnimatedFloat on every value change; it needs mSearchView, so scale updates
     * are valid only after setupViews.
     */
    private void onScaleProgressChanged() {
        float scale = mSearchAppScale.value;
        LauncherAnimUtils.SCALE_PROPERTY.set(mSearchView, scale);
    }

    public void animateSearchToNoScale() {
        // Animates the scale back to 1 over the 200 ms revert duration.
        mSearchAppScale.animateToValue(1f).setDuration(REVERT_SWIPE_SEARCH_TO_HOME_ANIMATION_DURATION_MS).start();
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
                                      PendingAnimation builder) {
        boolean searchTransition = false;
        Log.e("SearchTransition", "setStateWithAnimation:"+toState+" now:"+mLauncher.getStateManager().getState());
        // Leaving SEARCH: a programmatic transition hides the view at once, while a user-driven
        // one hides it only if the animation succeeds. In either case the pull-back alpha and the
        // scale are reset at the end.
        if ((mLauncher.isInState(LauncherState.SEARCH)) && !LauncherState.SEARCH.equals(toState)) {
            searchTransition = true;
            if (!config.userControlled) {
                mSearchView.onHidden();
            }
            builder.addEndListener(success -> {
                // Reset values from search view
                SEARCH_PULL_BACK_ALPHA.set(this, SEARCH_PULL_BACK_ALPHA_DEFAULT);

                if (config.userControlled) {
                    if (success) {
                        mSearchView.onHidden();
                    }
                }
                mSearchAppScale.updateValue(1f);
            });
        } else if ((mLauncher.isInState(LauncherState.ALL_APPS) || mLauncher.isInState(LauncherState.NORMAL))
                && LauncherState.SEARCH.equals(toState)) {
            searchTransition = true;
            builder.addEndListener(success -> {
                if (success) {
                    mSearchView.onVisible();
                }
            });
        }

        // Runs before the early return, so any target other than SEARCH clears the search even
        // when no search transition is under way.
        if (toState != LauncherState.SEARCH) {
            mSearchView.resetSearch();
        }


        if (!searchTransition) {
            return;
        }

        float targetProgress = toState.getVerticalProgress(mLauncher);
        // Already at the target progress: only the alphas are queued, and the view is hidden right
        // away when the target is not SEARCH.
        if (Float.compare(mProgress, targetProgress) == 0) {
            setAlphas(toState, config, builder);
            if (toState != LauncherState.SEARCH) {
                mSearchView.onHidden();
            }
            return;
        }

        // Linear for user-driven gestures so that progress tracks the finger, and decelerating
        // otherwise; an interpolator configured under key 0 takes precedence.
        Interpolator interpolator = config.getInterpolator(0,
                config.userControlled ? Interpolators.LINEAR : Interpolators.DEACCEL_1_7);
        // Starts explicitly from the cached mProgress rather than reading the value when the
        // animator begins.
        Animator anim = createSpringAnimation(mProgress, targetProgress);
        anim.setInterpolator(interpolator);
        anim.addListener(getProgressAnimatorListener());
        builder.add(anim);

        setAlphas(toState, config, builder);

        // Plays haptic feedback only when opening search from NORMAL with the premium all-apps
        // haptics flag off; FLAG_IGNORE_VIEW_SETTING makes it play even if the view has haptics
        // disabled.
        if (LauncherState.SEARCH.equals(toState) && mLauncher.isInState(LauncherState.NORMAL)
                    && !FeatureFlags.ENABLE_PREMIUM_HAPTICS_ALL_APPS.get()) {
            mSearchView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    public Animator createSpringAnimation(float... properties) {
        return ObjectAnimator.ofFloat(this, SEARCH_PROGRESS, properties);
    }

    public void setAlphas(LauncherState state, StateAnimationConfig config, PropertySetter setter) {
        // SearchState returns SEARCH_CONTENT, so search is the state that shows the view.
        boolean visible = (state.getVisibleElements(mLauncher) & LauncherState.SEARCH_CONTENT) != 0;

        Interpolator searchFade = config.getInterpolator(20, Interpolators.LINEAR);

        // Use linear interpolators to ensure that the fade in and out are symmetrical, so that
        // reversing the animation speeds up the fade (otherwise, the effect is very jarring).
        setter.setFloat(getSearchViewProgressAlpha(), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                visible ? 1 : 0,
                searchFade);

        // The pull-back slot follows the same visibility choice, so after a transition both slots
        // sit at 1 or both sit at 0.
        setter.setFloat(getSearchViewPullbackAlpha(), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                visible ? SEARCH_PULL_BACK_ALPHA_DEFAULT : 0, searchFade);
    }

    public Animator.AnimatorListener getProgressAnimatorListener() {
        return AnimatorListeners.forSuccessCallback(this::onProgressAnimationEnd);
    }

    private void onProgressAnimationEnd() {
        if (Float.compare(mProgress, 1) != 0 || mLauncher.isInState(LauncherState.SEARCH)) {
            if (Float.compare(mProgress, 0) == 0) {

            }
        }
    }

    /**
     * Creates the two-slot alpha holder on the given view and lets it update the view's visibility
     * from the combined alpha; this must be called before any state is applied.
     */
    public void setupViews(ActivitySearchContainerView<Launcher> searchViewContainer) {
        this.mSearchView = searchViewContainer;

        mSearchViewAlpha = new MultiValueAlpha(this.mSearchView, SEARCH_VIEW_INDEX_COUNT);
        mSearchViewAlpha.setUpdateVisibility(true);
    }

}
