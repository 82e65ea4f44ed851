/*
 * A search-results section that shows either a contacts-permission prompt in its header or one
 * inline adaptive banner ad. onShow puts a single AdModel placeholder in filteredList only when
 * the prompt is not due. onBindHeaderViewHolder picks the prompt or the ad caption from
 * isPermissionNotAllowed, and onBindItemViewHolder passes the row's frame to loadAd. loadAd keeps
 * one AdView in inlineBannerView and uses adLoadTime and loadingAd to limit new requests to one
 * per minute. releaseAd resets that state, and canVisible recomputes visibility at construction,
 * on filter and on invalidateVisibility.
 */
package com.welrovan.smart.androidx.search.section;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels.AdModel;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdSection<T extends Context & ActivityContext> extends BaseSearchSection<AdModel, T> {
    private AdView inlineBannerView;
    private FrameLayout viewFrame;
    private View headerView;
    /**
     * Set by the "later" and "don't ask" buttons; while true, isPermissionNotAllowed returns
     * false, so this instance falls back to the ad header.
     */
    public boolean notNow = false;
    /**
     * Milliseconds when the last ad request started, not when it finished; isAdLoaded and loadAd
     * both treat a banner as fresh for 60000 ms after it.
     */
    public long adLoadTime = 0;
    /**
     * True from the start of a request until the listener reports back or releaseAd runs; it stops
     * overlapping requests on rebinds.
     */
    private boolean loadingAd = false;

    public RecommendAdSection(T launcher, String title, ClickListener clickListener) {
        super(launcher, title, new ArrayList<>(),
                SectionParameters.builder()
                        .itemResourceId(R.layout.adapter_search_item_sponsored)
                        .headerResourceId(R.layout.adapter_search_item_ad).build(), clickListener);

        // Visibility is computed once here and afterwards only through filter or
        // invalidateVisibility.
        setVisible(canVisible());
    }

    public void onShow() {
        // The AdModel carries no data and only gives the adapter one row to bind, which triggers
        // loadAd; while the prompt is due the list stays empty, so only the header shows.
        filteredList.clear();
        if (!isPermissionNotAllowed())
            filteredList.add(new AdModel());
    }

    public void invalidateVisibility() {
        setVisible(canVisible());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public boolean shouldReload() {
        return false;
    }

    @Override
    protected int getMax() {
        return -1;
    }

    @Override
    protected int maxVisibleItems() {
        // At most one ad row is shown.
        return 1;
    }

    @Override
    public boolean canFilter() {
        return false;
    }


    @Override
    protected void launch(AdModel item, View v) {

    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        return new SearchHolder(itemView);
    }

    @Override
    public void filter(String query) {
        // The section is shown only for a blank query: "  " trims to empty and keeps canVisible's
        // result, while "abc" hides it; query must be non-null.
        setVisible(TextUtils.isEmpty(query.trim()) && canVisible());
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh) {
        super.onBindHeaderViewHolder(vh);
        if (vh instanceof HeaderViewHolder) {
            // True means the header becomes the permission prompt with three buttons; false means
            // it becomes the ad caption.
            boolean show = isPermissionNotAllowed();
            vh.itemView.findViewById(R.id.permission).setVisibility(show ? View.VISIBLE : View.GONE);
            TextView tvTitle = ((HeaderViewHolder) vh).tvTitle;
            if (show) {
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                vh.itemView.setVisibility(View.VISIBLE);
                vh.itemView.setBackgroundResource(com.welrovan.smart.android.beta.widget.R.drawable.bg_round_search_section_alpha);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setText(com.welrovan.smart.android.beta.snakegame.R.string.search_permission_caption);
                vh.itemView.findViewById(R.id.btn_search_allow).setOnClickListener(v -> requestPermissionAllowed());
                // "Later" hides the section for this instance only, because notNow is not
                // persisted.
                vh.itemView.findViewById(R.id.btn_search_later).setOnClickListener(v -> {
                    notNow = true;
                    setVisible(false);
                    if (clickListener != null)
                        clickListener.onFooterViewClicked(true);
                });
                // "Don't ask" also stores show_search_permission as false, so
                // isPermissionNotAllowed returns false for later instances too.
                vh.itemView.findViewById(R.id.btn_search_dontask).setOnClickListener(v -> {
                    notNow = true;
                    setVisible(false);
                    SearchSettings.get().setBool("show_search_permission", false);
                    if (clickListener != null)
                        clickListener.onFooterViewClicked(true);
                });
            } else {
                headerView = vh.itemView;
                tvTitle.setVisibility(View.VISIBLE);
                vh.itemView.setBackgroundResource(com.welrovan.smart.android.beta.widget.R.drawable.bg_round_search_section_alpha);
                // The header keeps its space but stays INVISIBLE until a banner exists that was
                // requested under a minute ago.
                vh.itemView.setVisibility(isAdLoaded() ? View.VISIBLE : View.INVISIBLE);
                tvTitle.setTypeface(Typeface.DEFAULT);
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setText(com.welrovan.smart.android.beta.snakegame.R.string.search_ad_caption);
            }
        }
    }

    /**
     * Returns true only when notNow is false, READ_CONTACTS is not granted, and the
     * show_search_permission setting is true (default true).
     */
    public boolean isPermissionNotAllowed() {
        if (notNow) return false;
        if (ActivityCompat.checkSelfPermission(mLauncher, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return SearchSettings.get().getBool("show_search_permission", true);
        }
        return false;
    }

    /**
     * Returns true whenever READ_CONTACTS is missing, even when no request is made because
     * mLauncher is not an Activity.
     */
    private boolean requestPermissionAllowed() {
        if (ActivityCompat.checkSelfPermission(mLauncher, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (mLauncher instanceof Activity)
                PermissionUtils.onSearchPermissionRequest((Activity) mLauncher);
            return true;
        }
        return false;
    }

    private void permissionAlert() {
        new AlertDialog.Builder(mLauncher)
                .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.alert_title_contact_permission)
                .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.alert_message_contact_permission)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_proceed, (dialog, which) -> {
                })
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, (dialog, which) -> {
                })
                .create().show();
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind of the ad row calls loadAd; loadAd decides whether to keep the current banner
        // or request a new one.
        if (holder instanceof SearchHolder) {
            FrameLayout frameLayout = ((SearchHolder) holder).frameLayoutAd;
            loadAd(frameLayout);
        }
    }

    @Override
    protected BaseAlgorithm<AdModel> getAlgorithm(List<AdModel> items) {
        return null;
    }

    /**
     * After this, inlineBannerView is null and no request is pending (a destroyed banner reports
     * nothing), so the next bind loads a new banner regardless of adLoadTime.
     */
    public void releaseAd() {
        loadingAd = false;
        // Removing the placeholder hides the ad row until onShow adds it again.
        filteredList.clear();
        if (viewFrame != null)
            viewFrame.removeAllViews();
        if (inlineBannerView != null) {
            inlineBannerView.destroy();
            inlineBannerView = null;
        }
    }

    /**
     * Example: a request made 59.9 s ago gives true, one made 60 s ago gives false; network access
     * and SHOW_ADMOB must also hold.
     */
    private boolean isAdLoaded() {
        return Tool.isNetworkAvailable(mLauncher) && SharedValues.SHOW_ADMOB()
                && inlineBannerView != null && System.currentTimeMillis() - adLoadTime < 60000;
    }

    private void loadAd(FrameLayout frameLayout) {
        // The frame is recorded before the early returns, so releaseAd clears the most recently
        // bound frame even when no load starts.
        viewFrame = frameLayout;
        if (!Tool.isNetworkAvailable(mLauncher) || !SharedValues.SHOW_ADMOB()) return;
        // Keep the current banner for up to a minute before loading a new one
        if (inlineBannerView != null && System.currentTimeMillis() - adLoadTime < 60000) return;
        // While a request is pending, every rebind returns here; the listener or releaseAd clears
        // this flag.
        if (loadingAd) return;

        loadingAd = true;
        Activity activity = (Activity) mLauncher;
        // The frame is emptied before the new AdView goes in, so the frame never holds two
        // banners.
        frameLayout.removeAllViews();
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;
        // Converts the screen width to dp, e.g. 1080 px at density 2.75 gives 392 dp; 376 dp is
        // then passed as the adaptive banner width.
        int adWidth = (int) (adWidthPixels / density);
        AdSize adSize = AdSize.getPortraitInlineAdaptiveBannerAdSize(activity, adWidth - 16);
        // Create an AdView and set the ad unit ID on it.
        AdView adView = new AdView(activity);
        // The AdView is already attached to the frame before loading, so onAdLoaded only needs to
        // clear loadingAd.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loadingAd = false;
                Log.e("DONE", "onAdLoaded=>");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("Error", "loadAdError=>" + loadAdError);
                loadingAd = false;
                // Cleanup runs on the main thread. It detaches the view and destroys the stored
                // banner, so the next bind requests again even inside the one-minute window.
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    frameLayout.removeAllViews();
                    if (inlineBannerView != null) {
                        inlineBannerView.destroy();
                        inlineBannerView = null;
                    }
                });
            }
        });
        // The one-minute window is counted from the moment of the request.
        adLoadTime = System.currentTimeMillis();
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(adSize);
        frameLayout.addView(adView);
        frameLayout.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            // Any exception from loadAd is ignored, and the AdView is still stored in
            // inlineBannerView below.
            adView.loadAd(adRequest);
        } catch (Exception ignored) {

        }
        // Store the AdView in a variable.
        inlineBannerView = adView;
    }

    public boolean canVisible() {
        // && binds tighter than ||, so the section is visible when the permission prompt is due,
        // or when the network is up and ads are enabled.
        return isPermissionNotAllowed() && !notNow || Tool.isNetworkAvailable(mLauncher) && SharedValues.SHOW_ADMOB();
    }

    /**
     * Holds the ad_parent frame from the sponsored item layout that loadAd fills with the banner.
     */
    static class SearchHolder extends RecyclerView.ViewHolder {
        private final FrameLayout frameLayoutAd;

        public SearchHolder(View itemView) {
            super(itemView);
            frameLayoutAd = itemView.findViewById(R.id.ad_parent);
        }
    }
}
