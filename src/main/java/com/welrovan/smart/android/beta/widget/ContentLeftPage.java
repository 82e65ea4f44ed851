/*
 * Hosts a left launcher page that cross-fades between a game and themes scroll view and a news
 * layout, and saves the chosen mode under "_pref_left_mode". onCreate must run before most other
 * calls, because it looks up the child views inflated by the constructor, wires the news button
 * and the news layout's switch-back callback, and then restores the saved mode. onShow and onHide
 * act on whichever side is current, and they fall back to the game side whenever the network is
 * unavailable. The click handlers share mCurrentMode and the animating flag, so a switch is
 * ignored while a fade is running.
 */
package com.welrovan.smart.android.beta.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.common.GameZopUtils;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.view.FloatingActionButton;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.news.IOnNewsLayoutListener;
import com.welrovan.smart.android.news.NewsLayout;

public class ContentLeftPage extends FrameLayout implements IContentLeftPage {

    /**
     * The ordinal is what gets saved in the preference, so GAME is 0 and NEWS is 1, and reordering
     * these constants would change the meaning of values already stored.
     */
    public enum MODE {
        GAME, NEWS
    }

    /**
     * This starting value is overwritten in onCreate from the saved preference.
     */
    private MODE mCurrentMode = MODE.GAME;
    private SnakeGameLayout gameLayout;
    private NewsLayout mNewsLayout;
    private ThemesLayout mThemesLayout;
    private FloatingActionButton mFabToNews;
    private NestedScrollView scroll;
    /**
     * This is true from the start of a fade until its end listener runs, and the switch handlers
     * return early while it is set.
     */
    private volatile boolean animating = false;
    /**
     * This is set to true only in onCreate when GameZop is enabled, and updateContent does nothing
     * while it is false.
     */
    private boolean isVisible = false;

    public ContentLeftPage(@NonNull Context context) {
        this(context, null);
    }

