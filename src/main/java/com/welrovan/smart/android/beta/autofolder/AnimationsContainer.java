/*
 * Keeps 67 drawable frame ids, in order, in a lazily created singleton and builds frame-by-frame
 * animations from them, forward or reversed, at FPS frames per second. FramesSequenceAnimation
 * copies the ids into an array and shows frame 0 at once. On start it posts a Handler loop that
 * shows the next frame on each tick while the view is shown. The loop ends when stop has been
 * called, the softly held ImageView is gone, or the last frame is reached, and then it calls the
 * OnAnimationStoppedListener if one is set.
 */
package com.welrovan.smart.android.beta.autofolder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.snakegame.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnimationsContainer {

    /**
     * The order here is the forward playback order; createSplashRevAnim reverses a copy, so this
     * list keeps its order.
     */
    final List<Integer> list;

    /**
     * Read each time an animation is created, so a change affects only later animations. Example:
     * 30 gives a frame delay of 1000 / 30 = 33 ms (integer division).
     */
    public int FPS = 30;  // animation FPS

    // single instance procedures
    private static AnimationsContainer mInstance;

    private AnimationsContainer() {

        list = new ArrayList<>(Arrays.asList(
                R.drawable.animation_logo_1, R.drawable.animation_logo_2, R.drawable.animation_logo_3,
                R.drawable.animation_logo_4, R.drawable.animation_logo_5, R.drawable.animation_logo_6,
                R.drawable.animation_logo_7, R.drawable.animation_logo_8, R.drawable.animation_logo_9,
                R.drawable.animation_logo_10, R.drawable.animation_logo_11, R.drawable.animation_logo_12,
                R.drawable.animation_logo_13, R.drawable.animation_logo_14, R.drawable.animation_logo_15,
                R.drawable.animation_logo_16, R.drawable.animation_logo_17, R.drawable.animation_logo_18,
                R.drawable.animation_logo_19, R.drawable.animation_logo_20, R.drawable.animation_logo_21,
                R.drawable.animation_logo_22, R.drawable.animation_logo_23, R.drawable.animation_logo_24,
                R.drawable.animation_logo_25, R.drawable.animation_logo_26, R.drawable.animation_logo_27,
                R.drawable.animation_logo_28, R.drawable.animation_logo_29, R.drawable.animation_logo_30,

                R.drawable.animation_logo_31, R.drawable.animation_logo_32, R.drawable.animation_logo_33,
                R.drawable.animation_logo_34, R.drawable.animation_logo_35, R.drawable.animation_logo_36,
                R.drawable.animation_logo_37, R.drawable.animation_logo_38, R.drawable.animation_logo_39,
                R.drawable.animation_logo_40, R.drawable.animation_logo_41, R.drawable.animation_logo_42,
                R.drawable.animation_logo_43, R.drawable.animation_logo_44, R.drawable.animation_logo_45,
                R.drawable.animation_logo_46, R.drawable.animation_logo_47, R.drawable.animation_logo_48,
                R.drawable.animation_logo_49, R.drawable.animation_logo_50, R.drawable.animation_logo_51,
                R.drawable.animation_logo_52, R.drawable.animation_logo_53, R.drawable.animation_logo_54,
                R.drawable.animation_logo_55, R.drawable.animation_logo_56, R.drawable.animation_logo_57,
                R.drawable.animation_logo_58, R.drawable.animation_logo_59, R.drawable.animation_logo_60,
                R.drawable.animation_logo_61, R.drawable.animation_logo_62, R.drawable.animation_logo_63,
                R.drawable.animation_logo_64, R.drawable.animation_logo_65, R.drawable.animation_logo_66,
                R.drawable.animation_logo_67)
        );
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static AnimationsContainer getInstance() {
        if (mInstance == null)
            mInstance = new AnimationsContainer();

        return mInstance;
    }

    public FramesSequenceAnimation createSplashAnim(ImageView iv) {
        return new FramesSequenceAnimation(iv, list, FPS);
    }

    public FramesSequenceAnimation createSplashRevAnim(ImageView iv) {
        // Copied before reversing so the shared list is not changed.
        ArrayList<Integer> reversedList = new ArrayList<>(list);
        Collections.reverse(reversedList);
        return new FramesSequenceAnimation(iv, reversedList, FPS);
    }

    // animation class - receives a list of resources and shows them one by one in the image view
    public static class FramesSequenceAnimation {

        private final Bitmap nextBitmap = null;
        private final int[] mFrames; // animation frames
        // end call back
        private OnAnimationStoppedListener mOnAnimationStoppedListener;
        private final Handler mHandler;
        /**
         * Starts at -1 so the first getNext returns frame 0, the frame the constructor already
         * shows.
         */
        private int mIndex;
        private boolean mShouldRun;
        private boolean mIsRunning;
        /**
         * Only a soft reference is held. If the view is cleared, get returns null and the next
         * tick ends the loop.
         */
        private final SoftReference<ImageView> mSoftReferenceImageView;
        private final int mDelayMillis;

        public FramesSequenceAnimation(ImageView imageView, List<Integer> mframeList, int fps) {

            mFrames = new int[mframeList.size()];

            for (int i = 0; i < mframeList.size(); i++)
                mFrames[i] = mframeList.get(i);

            mIndex = -1;
            mSoftReferenceImageView = new SoftReference<>(imageView);
            // The no-argument Handler uses the constructing thread's looper, so every tick and the
            // stop callback run on that thread.
            mHandler = new Handler();
            mShouldRun = false;
            mIsRunning = false;
            // Integer division: fps 30 gives 33 ms, fps 0 throws ArithmeticException.
            mDelayMillis = 1000 / fps;  // frame delay

            // An empty frame list fails here with an index out of bounds.
            imageView.setImageResource(mFrames[0]); // show the first frame

        }

        public FramesSequenceAnimation setListener(OnAnimationStoppedListener listener) {
            mOnAnimationStoppedListener = listener;
            return this;
        }

        private int getNext() {
            mIndex++;
            // Past the end the index wraps to 0.
            if (mIndex >= mFrames.length)
                mIndex = 0;
            return mFrames[mIndex];
        }

        private boolean isLast() {
            // Example: with 67 frames this becomes true at index 66, so frame 66 is shown and the
            // following tick ends the loop.
            return mIndex >= mFrames.length - 1;
        }

        public synchronized void start() {
            // Set even when already running. A start after stop but before the next tick therefore
            // cancels the stop and the loop continues.
            mShouldRun = true;
            if (mIsRunning)
                return;
            // Set before the first tick runs, so a second start posts no second loop.
            mIsRunning = true;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    ImageView imageView = mSoftReferenceImageView.get();
                    // Every way of ending, whether stop, a lost view or the last frame, goes
                    // through here and calls the listener.
                    if (!mShouldRun || imageView == null || isLast()) {
                        mIsRunning = false;
                        if (mOnAnimationStoppedListener != null) // report end animation by call back fun
                            mOnAnimationStoppedListener.onAnimationStopped();
                        return;
                    }

                    mIsRunning = true;
                    // The next tick is queued before this frame is set.
                    mHandler.postDelayed(this, mDelayMillis);

                    // While the view is hidden the index does not advance. The loop keeps polling
                    // and resumes from the same frame once the view is shown.
                    if (imageView.isShown()) {
                        int imageRes = getNext();  // get the next frame
                        imageView.setImageResource(imageRes);
                    }
                }
            };
            mHandler.post(runnable);
        }

        public synchronized void stop() {
            // Only sets the flag; the loop ends at its next tick, up to mDelayMillis later, and
            // the listener still fires then.
            mShouldRun = false;
        }

    }

    // a call back to report when the animation stopped
    public interface OnAnimationStoppedListener {
        void onAnimationStopped();
    }

}
