// Plain stand-in for Launcher3's StateManager, written for this project: moves the launcher between LauncherStates,
// letting every registered StateHandler set or animate its part. Handlers see the state being left; the new state is
// current once they have been asked.
package com.android.launcher3.statemanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.states.StateAnimationConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles only LauncherState and keeps no state listeners, unlike Launcher3's generic
 * StateManager, which notifies registered StateListeners as each transition starts and ends.
 */
public class StateManager {

    public interface StateHandler<STATE_TYPE> {

        void setState(STATE_TYPE state);

        void setStateWithAnimation(STATE_TYPE toState, StateAnimationConfig config, PendingAnimation animation);

        /** Progress (0 to 1) of a back gesture that would lead to toState. */
        default void onBackProgressed(STATE_TYPE toState, float backProgress) {
        }
    }

    private final Launcher mLauncher;
    private List<StateHandler<LauncherState>> mHandlers;
    private LauncherState mState = LauncherState.NORMAL;
    private LauncherState mLastStableState = LauncherState.NORMAL;
    private AnimatorSet mCurrentAnimation;

    public StateManager(Launcher launcher) {
        mLauncher = launcher;
    }

    public LauncherState getState() {
        return mState;
    }

    /** Where back leads from the current state. */
    public LauncherState getLastStableState() {
        return mLastStableState;
    }

    public boolean isInTransition() {
        return mCurrentAnimation != null;
    }

    private List<StateHandler<LauncherState>> getHandlers() {
        if (mHandlers == null) {
            mHandlers = new ArrayList<>();
            mLauncher.collectStateHandlers(mHandlers);
        }
        return mHandlers;
    }

    /** Lets every handler set its views for the current state again. */
    public void reapplyState() {
        // Runs even during a transition, whereas Launcher3's reapplyState leaves the handlers
        // alone while a state animation is running.
        for (StateHandler<LauncherState> handler : getHandlers()) handler.setState(mState);
    }

    public void goToState(LauncherState state) {
        goToState(state, true);
    }

    public void goToState(LauncherState state, boolean animated) {
        goToState(state, animated, null);
    }

    public void goToState(LauncherState state, boolean animated, Animator.AnimatorListener listener) {
        if (mCurrentAnimation != null) mCurrentAnimation.cancel();
        if (state == mState || !animated) {
            if (state != mState) {
                for (StateHandler<LauncherState> handler : getHandlers()) handler.setState(state);
                onStateChange(state);
            }
            if (listener != null) {
                AnimatorSet done = new AnimatorSet();
                listener.onAnimationStart(done);
                listener.onAnimationEnd(done);
            }
            return;
        }
        int duration = state == LauncherState.NORMAL
                ? mState.getTransitionDuration(mLauncher, false) : state.getTransitionDuration(mLauncher, true);
        PendingAnimation pending = new PendingAnimation(duration);
        StateAnimationConfig config = new StateAnimationConfig();
        for (StateHandler<LauncherState> handler : getHandlers()) {
            handler.setStateWithAnimation(state, config, pending);
        }
        onStateChange(state);
        AnimatorSet anim = pending.buildAnim();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCurrentAnimation == animation) mCurrentAnimation = null;
            }
        });
        if (listener != null) anim.addListener(listener);
        mCurrentAnimation = anim;
        anim.start();
    }

    private void onStateChange(LauncherState state) {
        mState.onLeavingState(mLauncher, state);
        mLastStableState = state.getHistoryForState(mState);
        mState = state;
        mLauncher.getDragLayer().announceForAccessibility(state.getDescription(mLauncher));
    }
}
