/*
 * Hosts a scrollable news screen with a trending section, a search bar, a game button with a
 * banner, and a Taboola feed unit inside frameRootLayout. create wires the listener callbacks and
 * hides or shows the button and banner by scroll position. onShow, called directly or five seconds
 * after onShowDelayed, builds the unit when a WebView can be created, refreshes trending content
 * and fetches or updates the feed only when 15 minutes have passed since lastOpenTime. feedLoaded
 * and lastOpenTime are shared between the feed listener and onShow, and resetWebview or going
 * offline tears the unit down and clears both.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.webkit.WebViewCompat;

import com.welrovan.smart.android.beta.theme.view.FloatingActionButton;
import com.welrovan.smart.android.beta.weather.common.WeatherApi;
import com.taboola.android.TBLClassicPage;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;

import me.crosswall.lib.coverflow.core.Utils;

public class NewsLayout extends FrameLayout {

    private NestedScrollView mScrollView;
    private FrameLayout frameRootLayout;
    private TrendingLayout mLayout;
    private TBLClassicUnit mTaboolaWidget;
    private FloatingActionButton btnFab;
    private FloatingActionImage imgBanner;
    /**
     * Set by onUpdateContentCompleted, and on every resize to whether the height exceeds 100.
     */
    private boolean feedLoaded = false;
    private int width = 0, max = 0;
    /**
     * Time of the last fetch, update or ad receipt in epoch milliseconds; 0 makes the next
     * shouldReload true.
     */
    private long lastOpenTime = 0;
    /**
     * Holds only the delayed onShow; every entry point clears all callbacks first, so at most one
     * is pending.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable delayedRunnable = this::onShow;

    /**
     * Registers publisher info with the Taboola SDK; call once before any feed unit is built.
     */
    public static void initTaboola() {
        Taboola.init(new TBLPublisherInfo("YOUR_TABOOLA_PUBLISHER_ID"));
    }

    /**
     * Cancels a pending show, destroys the unit, empties and hides the container and zeroes
     * lastOpenTime, so the next onShow rebuilds and fetches at once. Exceptions, such as a null
     * container before inflation, are swallowed.
     */
    public void resetWebview() {
        try {
            mHandler.removeCallbacksAndMessages(null);
            feedLoaded = false;
            if (mTaboolaWidget != null) {
                mTaboolaWidget.onDestroy();
            }
            mTaboolaWidget = null;
            frameRootLayout.removeAllViews();
            frameRootLayout.setVisibility(GONE);
            mTaboolaWidget = null;
            lastOpenTime = 0;
        } catch (Exception ignored) {
        }
    }

    public NewsLayout(Context context) {
        this(context, null);
    }

    public NewsLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both must hold: a provider package is reported and constructing a WebView does not throw;
     * any exception counts as no WebView.
     */
    private static boolean hasWebView(Activity ac) {
        try {
            final PackageInfo currentWebViewPackage = WebViewCompat.getCurrentWebViewPackage(ac);
            if (currentWebViewPackage != null) {
                new WebView(ac);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up after inflation, so create and onShow need a layout containing these
        // ids.
        mScrollView = findViewById(R.id.scroll_news);
        frameRootLayout = findViewById(R.id.frame_in_taboola);
        btnFab = findViewById(R.id.fab_to_game);
        imgBanner = findViewById(R.id.fab_gamezop_banner);
        btnFab.setImageResource(R.drawable.ic_mt_game);
        mLayout = findViewById(R.id.trending);
    }

    /**
     * Builds the unit only when a WebView works and none exists, so repeated onShow calls keep one
     * unit; without a WebView an existing unit is cleared and destroyed, and any failure hides the
     * container.
     */
    private void inflateTaboola(Activity ac) {
        try {
            final boolean hasWebView = hasWebView(ac);
            if (hasWebView && mTaboolaWidget == null) {
                frameRootLayout.removeAllViews();
                setupTaboola(ac);
            } else if (!hasWebView) {
                if (mTaboolaWidget != null) {
                    mTaboolaWidget.clear();
                    mTaboolaWidget.onDestroy();
                }
                frameRootLayout.removeAllViews();
                frameRootLayout.setVisibility(GONE);
                mTaboolaWidget = null;
            }
        } catch (Exception ignored) {
            frameRootLayout.removeAllViews();
            frameRootLayout.setVisibility(GONE);
        }
    }

    public void create(Activity ac, IOnNewsLayoutListener listener) {
        width = getResources().getDisplayMetrics().widthPixels;
        // The settings button lives inside the trending layout, so it is found through mLayout.
        mLayout.findViewById(R.id.btn_open_settings).setOnClickListener(v -> listener.onSearchSetting());
        mLayout.create(ac);
        btnFab.setOnClickListener(v -> listener.onSwithToGameClicked());
        TextView view = findViewById(R.id.mt_searchbar);
        view.setTextColor(0xff595959);
        view.setOnClickListener(v -> listener.onSearchClicked());

        // Past 75 dp of scroll the game button and banner hide; back within it they show, and
        // every scroll event calls one of the two pairs.
        int maxOffset = Utils.dpToPx(ac.getResources(), 75);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // hide/show banner
            if (scrollY > maxOffset) {
                btnFab.hide(true);
                imgBanner.hide(true);
            } else {
                btnFab.show(true);
                imgBanner.show(true);
            }
        });
    }

    private void setupTaboola(final Activity ac) {
        if (frameRootLayout == null) return;

        feedLoaded = false;

        TBLClassicListener mListener = new TBLClassicListener() {
            @Override
            public boolean onItemClick(String placement, String itemId, String clickUrl, boolean isOrganic, String unknown) {
                // Organic clicks open through openTaboola and return false; sponsored clicks
                // return true and get no handling here. Nothing opens while the activity is
                // finishing or destroyed.
                if (isOrganic) {
                    if (ac != null && !ac.isDestroyed() && !ac.isFinishing()) {
                        FullNewsActivity.openTaboola(ac, clickUrl);
                    }
                    return false;
                }
                return true;
            }

            @Override
            public void onUpdateContentCompleted() {
                super.onUpdateContentCompleted();
                feedLoaded = true;
            }

            @Override
            public void onAdReceiveSuccess() {
                super.onAdReceiveSuccess();
                // An ad arrival counts as a load for shouldReload, pushing the next request 15
                // minutes out.
                lastOpenTime = System.currentTimeMillis();

            }

            @Override
            public void onAdReceiveFail(String error) {
                super.onAdReceiveFail(error);
            }

            @Override
            public void onEvent(int eventCode, String eventMessage) {
                super.onEvent(eventCode, eventMessage);
            }

            @Override
            public void onTaboolaWidgetOnTop() {
                super.onTaboolaWidgetOnTop();
            }

            @Override
            public void onResize(int height) {
                super.onResize(height);
                // A unit 100 or shorter counts as not loaded, so onShow takes its fetch branch
                // instead of updating.
                feedLoaded = height > 100;
            }
        };
        TBLClassicPage classicPage = Taboola.getClassicPage("https://play.google.com/store/apps/details?id=com.welrovan.smart.android.beta", "article");
        classicPage.setTargetType("mix");
        mTaboolaWidget = classicPage.build(ac, "Feed App below main column thumbnails", "alternating-thumbnails-a", 2, mListener);
        mTaboolaWidget.setProgressBarEnabled(true);
        mTaboolaWidget.setProgressBarDuration(1.0f);
        mTaboolaWidget.setProgressBarColor(0xffde454e);
        frameRootLayout.setVisibility(VISIBLE);

        frameRootLayout.addView(mTaboolaWidget);

        HashMap<String, String> extraProperties = new HashMap<>();
        extraProperties.put("useOnlineTemplate", "true");
        mTaboolaWidget.setUnitExtraProperties(extraProperties);
        // Left INVISIBLE after adding; onShow treats anything not VISIBLE as unshown and makes it
        // visible before the first fetch.
        frameRootLayout.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private boolean shouldReload() {
        // 15 * 60 * 1000 = 900000 ms, so a reload is due 15 minutes after lastOpenTime, and at
        // once when it is 0.
        return System.currentTimeMillis() - lastOpenTime >= 15 * 60 * 1000L;
    }

    /**
     * Returns whether the container ends visible; false when the context is not an Activity, or
     * offline with a unit present.
     */
    public boolean onShow() {
        mHandler.removeCallbacksAndMessages(null);
        if (!(getContext() instanceof Activity)) return false;
        Activity ac = (Activity) getContext();
        inflateTaboola(ac);
        if (mLayout != null) {
            mLayout.update();
        }
        if (mTaboolaWidget != null) {
            // Going offline discards the unit and zeroes lastOpenTime, so the next online onShow
            // builds a fresh unit and fetches immediately.
            if (!WeatherApi.INSTANCE.isNetworkAvailable(ac)) {
                feedLoaded = false;
                mTaboolaWidget.onDestroy();
                mTaboolaWidget = null;
                frameRootLayout.removeAllViews();
                frameRootLayout.setVisibility(GONE);
                lastOpenTime = 0;
                return false;
            }
            // A visible, loaded feed is updated and scrolled to the top; otherwise the container
            // is shown and fetched. Either way a second onShow 5 minutes after a request sends
            // nothing, while one 16 minutes after does.
            if (frameRootLayout.getVisibility() == View.VISIBLE && feedLoaded) {
                if (mTaboolaWidget != null) {
                    if (shouldReload()) {
                        mTaboolaWidget.updateContent();
                        lastOpenTime = System.currentTimeMillis();
                        mScrollView.smoothScrollTo(0, 0);
                    }
                }
            } else {
                frameRootLayout.setVisibility(VISIBLE);
                if (shouldReload()) {
                    mTaboolaWidget.fetchContent();
                    lastOpenTime = System.currentTimeMillis();
                }
            }
        }
        return frameRootLayout.getVisibility() == VISIBLE;
    }

    /**
     * Cancels any pending delayed show and releases the feed unit.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mTaboolaWidget != null) {
            mTaboolaWidget.onDestroy();
        }
    }

    public void onHide() {
    }

    public boolean isTaboola() {
        // Needs both, since a network loss leaves feedLoaded untouched until onShow runs.
        return WeatherApi.INSTANCE.isNetworkAvailable(getContext()) && feedLoaded;
    }

    /**
     * Restarts a 5-second countdown; calling again within it delays the show rather than queueing
     * a second one.
     */
    public void onShowDelayed() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(delayedRunnable, 5000L);
    }
}
