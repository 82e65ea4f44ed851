/*
 * Moves a menu overlay layout and the launcher's blurred background together as the launcher
 * enters and leaves OPTION_MENU. One progress value drives both. setProgress gives the background
 * the inverse value and turns progress times the shift range into one of two summed Y-translation
 * slots. The layout's alpha is built from two slots, one for state visibility and one for
 * pull-back. setState applies a target at once through a no-op setter, while setStateWithAnimation
 * adds an ObjectAnimator on MENU_PROGRESS and the alpha changes to the shared PendingAnimation;
 * setupView must run before any of these, since the views and both holders are null until then.
 */
package com.welrovan.smart.androidx.state;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorListeners;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.MultiPropertyFactory;
import com.android.launcher3.util.MultiValueAlpha;
import com.welrovan.smart.android.beta.blur.BlurBackgroundView;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.view.MenuOverviewLayout;
import android.util.FloatProperty;

public class OptionStateHandler implements StateManager.StateHandler<LauncherState> {

    /**
     * Animatable pull-back alpha: writes the pull-back slot of the combined alpha, then writes 1
     * straight onto the layout's own alpha.
     */
    public static final FloatProperty<OptionStateHandler> MENU_PULL_BACK_ALPHA =
            new FloatProperty<OptionStateHandler>("menuAppsPullBackAlpha") {
                @Override
                public Float get(OptionStateHandler o) {
                    return o.getOptionViewPullbackAlpha().getValue();
                }

                @Override
                public void setValue(OptionStateHandler o, float v) {
                    o.getOptionViewPullbackAlpha().setValue(v);
                    o.mMenuOverviewLayout.setAlpha(MENU_PULL_BACK_ALPHA_DEFAULT);
                }
            };

    /**
     * Animatable pull-back offset: writes the pull-back translation slot, then sets the layout's
     * translationY directly to 0.
     */
    public static final FloatProperty<OptionStateHandler> MENU_PULL_BACK_TRANSLATION =
            new FloatProperty<OptionStateHandler>("optionPullBackTranslation") {
                @Override
                public Float get(OptionStateHandler o) {
                    return o.getMenuViewPullbackTranslationY().getValue();
                }

                @Override
                public void setValue(OptionStateHandler o, float v) {
                    o.getMenuViewPullbackTranslationY().setValue(v);
                    o.mMenuOverviewLayout.setTranslationY(
                            MENU_PULL_BACK_TRANSLATION_DEFAULT);
                }
            };

    /**
     * Progress property used by createMenuSpringAnimation; it reads the cached mProgress and
     * writes through setProgress, so the background and the translation follow every animation
     * frame.
     */
    public static final FloatProperty<OptionStateHandler> MENU_PROGRESS =
            new FloatProperty<OptionStateHandler>("optionProgress") {
                @Override
                public Float get(OptionStateHandler o) {
                    return o.mProgress;
                }

                @Override
                public void setValue(OptionStateHandler o, float v) {
                    o.setProgress(v);
                }
            };

    /**
     * Values the pull-back slots are restored to after leaving OPTION_MENU; the alpha value is
     * also the pull-back alpha used while the menu is visible.
     */
    private static final float MENU_PULL_BACK_ALPHA_DEFAULT = 1f;
    private static final float MENU_PULL_BACK_TRANSLATION_DEFAULT = 0f;

    // MultiValueAlpha's properties associated with Menu Overview layout.
    private static final int INDEX_MENU_VIEW_PROGRESS = 0;
    /**
     * These indices select slots in both mOptionMenuAlpha and mMenuViewTranslationY. The count
     * must stay above the highest index.
     */
    private static final int INDEX_MENU_VIEW_PULLBACK = 1;
    private static final int MENU_VIEW_INDEX_COUNT = 2;

    private final NexusLauncherActivity launcher;

    private MenuOverviewLayout mMenuOverviewLayout;
    private BlurBackgroundView mBackgroundView;

    private float mProgress;
    /**
     * Translation reached by the progress slot at progress 1; read from the device profile's
     * all-apps shift range.
     */
    private float mShiftRange;
    private MultiValueAlpha mOptionMenuAlpha;
    private MultiPropertyFactory<View> mMenuViewTranslationY;

    /**
     * Starts at progress 1 without touching any view, because the views only exist after
     * setupView; the shift range is read once here and changes only through setShiftRange.
     */
    public OptionStateHandler(NexusLauncherActivity launcher) {
        this.launcher = launcher;
        setShiftRange(launcher.getDeviceProfile().allAppsShiftRange);
        this.mProgress = 1.0F;
    }

    public void setupView(MenuOverviewLayout menuView) {
        this.mMenuOverviewLayout = menuView;
        mMenuOverviewLayout.setVisibility(View.VISIBLE);

        mBackgroundView = launcher.getBackground();
        mBackgroundView.setVisibility(View.VISIBLE);

        // Two slots, addressed by INDEX_MENU_VIEW_PROGRESS and INDEX_MENU_VIEW_PULLBACK;
        // setUpdateVisibility lets the holder update the layout's visibility from the combined
        // alpha.
        mOptionMenuAlpha = new MultiValueAlpha(this.mMenuOverviewLayout, MENU_VIEW_INDEX_COUNT);
        mOptionMenuAlpha.setUpdateVisibility(true);

        // Both translation sources are summed into the final Y translation
        if (Utilities.ATLEAST_N) {
            mMenuViewTranslationY = new MultiPropertyFactory<>(mMenuOverviewLayout,
                    LauncherAnimUtils.VIEW_TRANSLATE_Y, MENU_VIEW_INDEX_COUNT,
                    Float::sum);
        } else {
            mMenuViewTranslationY = new MultiPropertyFactory<>(mMenuOverviewLayout,
                    LauncherAnimUtils.VIEW_TRANSLATE_Y, MENU_VIEW_INDEX_COUNT, (a, b) -> a + b);
        }
        // Pushes progress 1 onto the newly created background and translation holders so that they
        // match mProgress.
        setProgress(1);
    }

