/*
 * Builds and drives the lock screen UI. initView takes the ServiceLayout view and sets up a
 * three-page pager: page 0 holds the security layout, page 1 is the main content, and landing on
 * any other page either bounces back or unlocks. It also wires the sliding control panel, the
 * camera and shortcut buttons, and pattern, passcode or no protection, chosen from LockSetting and
 * AppSettings. Shortcut buttons store a PendingIntent on the ScreenLockImpl, then either open page
 * 0 or call onStop(true). After more than four wrong entries, input is disabled and mRunnable
 * counts down a 30-second wait.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.animation.ArgbEvaluator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.screenlock.views.BlurringView;
import com.welrovan.smart.android.beta.screenlock.views.ShimmerTextView;
import com.welrovan.smart.android.beta.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.beta.screenlock.widget.DisableViewPager;
import com.welrovan.smart.android.beta.screenlock.widget.ParallaxPageTransformer;
import com.welrovan.smart.android.beta.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.beta.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.widget.slidinguppanel.PanelSlideListener;
import com.welrovan.smart.android.beta.widget.slidinguppanel.PanelState;
import com.welrovan.smart.android.beta.widget.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.List;

public class LockScreenViewController {
    private View bottom;
    private ImageView handleCp;
    private ImageView handleLock;

    /**
     * Receives onInit during initView, and is registered or unregistered as the screen turns on or
     * off.
     */
    private final DynamicHandler dynamicHandler = new DynamicHandler();

    private BlurringView mBlurView;
    private View mControlPanel;
    private ImageView lockImage;
    private DisableViewPager mPager;
    private Context mContext;
    private View mDynamicView;
    private View mProtectionLayout;
    private PasscodeLockLayout mPasscodeLockLayout;
    private PatternLockLayout mPatternLockLayout;
    /**
     * Wrong entries since the last lockout ended; mRunnable resets it to 0 once the wait is over.
     */
    private int attempt = 0;
    /**
     * Fixed during initView; true only when a pattern or passcode layout was actually created, and
     * it decides whether shortcuts open page 0 or unlock directly.
     */
    private boolean isSecured = false;
    /**
     * Time the lockout began, or 0 when no lockout is running; the check methods test it so a new
     * countdown never restarts an active one.
     */
    private long startTime = 0;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs this
     * controller.
     */
    private final Handler mHandler = new Handler();
    private LockInterface lp;

    /**
     * Returns silently when initView has not run, vibration is turned off in LockSetting, or the
     * device has no vibrator; API 26+ uses a one-shot effect at default amplitude, older versions
     * use vibrate(long).
     */
    public void doVibration(long time) {
        if (mContext == null) return;
        boolean enable = LockSetting.get().isVibrationEnabled(false);
        if (!enable) return;
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (!v.hasVibrator()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(time);
        }
    }

    /**
     * Lockout countdown tick that reposts itself every second until 30 s have passed. For example,
     * 12,500 ms after startTime the integer division gives 12, so the message shows 18 seconds.
     * Once the wait is over it clears attempt and startTime, re-enables the layout and returns it
     * to unlock or verify mode.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mContext == null) return;
            if (System.currentTimeMillis() - startTime >= 1000 * 30) {
                attempt = 0;
                startTime = 0;
                if (mPatternLockLayout != null) {
                    mPatternLockLayout.setEnable(true);
                    mPatternLockLayout.updateStage(PatternLockLayout.Stage.Unlock);
                } else if (mPasscodeLockLayout != null) {
                    mPasscodeLockLayout.setEnable(true);
                    mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_VERIFY);
                }
            } else {
                int second = (int) (30 - (System.currentTimeMillis() - startTime) / 1000);
                String more_wait_msg = mContext.getString(R.string.more_wait, second);
                if (mPatternLockLayout != null) {
                    mPatternLockLayout.setMessage(more_wait_msg);
                } else if (mPasscodeLockLayout != null) {
                    mPasscodeLockLayout.setMessage(more_wait_msg);
                }
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    /**
     * Moves the pager to the security page through openPasscodeLock.
     */
    public void openLock() {
        openPasscodeLock(true);
    }

    /**
     * Tries three sources in turn. First, the still-image camera action: if it resolves to a
     * default activity, that package's launch intent is used. Next, ACTION_IMAGE_CAPTURE is
     * returned as-is if any activity handles it, or else through the same launch-intent lookup.
     * Last, ControlPanelHandler's "app_camera" tag. Exceptions are printed and fall through to the
     * next source, so the result can still be null.
     */
    private Intent getCameraIntent(Context context){
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        try {
            PackageManager pm = context.getPackageManager();
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(info != null && info.activityInfo != null){
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(!infos.isEmpty()){
                    intent = pm.getLaunchIntentForPackage(info.activityInfo.packageName);
                    if(intent!=null){
                        return intent;
                    }
                }
            }
            // No launch intent was found, so intent is cleared to let the capture-action fallback
            // run.
            intent = null;
        }catch (Exception e){
            intent = null;
            e.printStackTrace();
        }
        if(intent == null){
            try {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                PackageManager pm = context.getPackageManager();
                if(intent.resolveActivity(pm) != null){
                    return intent;
                }
                ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(info != null && info.activityInfo != null){
                    List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if(!infos.isEmpty()){
                        intent = pm.getLaunchIntentForPackage(info.activityInfo.packageName);
                        if(intent!=null){
                            return intent;
                        }
                    }
                }
                intent = null;
            }catch (Exception e){
                intent = null;
                e.printStackTrace();
            }
        }
        if (intent == null) {
            intent = ControlPanelHandler.getIntentByTag(context, "app_camera");
        }
        return intent;
    }

    /**
     * Lockout state and both layout references are reset first, so a repeated call never keeps the
     * previous lock type or a running countdown.
     */
    public ViewGroup initView(Context context, ScreenLockImpl screenLock, INotificationController mNotificationListener) {
        mContext = context;
        attempt = 0;
        startTime = 0;
        mPatternLockLayout = null;
        mPasscodeLockLayout = null;
        this.lp = ThemeSettings.get(context).getLockPack();
        ServiceLayout view = ServiceLayout.getView(context);
        view.setClickable(true);
        lockImage = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.image_lock_background);
        mProtectionLayout = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.securiy_parent);
        mBlurView = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.blurView);
        mDynamicView = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.layout_dynamic_content);
        // Tapping the content area only collapses an expanded control panel.
        mDynamicView.setOnClickListener(v -> {
            if (panelLayout != null) {
                if (panelLayout.isExpanded()) {
                    panelLayout.collapsePane();
                }
            }
        });
        FrameLayout mSecurityContainer = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.securiy_container);
        mUnlockBar = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.slide_lock_text);
        mPager = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.pager_lock);
        panelLayout = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.page1);
        panelLayout.setFadeOnClickListener(v -> {
            if (panelLayout != null) {
                if (panelLayout.isExpanded()) {
                    panelLayout.collapsePane();
                }
            }
        });
        // Pages are the pager's own child views: instantiateItem hands back the child at that
        // position, and destroyItem does nothing, so no page view is ever removed.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return mPager.getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

        });
        // Read once here; a change to the setting takes effect only on the next initView.
        final boolean hasPasscode = LockSetting.get().isSecLockEnabled();
        // A limit of 3 keeps every page attached.
        mPager.setOffscreenPageLimit(3);
        // Starts on the main page without animation.
        mPager.setCurrentItem(1, false);
        mPager.setPageTransformer(true, new ParallaxPageTransformer());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // At position 0 the offset grows as the user drags from the security page toward
                // page 1, so the blur and protection fade out while the content fades in; at
                // offset 0.25 the blur is 0.75 and the content 0.25. At position 1 the reverse
                // fade happens toward page 2.
                if (position == 0) {
                    mBlurView.setAlpha(1 - positionOffset);
                    mProtectionLayout.setAlpha(1 - positionOffset);
                    mDynamicView.setAlpha(positionOffset);
                } else if (position == 1) {
                    mBlurView.setAlpha(positionOffset);
                    mDynamicView.setAlpha(1 - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Returning to page 1 drops any shortcut intent waiting for unlock. On another
                // page, a secured lock shows the security page for page 0 and snaps back to page 1
                // from page 2. Without a layout, any other page unlocks through onStop(true).
                if (position == 1) {
                    mDynamicView.setAlpha(1);
                    mBlurView.setAlpha(0);
                    screenLock.setPendingIntent(null);
                } else if (hasPasscode && (mPasscodeLockLayout != null || mPatternLockLayout != null)) {
                    if (position == 0) {
                        openPasscodeLock(false);
                    } else {
                        mPager.setCurrentItem(1, true);
                    }
                } else screenLock.onStop(true);
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });
        // A lock mode counts only when a recovery pattern or passcode is stored; otherwise control
        // falls to the unsecured branch.
        int lockMode = LockSetting.get().getLockMode(false);
        // 2 = pattern lock, 1 = passcode lock
        if (lockMode == 2 && !AppSettings.get().getRecoveryPattern(false).isEmpty()) {
            isSecured = true;
            mPatternLockLayout = new PatternLockLayout(context);
            mSecurityContainer.removeAllViews();
            // -1 is MATCH_PARENT, so the layout fills the security container.
            mSecurityContainer.addView(mPatternLockLayout, new FrameLayout.LayoutParams(-1, -1));
            mPatternLockLayout.setIOnPatternListener(new PatternLockLayout.IOnPatternListener() {
                @Override
                public void onPatternWrong(PatternLockLayout.Stage stage) {
                    // Vibrates only in the Unlock stage, but every wrong pattern counts toward the
                    // lockout.
                    if (stage == PatternLockLayout.Stage.Unlock) doVibration(100);
                    attempt++;
                    checkAttemptPattern();
                }

                @Override
                public void onPatternSuccess(PatternLockLayout.Stage stage, List<LockPatternView.Cell> pattern) {
                    screenLock.onStop(true);
                }
            });
            mPatternLockLayout.setViewPager(mPager);
            mPatternLockLayout.initView(PatternLockLayout.Stage.Unlock);
            mProtectionLayout.setVisibility(View.VISIBLE);
            mPatternLockLayout.loadTheme();
        } else if (lockMode == 1 && !AppSettings.get().getRecoveryPasscode(false).isEmpty()) {
            isSecured = true;
            mPasscodeLockLayout = new PasscodeLockLayout(context);
            mSecurityContainer.removeAllViews();
            mSecurityContainer.addView(mPasscodeLockLayout, new FrameLayout.LayoutParams(-1, -1));
            // The random-keyboard setting is applied before the listener and mode are set.
            mPasscodeLockLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled(false));
            mPasscodeLockLayout.setListener(new PasscodeLockLayout.IPasscodeListener() {
                @Override
                public void onPasscodeWrong(PasscodeLockLayout.MODE hint) {
                    if (hint == PasscodeLockLayout.MODE.MODE_VERIFY) doVibration(100);
                    attempt++;
                    checkAttempt();
                }

                @Override
                public void onPasscodeSuccess(PasscodeLockLayout.MODE hint) {
                    screenLock.onStop(true);
                }

                @Override
                public void onPasscodeCancel() {
                    // Cancelling abandons any pending shortcut and returns to the main page.
                    screenLock.setPendingIntent(null);
                    closeLock();
                }

                @Override
                public void onPasscodeDot(PasscodeLockLayout.MODE hint) {
                    // A short 50 ms pulse for each digit entered while verifying.
                    if (hint == PasscodeLockLayout.MODE.MODE_VERIFY) doVibration(50);
                }
            });
            mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
            mProtectionLayout.setVisibility(View.VISIBLE);
        } else {
            isSecured = false;
            // With no security, the view gets screenLock as its listener, and the pager's
            // onPageSelected unlocks on any page other than 1.
            view.setListener(screenLock);
        }

        final View camera = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.image_camera);
        // Builds a one-shot PendingIntent for the camera and stores it on screenLock before
        // unlocking. elapsedRealtime cast to int gives each click its own request code. Android
        // 12+ requires an explicit mutability flag, hence FLAG_MUTABLE there. Errors are
        // swallowed, so the unlock or security-page step still runs.
        camera.setOnClickListener(v -> {
            try {
                Intent intent = getCameraIntent(context);
                if(intent!=null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) SystemClock.elapsedRealtime(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);
                    screenLock.setPendingIntent(pendingIntent);
                }
            } catch (Exception e) {
            }
            if (isSecured) {
                openPasscodeLock(true);
            } else screenLock.onStop(true);
        });

        bottom = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.bottom);
        mControlPanel = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.control_panel);


        handleLock = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.passcode_handler_open);
        handleCp = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.control_panel_handler_open);

        // INVISIBLE rather than GONE keeps the handle's layout space when there is no secure lock.
        handleLock.setVisibility(hasPasscode ? View.VISIBLE : View.INVISIBLE);
        handleLock.setOnClickListener(v -> {
            // Ignored when there is no protection or the security page is already showing.
            if (isSecured && mPager.getCurrentItem() != 0) {
                openPasscodeLock(true);
            }
        });
        handleCp.setOnClickListener(v -> {
            if (!panelLayout.isExpanded()) {
                panelLayout.expandPane();
            } else {
                panelLayout.collapsePane();
            }
        });
        mArgbEvaluator = new ArgbEvaluator();
        // The theme's colors are used, falling back to the given defaults. The background is split
        // into channels so that sliding can scale only its alpha.
        int color = lp.getColor("lock_control_bg", 0xFF0A45A8);
        final int arrowColor = lp.getColor("lock_control_arrow", 0xFFFFFFFF);
        final int[] values = new int[4];
        values[0] = Color.alpha(color);
        values[1] = Color.red(color);
        values[2] = Color.green(color);
        values[3] = Color.blue(color);
        panelLayout.addPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

                if (newState == PanelState.EXPANDED) {
                    mBlurView.setBlurEnabled(true);
                    mPager.setPagingEnabled(false);
                    camera.setEnabled(false);
                } else if (newState == PanelState.COLLAPSED) {
                    mPager.setPagingEnabled(true);
                    mBlurView.setBlurEnabled(mPager.getCurrentItem() != 1);
                    camera.setEnabled(true);
                } else {
                    mPager.setPagingEnabled(false);
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset is treated as how far the panel is closed. At offset 0.6 with an
                // opaque background, the alpha is (int)(255*0.6)=153, the content alpha is
                // max(0.25, 0.4)=0.4, the bottom alpha is 0.4 and the handle turns -108°.
                float opened = 1 - slideOffset;
                float closed = 1 - opened;
                int newColor = (int) (values[0] * closed);
                final int resolveColor = Color.argb(newColor, values[1], values[2], values[3]);

                mControlPanel.setBackgroundColor(resolveColor);

                // The content never fades below 0.25, even with the panel fully open.
                float dynamicAlpha = Math.max(0.25f, opened);

                updateHandleIcon(closed, arrowColor);

                mBlurView.setAlpha(closed);
                mDynamicView.setAlpha(dynamicAlpha);
                bottom.setAlpha(opened);
            }
        });
        if (lp != null) {
            // These are static fields shared by every StateCheckBox, set before
            // ControlPanelHandler.init runs.
            StateCheckBox.colorSelect = lp.getColor("lock_control_enable", 0xFFFFFFFF);
            StateCheckBox.colorDeselect = lp.getColor("lock_control_disable", Color.parseColor("#c8c8c9"));
        }

        ControlPanelHandler cph = new ControlPanelHandler();
        cph.init(mContext, mControlPanel, view, screenLock);

        initThemes(view, cph);
        dynamicHandler.onInit(mContext, view, lp);
        // isSecured is final by this point, since the security branch above has already run.
        mNotificationListener.init(view, screenLock, isSecured, this);

        View btn = mControlPanel.findViewById(com.welrovan.smart.android.beta.widget.R.id.btn_control_calc);
        // Does nothing if no calculator app is found; otherwise it follows the same
        // store-then-unlock flow as the camera.
        btn.setOnClickListener(v -> {
            final PendingIntent pendingIntent = ControlPanelHandler.getCalcApp(mContext);
            if (pendingIntent == null) return;
            screenLock.setPendingIntent(pendingIntent);
            if (isSecured) {
                openPasscodeLock(true);
            } else screenLock.onStop(true);
        });

        btn = mControlPanel.findViewById(com.welrovan.smart.android.beta.widget.R.id.btn_control_clock);
        btn.setOnClickListener(v -> {
            final PendingIntent pendingIntent = ControlPanelHandler.getClock(mContext);
            if (pendingIntent == null) return;
            screenLock.setPendingIntent(pendingIntent);
            if (isSecured) {
                openPasscodeLock(true);
            } else screenLock.onStop(true);

        });
        // The shimmer starts here as well as in onScreenOn, because the first screen-on may come
        // before the view exists.
        mUnlockBar.start();
        return view;
    }

    /**
     * Returns true only when the panel was expanded, and in that case collapses it as a side
     * effect.
     */
    public boolean isControlPanelOpen(){
        if (panelLayout != null) {
            if (panelLayout.isExpanded()) {
                panelLayout.collapsePane();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * progress runs from 0 to 1. The handle rotates from 0 to -180° and its tint blends from
     * transparent (0) to arrowColor; at 0.5 it sits at -90° with a half-blended tint.
     */
    private void updateHandleIcon(float progress, int arrowColor) {
        handleCp.setRotation(-180 * progress);
        int colorTo = (int) mArgbEvaluator.evaluate(progress, 0, arrowColor);
        handleCp.setColorFilter(colorTo, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Set during initView; panelLayout is used without a null check by openPasscodeLock and
     * onScreenOff.
     */
    private ArgbEvaluator mArgbEvaluator;
    private SlidingUpPanelLayout panelLayout;
    private ShimmerTextView mUnlockBar;

    /**
     * Wallpaper, slide background and avatar existence are read on the IO thread, then applied on
     * the main thread. A null or recycled theme wallpaper falls back to the bundled
     * single_wallpaper. A saved _avatar.png is loaded with Glide with memory and disk caching off,
     * so a replaced file under the same name shows up. Without it, the theme avatar is used.
     */
    private void initThemes(View view, ControlPanelHandler cph) {
        final ImageView slidAvatar = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.image_avatar1);
        final ImageView slidBg = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.slide_lock_bg);
        if (lp != null) {
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                final Bitmap wallpaper = lp.getWallpaper(mContext);
                final Drawable slideBg = lp.loadDrawable("slide_bg");
                File img = new File(view.getContext().getFilesDir(), "_avatar.png");
                boolean isExist = img.exists();
                final Bitmap bg = wallpaper == null || wallpaper.isRecycled() ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.single_wallpaper) : wallpaper;
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    if (bg != null) {
                        if (!bg.isRecycled()) setImage(bg, view);
                    }
                    if (slideBg != null && slidBg != null) {
                        slidBg.setImageDrawable(slideBg);
                    }
                    if (!isExist)
                        lp.setImageDrawable(slidAvatar, "avatar", R.drawable.lock_profile_avatar);
                    else Glide.with(view.getContext())
                            .asBitmap()
                            .load(img)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(slidAvatar);
                });
            });

            // Control panel and handle icons are themed synchronously, without waiting for the
            // background load.
            cph.setTheme(mControlPanel, lp);

            lp.setImageDrawable(handleCp, "arrow", R.drawable.lock_arrow_open);
            lp.setImageDrawable(handleLock, "lock", R.drawable.lock_open_lock);
        }
    }

    /**
     * The same bitmap serves as background and blur source. Blur alpha starts at 0 because the
     * main page shows the image unblurred.
     */
    private void setImage(Bitmap wallPaper, View lockView) {
        if (wallPaper == null) return;
        lockImage.setImageBitmap(wallPaper);
        mBlurView.setBlurredView(wallPaper);
        mBlurView.setAlpha(0);
        mBlurView.invalidate();
    }


    /**
     * With the panel expanded, it collapses the panel and jumps to page 0 without animation.
     * Otherwise it animates to page 0 and turns blur on.
     */
    private void openPasscodeLock(boolean dot) {
        if (panelLayout.isExpanded()) {
            panelLayout.collapsePane();
            mPager.setCurrentItem(0, false);
        } else {
            this.mPager.setCurrentItem(0);
            mBlurView.setBlurEnabled(true);
        }
    }

    /**
     * Returns to the main page with blur off and the content fully opaque, as it looks right after
     * initView.
     */
    private void closeLock() {
        mPager.setCurrentItem(1);
        mBlurView.setBlurEnabled(false);
        mDynamicView.setAlpha(1);
    }

    /**
     * The fifth wrong passcode (attempt 5) starts a 30 s lockout. Callbacks are removed before
     * posting so only one countdown chain ever runs.
     */
    private void checkAttempt() {
        if (attempt > 4) {
            if (startTime > 0) return;
            mPasscodeLockLayout.setEnable(false);
            startTime = System.currentTimeMillis();
            mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_WAIT);
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    /**
     * Same lockout as checkAttempt, but for the pattern layout, which is switched to its Wait
     * stage.
     */
    private void checkAttemptPattern() {
        if (attempt > 4) {
            if (startTime > 0) return;
            mPatternLockLayout.setEnable(false);
            startTime = System.currentTimeMillis();
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
            mPatternLockLayout.updateStage(PatternLockLayout.Stage.Wait);
        }
    }

    /**
     * Does nothing until initView has set mUnlockBar and mContext.
     */
    public void onScreenOn() {
        if (mUnlockBar != null && mContext != null) {
            Log.e("TAG", "onScreenOn");
            mUnlockBar.start();
            dynamicHandler.register(mContext);
        }
    }

    /**
     * Resets the view so the next screen-on starts on the main page, with paging allowed, the
     * panel collapsed and no blur.
     */
    public void onScreenOff() {
        if (mUnlockBar != null && mContext != null) {
            Log.e("TAG", "onScreenOff");
            mUnlockBar.stop();
            dynamicHandler.unRegister(mContext);
            closeLock();
            mPager.setPagingEnabled(true);
            if (panelLayout.isExpanded()) {
                panelLayout.collapsePane();
            }
            mBlurView.setBlurEnabled(false);
        }
    }

    /**
     * Stops the shimmer and the dynamic handler, but unlike onScreenOff leaves the pager and panel
     * untouched.
     */
    public void unregister() {
        if (mUnlockBar != null) {
            if (mContext != null) {
                mUnlockBar.stop();
                dynamicHandler.unRegister(mContext);
            }
        }
    }
}
