/*
 * Provides a game-and-themes left page with no news feed and no mode switching, plus a factory
 * that picks between this page and ContentLeftPage. onCreate binds the child views, wires the
 * optional GameZop banner and ends by calling onShow. openGameZop is static and is also used by
 * ContentLeftPage's banner buttons.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.common.GameZopUtils;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.news.FullNewsActivity;

public class ContentLeftPageNoFeed extends FrameLayout implements IContentLeftPage {

    /**
     * Either page returned here still needs onCreate before its other methods are used.
     */
    public static View getLeftContent(Activity context) {
        boolean showNewsFeed = SharedValues.ENABLE_NEWS_FEED_ON_LEFT();
        if (showNewsFeed) {
            return new ContentLeftPage(context);
        }
        return new ContentLeftPageNoFeed(context);
    }

    private SnakeGameLayout gameLayout;
    private ThemesLayout mThemesLayout;
    private NestedScrollView scroll;
    private volatile boolean animating = false;
    private boolean isVisible = false;

    public ContentLeftPageNoFeed(@NonNull Context context) {
        this(context, null);
    }

    public ContentLeftPageNoFeed(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLeftPageNoFeed(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With clipping to padding turned off, children may draw into this frame's padding area.
        setClipToPadding(false);
        init();
    }

    /**
     * The four-argument constructor follows the same steps with an explicit default style
     * resource.
     */
    public ContentLeftPageNoFeed(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setClipToPadding(false);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_game_nofeed, this);
    }

    /**
     * There is no web view on this page, so this does nothing.
     */
    @Override
    public void resetWebView() {}

    @Override
    public boolean isGamePlaying() {
        return gameLayout.isGamePlaying();
    }

    @Override
    public void onCreate(LauncherAction.LauncherGestureCallback launcherCallback) {
        final Activity mContext = launcherCallback.activity();
        gameLayout = findViewById(R.id.game_layout);
        gameLayout.initView(mContext);
        mThemesLayout = findViewById(R.id.layout_themes);
        mThemesLayout.findViewById(R.id.btn_side_more)
                .setOnClickListener(v -> {
                    launcherCallback.startThemesActivity("LeftPage_More");
                });
        scroll = findViewById(R.id.scroll_page);
        mThemesLayout.create(mContext);
        View bannerFrame = findViewById(R.id.gamaezop_banner);
        boolean isGameZop = SharedValues.showGameZop(mContext.getApplicationContext());
        if (isGameZop) {
            // Here the click listener sits on the whole banner frame, not on the image inside it.
            bannerFrame.setOnClickListener(v -> {
                Object tag = v.getTag();
                String url = tag instanceof String ? tag.toString() : GameZopUtils.getAppGameUrl();
                if (!url.isEmpty()) openGameZop(mContext, url, Crash.Screens.GameZopBanner, "Banner");
            });
            isVisible = true;
            // The banner is loaded once at creation, and afterwards only on hide, because onShow
            // does not call updateContent.
            updateContent();
        } else {
            bannerFrame.setVisibility(GONE);
        }
        onShow();
    }

    /**
     * With a network this logs a screen view, always tagged with ContentLeftPage's class whichever
     * page calls it, and opens the URL. Without a network it only shows a short no-internet toast.
     */
    public static void openGameZop(Activity activity, String url, Crash.Screens screen, String label) {
        if (Tool.isNetworkAvailable(activity)) {
            Crash.logScreenView(screen, label, ContentLeftPage.class);
            FullNewsActivity.openGameZop(activity, url);
        }
        else Toast.makeText(activity, com.welrovan.smart.android.beta.snakegame.R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void destroy() {
        if (gameLayout != null) gameLayout.destroy();
    }

    @Override
    public void onShow() {
        if (gameLayout != null) gameLayout.onShow();
        if (mThemesLayout != null)
            mThemesLayout.reload();
    }

    /**
     * Unlike ContentLeftPage, only the banner image is loaded here, on the IO executor after the
     * view is looked up on the calling thread.
     */
    private void updateContent() {
        if (!isVisible) return;
        final ImageView bannerView = findViewById(R.id.im_gamaezop_banner);
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            GameZopUtils.loadBanner(bannerView);
        });
    }

    @Override
    public void onHide() {
        // The banner is reloaded each time the page is hidden, and the game is paused.
        updateContent();
        if (gameLayout != null) gameLayout.onHide();
    }

    @Override
    public void resetColor(Activity context) {
        if (gameLayout != null) gameLayout.resetColor(context);
    }

    @Override
    public void onResume() {
        if (gameLayout != null) gameLayout.onResume();
    }

    @Override
    public void resetScroll() {
        if (scroll != null) scroll.scrollTo(0, 0);
    }
}