    private MultiPropertyFactory.MultiProperty getMenuViewProgressTranslationY() {
        return mMenuViewTranslationY.get(INDEX_MENU_VIEW_PROGRESS);
    }

    private MultiPropertyFactory.MultiProperty getMenuViewPullbackTranslationY() {
        return mMenuViewTranslationY.get(INDEX_MENU_VIEW_PULLBACK);
    }

    /**
     * Example: with a shift range of 1000 and progress 0.25, the background gets 0.75 and the
     * progress translation slot gets 250, to which the pull-back slot is added.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        mBackgroundView.setProgress(1 - progress);
        getMenuViewProgressTranslationY().setValue(progress * mShiftRange);
    }

    public void setShiftRange(float shiftRange) {
        mShiftRange = shiftRange;
    }

    /**
     * With a single value the animator starts from the current mProgress, read through
     * MENU_PROGRESS; with two or more values they are used as explicit keyframes.
     */
    public Animator createMenuSpringAnimation(float... properties) {
        return ObjectAnimator.ofFloat(this, MENU_PROGRESS, properties);
    }

    @Override
    public void setState(LauncherState state) {
        // Acts only when leaving OPTION_MENU or when the launcher is currently NORMAL; any other
        // current state leaves the menu untouched. Progress is applied before the alphas and
        // onVisible, and the end hook then runs as if an animation had finished.
        if ((launcher.isInState(LauncherState.OPTION_MENU) && !LauncherState.OPTION_MENU.equals(state)) || launcher.isInState(LauncherState.NORMAL)) {
            setProgress(state.getVerticalProgress(launcher));
            setAlphas(state, new StateAnimationConfig(), PropertySetter.NO_ANIM_PROPERTY_SETTER);
            if (state == LauncherState.OPTION_MENU) {
                mMenuOverviewLayout.onVisible();
            }
            onProgressAnimationEnd();
        }
    }

    private MultiPropertyFactory.MultiProperty getOptionViewProgressAlpha() {
        return mOptionMenuAlpha.get(INDEX_MENU_VIEW_PROGRESS);
    }

    private MultiPropertyFactory.MultiProperty getOptionViewPullbackAlpha() {
        return mOptionMenuAlpha.get(INDEX_MENU_VIEW_PULLBACK);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState,
                                      StateAnimationConfig config, PendingAnimation anim) {
        // Only two transitions are handled. Leaving OPTION_MENU adds an end listener that restores
        // both pull-back values whether or not the animation succeeded. NORMAL to OPTION_MENU
        // calls onVisible only on success. Every other transition returns before anything is
        // added.
        if (launcher.isInState(LauncherState.OPTION_MENU) && !LauncherState.OPTION_MENU.equals(toState)) {
            anim.addEndListener(success -> {
                MENU_PULL_BACK_ALPHA.set(this, MENU_PULL_BACK_ALPHA_DEFAULT);
                MENU_PULL_BACK_TRANSLATION.set(this, MENU_PULL_BACK_TRANSLATION_DEFAULT);
            });
        } else if (launcher.isInState(LauncherState.NORMAL) && LauncherState.OPTION_MENU.equals(toState)) {
            anim.addEndListener(success -> {
                if (success) {
                    mMenuOverviewLayout.onVisible();
                }
            });
        } else {
            return;
        }

        float targetProgress = toState.getVerticalProgress(launcher);
        // Already at the target progress, so only the alpha changes are added and no progress
        // animator is created.
        if (Float.compare(mProgress, targetProgress) == 0) {
            setAlphas(toState, config, anim);
            return;
        }

        // Uses the config's interpolator under key 22 if one is set. Otherwise it is linear while
        // the user drives the gesture, so the menu tracks the finger, and a decelerating curve for
        // programmatic transitions.
        Interpolator interpolator = config.getInterpolator(22,
                config.userControlled ? Interpolators.LINEAR : Interpolators.DEACCEL_1_7);
        Animator progressAnim = createMenuSpringAnimation(targetProgress);
        progressAnim.setInterpolator(interpolator);
        progressAnim.addListener(getProgressAnimatorListener());
        anim.add(progressAnim);

        // Alphas are added after the progress animator so that both run inside the same
        // PendingAnimation.
        setAlphas(toState, config, anim);
    }

    public Animator.AnimatorListener getProgressAnimatorListener() {
        return AnimatorListeners.forSuccessCallback(this::onProgressAnimationEnd);
    }

    private void onProgressAnimationEnd() {

        if (Float.compare(mProgress, 1) == 0) {

        }

        if (Float.compare(mProgress, 0) == 0) {

        }
    }

    public void setAlphas(LauncherState state, StateAnimationConfig config, PropertySetter setter) {
        // The menu counts as visible only when the state's visible elements include
        // OPTION_MENU_CONTENT; both alpha slots then move to 1 together, and otherwise both move
        // to 0.
        boolean visible = (state.getVisibleElements(launcher) & LauncherState.OPTION_MENU_CONTENT) != 0;

        Interpolator menuFade = config.getInterpolator(21, Interpolators.LINEAR);

        // Use linear interpolators to ensure that the fade in and out are symmetrical, so that
        // reversing the animation speeds up the fade (otherwise, the effect is very jarring).
        setter.setFloat(getOptionViewProgressAlpha(), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                visible ? 1 : 0,
                menuFade);


        setter.setFloat(getOptionViewPullbackAlpha(), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                visible ? MENU_PULL_BACK_ALPHA_DEFAULT : 0, menuFade);


    }
}