    public ContentLeftPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLeftPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only inflation happens here, so view fields stay null until onCreate looks them up.
        inflate(getContext(), R.layout.layout_game, this);
    }

    @Override
    public void resetWebView() {
        if (mNewsLayout != null) mNewsLayout.resetWebview();
    }

    /**
     * Makes toShow visible and fades it from 0 to 1 while toHide fades from 1 to 0, both together
     * over 500 ms.
     */
    private void animateShowHide(View toShow, View toHide) {
        animating = true;
        toShow.setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator openAnimator = ObjectAnimator.ofFloat(toShow, View.ALPHA, 0.0F, 1.0F);
        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(toHide, View.ALPHA, 1.0F, 0.0F);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restoring full alpha before hiding means only the visibility records that the
                // view is hidden, so it reappears opaque if it is later shown without this fade.
                toHide.setAlpha(1.0F);
                toHide.setVisibility(GONE);
                // Switching is re-enabled only once both fades have finished.
                animating = false;
            }
        });
        animatorSet.setDuration(500);
        animatorSet.playTogether(openAnimator, closeAnimator);
        animatorSet.start();
    }

    @Override
    public boolean isGamePlaying() {
        // gameLayout is not null-checked here, so this relies on onCreate having run.
        return gameLayout.isGamePlaying();
    }

    @Override
    public void onCreate(LauncherAction.LauncherGestureCallback launcherCallback) {
        final Activity mContext = launcherCallback.activity();
        mNewsLayout = findViewById(R.id.news_layout);
        gameLayout = findViewById(R.id.game_layout);
        gameLayout.initView(mContext);
        mThemesLayout = findViewById(R.id.layout_themes);
        scroll = findViewById(R.id.scroll_page);
        // Pads the news layout's top by the status bar height that gameLayout reports, so news
        // content starts below it.
        mNewsLayout.setPadding(0, gameLayout.getStatusBarHeight(), 0, 0);
        mFabToNews = findViewById(R.id.fab_to_news);
        mThemesLayout.create(mContext);
        mThemesLayout.findViewById(R.id.btn_side_more)
                .setOnClickListener(v -> {
                    launcherCallback.startThemesActivity("LeftPage_More");
                });
        LayoutParams layoutParams = (LayoutParams) mFabToNews.getLayoutParams();
        // The margin is 64 dp when the window has soft keys and 16 dp otherwise, and it is applied
        // below to both the news button and the news layout's back-to-game button.
        layoutParams.bottomMargin = Tool.dp2px(Tool.hasSoftKeys(mContext.getWindowManager()) ? 64 : 16, mContext);
        View bannerFrame = findViewById(R.id.gamaezop_banner);
        final boolean isGameZop = SharedValues.showGameZop(mContext.getApplicationContext());
        if (isGameZop) {
            final ImageView bannerView = findViewById(R.id.im_gamaezop_banner);
            bannerView.setOnClickListener(v -> {
                Object tag = v.getTag();
                // A String tag on the view takes precedence over the app's default game URL, and
                // an empty URL opens nothing.
                String url = tag instanceof String ? tag.toString() : GameZopUtils.getAppGameUrl();
                if (!url.isEmpty()) ContentLeftPageNoFeed.openGameZop(mContext, url, Crash.Screens.GameZopBanner, "Banner");
            });
            mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_to_game).setLayoutParams(layoutParams);
            mFabToNews.setLayoutParams(layoutParams);
            ImageView fabView = mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_gamezop_banner);
            LayoutParams layoutParamsFabView = (LayoutParams) fabView.getLayoutParams();
            // This places the GameZop button 72 dp above the other buttons, for example 64 + 72 =
            // 136 dp from the bottom on a device with soft keys.
            layoutParamsFabView.bottomMargin = layoutParams.bottomMargin + Tool.dp2px(72, mContext);
            fabView.setLayoutParams(layoutParamsFabView);
            fabView.setOnClickListener(v -> {
                Object tag = v.getTag();
                String url = tag instanceof String ? tag.toString() : GameZopUtils.getAppGameUrl();
                if (!url.isEmpty()) ContentLeftPageNoFeed.openGameZop(mContext, url, Crash.Screens.GameZopFab, "Fab");
            });
            isVisible = true;
        } else {
            // Without GameZop the banner and its button are hidden, but both switch buttons still
            // get the shared bottom margin.
            bannerFrame.setVisibility(GONE);
            mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_gamezop_banner).setVisibility(GONE);
            mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_to_game).setLayoutParams(layoutParams);
            mFabToNews.setLayoutParams(layoutParams);
        }
        mFabToNews.setVisibility(Tool.isNetworkAvailable(mContext) ? VISIBLE : GONE);
        mFabToNews.setImageResource(com.welrovan.smart.android.news.R.drawable.ic_mt_news);
        mFabToNews.setColor(Color.WHITE);
        mFabToNews.setOnClickListener(v -> {
            // The switch only happens from GAME and only when no fade is running, and the
            // preference is written so the choice survives restarts.
            if (mCurrentMode != MODE.GAME || animating) return;
            mCurrentMode = MODE.NEWS;
            AppSettings.get().setInt("_pref_left_mode", mCurrentMode.ordinal());
            animateShowHide(mNewsLayout, scroll);
            mNewsLayout.onShow();
            // The news layout brings its own back-to-game button, so this button hides itself, and
            // the game is paused.
            v.setVisibility(GONE);
            gameLayout.onHide();
        });
        mNewsLayout.create(mContext, new IOnNewsLayoutListener() {
            @Override
            public void onSwithToGameClicked() {
                // This mirrors the news button, and the preference is written as GAME before
                // onShow so that onShow's news-restoring branch does not immediately switch back.
                if (mCurrentMode != MODE.NEWS || animating) return;
                mCurrentMode = MODE.GAME;

                mFabToNews.setVisibility(VISIBLE);
                AppSettings.get().setInt("_pref_left_mode", mCurrentMode.ordinal());
                animateShowHide(scroll, mNewsLayout);
                onShow();
            }

            @Override
            public void onSearchClicked() {
                launcherCallback.openSearch("LeftPage");
            }

            @Override
            public void onSearchSetting() {
                launcherCallback.openSearchSettings("LeftPage");
            }
        });
        scroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The button shows while the scroll offset is within a third of the scroll view's
            // bottom coordinate, for example up to 600 px when the bottom is 1800.
            if (scrollY <= scroll.getBottom() / 3.0f) {
                mFabToNews.show(true);
            } else {
                mFabToNews.hide(true);
            }
        });

        // restore the last chosen mode, news by default
        if (AppSettings.get().getInt("_pref_left_mode", MODE.NEWS.ordinal()) == MODE.GAME.ordinal())
            mCurrentMode = MODE.GAME;
        else mCurrentMode = MODE.NEWS;

        // News is restored only with a network, and otherwise the page is forced to GAME while the
        // saved preference is left unchanged. The delayed news show runs only if "_left_v" was set
        // by an earlier successful news onShow.
        if (mCurrentMode == MODE.NEWS && Tool.isNetworkAvailable(mContext)) {
            animateShowHide(mNewsLayout, scroll);
            if (shouldShow()) mNewsLayout.onShowDelayed();
            mFabToNews.setVisibility(View.GONE);
        } else {
            mCurrentMode = MODE.GAME;
            mFabToNews.setVisibility(Tool.isNetworkAvailable(mContext) ? VISIBLE : GONE);
            animateShowHide(scroll, mNewsLayout);
            // If the preference says NEWS but there is no network, onShow's first branch also
            // fails its network check, so the game side is refreshed.
            onShow();
        }
    }

    @Override
    public void destroy() {
        // The null checks let destroy run even if onCreate never did.
        if (mNewsLayout != null) mNewsLayout.destroy();
        if (gameLayout != null) gameLayout.destroy();
    }

    /**
     * mNewsLayout is not null-checked, so this needs onCreate first, and outside news mode it
     * returns false without consulting the news layout.
     */
    public boolean isTaboolaVisible() {
        return mCurrentMode == MODE.NEWS && mNewsLayout.isTaboola();
    }

    public MODE getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * Defaults to false, and onShow sets it the first time the news layout's onShow returns true.
     */
    private boolean shouldShow() {
        return AppSettings.get().getBool("_left_v", false);
    }

    @Override
    public void onShow() {
        updateContent();
        // A page that fell back to GAME for lack of network keeps NEWS as its saved preference, so
        // once the network returns this branch switches back to news. An unset preference counts
        // as NEWS.
        if (mCurrentMode == MODE.GAME && AppSettings.get().getInt("_pref_left_mode", MODE.NEWS.ordinal()) == MODE.NEWS.ordinal() && Tool.isNetworkAvailable(getContext())) {
            if (mNewsLayout != null) {
                mCurrentMode = MODE.NEWS;
                animateShowHide(mNewsLayout, scroll);
                if (mNewsLayout.onShow() && !shouldShow())
                    AppSettings.get().setBool("_left_v", true);
                mFabToNews.setVisibility(GONE);
                if (gameLayout != null) gameLayout.onHide();
            }
            // Returning here skips the game refresh, the button update and the themes reload
            // below.
            return;
        }
        // This records that the news layout has shown successfully at least once, which enables
        // the delayed show in onCreate.
        if (mCurrentMode == MODE.NEWS && mNewsLayout != null && mNewsLayout.onShow()) {
            if (!shouldShow()) AppSettings.get().setBool("_left_v", true);
        }
        if (mCurrentMode == MODE.NEWS) {
            // In news mode with a network, nothing more is needed.
            if (Tool.isNetworkAvailable(getContext())) return;
            // no network: fall back to the game page
            mCurrentMode = MODE.GAME;
            // The preference is not rewritten, so a later onShow with a network returns to news
            // through the first branch.
            animateShowHide(scroll, mNewsLayout);
        }
        if (gameLayout != null) gameLayout.onShow();
        if (mCurrentMode == MODE.GAME)
            mFabToNews.setVisibility(Tool.isNetworkAvailable(getContext()) ? VISIBLE : GONE);
        if (mThemesLayout != null)
            mThemesLayout.reload();
    }

    /**
     * The view lookups happen on the calling thread and only the image loads run on the IO
     * executor. mNewsLayout is set by the time this passes the isVisible check, because isVisible
     * is only set in onCreate.
     */
    private void updateContent() {
        if (!isVisible) return;
        final ImageView bannerView = findViewById(R.id.im_gamaezop_banner);
        final ImageView fabBannerView = mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_gamezop_banner);
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            GameZopUtils.loadBanner(bannerView);
            GameZopUtils.loadIcon(fabBannerView);
        });
    }

    @Override
    public void onHide() {
        // In news mode only the news layout is hidden, and in game mode the banners are reloaded
        // and the game is paused.
        if (mCurrentMode == MODE.NEWS) {
            mNewsLayout.onHide();
        } else {
            updateContent();
            if (gameLayout != null) gameLayout.onHide();
        }
    }

    @Override
    public void resetColor(Activity context) {
        if (gameLayout != null) gameLayout.resetColor(context);
    }

    @Override
    public void onResume() {
        // The game side is hidden in news mode, so there is nothing to resume.
        if (mCurrentMode == MODE.NEWS) return;
        if (gameLayout != null) gameLayout.onResume();
    }

    @Override
    public void resetScroll() {
        // In news mode the scroll view is hidden, so its position is left as is.
        if (mCurrentMode ==  MODE.NEWS) return;
        if (scroll != null) scroll.scrollTo(0, 0);
    }
}
