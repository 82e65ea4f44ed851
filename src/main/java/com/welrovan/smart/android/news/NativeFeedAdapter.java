/*
 * Feeds a RecyclerView with one header row followed by one row per recommendation item. Position 0
 * is always view type 1, whose holder creation also creates the shared TrendingLayout, and every
 * later position n shows mData.get(n - 1). Item rows build their child views on first bind and
 * empty them on recycle, so a reused holder is rebuilt for its next item.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.graphics.Outline;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taboola.android.tblnative.TBLImageView;
import com.taboola.android.tblnative.TBLRecommendationItem;
import com.taboola.android.tblnative.TBLTextView;

import java.util.List;

public class NativeFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = NativeFeedAdapter.class.getSimpleName();

    /**
     * Held by reference as passed in; the adapter never changes it, so whoever edits the list must
     * notify the adapter.
     */
    private final List<TBLRecommendationItem> mData;

    private final Activity activity;
    /**
     * Set when the header holder is created and refreshed on each header bind; null until then.
     */
    private TrendingLayout trendingLayout;

    public NativeFeedAdapter(Activity activity, List<TBLRecommendationItem> data) {
        this.mData = data;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 1 only ever comes from position 0, so this runs for the header alone.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.holder_content_header, parent, false);
            trendingLayout = view.findViewById(R.id.trending);
            trendingLayout.create(activity);
            return new HeaderViewHolder(view);
        }
        View view = inflater.inflate(R.layout.feed_taboola_item, parent, false);
        return new TaboolaItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The feed view is made visible once any items exist and is never hidden again here;
        // update refreshes trending content on each header bind.
        if (position == 0 && holder instanceof HeaderViewHolder) {
            if (trendingLayout != null) {
                if (!mData.isEmpty()) {
                    ((HeaderViewHolder) holder).feedView.setVisibility(View.VISIBLE);
                }
                Log.e(TAG, "loading trending data, trending layout is not null");
                trendingLayout.update();
            } else {
                Log.e(TAG, "Unable to bind data, trending layout is null");
            }
        } else if (holder instanceof TaboolaItemViewHolder) {
            TaboolaItemViewHolder taboolaHolder = (TaboolaItemViewHolder) holder;
            // Row 0 is the header, so with three items positions 1 to 3 read indexes 0 to 2; the
            // check keeps the index below mData.size().
            if (position <= mData.size()) {
                TBLRecommendationItem itemData = mData.get(position - 1);
                if (itemData != null) {
                    taboolaHolder.bind(itemData, activity);
                } else Log.d(TAG, "Data item is null, unable to bind");
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header.
        return mData.size() + 1;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof TaboolaItemViewHolder) {
            ((TaboolaItemViewHolder) holder).recycle();
        } else if (holder instanceof HeaderViewHolder) {

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        return 2;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        final View feedView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            feedView = itemView.findViewById(R.id.header_feed);
        }
    }

    /**
     * Taboola data holder
     */
    static class TaboolaItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mAdContainer;
        private final int cornerRadius;

        public TaboolaItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mAdContainer = itemView.findViewById(R.id.container);
            // 16 dp in pixels, truncated: at density 2.75 that is 44 px.
            cornerRadius = (int) (itemView.getContext().getResources().getDisplayMetrics().density * 16);
        }

        /**
         * Emptying the container is what lets bind run again, since bind skips any holder that
         * still has children.
         */
        public void recycle() {
            Log.d(TAG, "Recycle called =" + mAdContainer.getChildCount());
            mAdContainer.removeAllViews();
        }

        private void bind(TBLRecommendationItem item, Activity activity) {
            // A filled holder keeps its views, so rebinding without recycle would keep showing the
            // earlier item.
            if (mAdContainer.getChildCount() > 0) return;

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            TBLImageView imageView = item.getThumbnailView(activity);
            TBLTextView titleView = item.getTitleView(activity);
            TBLTextView brandingView = item.getBrandingView(activity);
            TBLTextView descView = item.getDescriptionView(activity);

            // Thumbnail and title are always added; branding and description only when the item
            // supplies them.
            mAdContainer.addView(imageView);
            mAdContainer.addView(titleView, params);

            imageView.setClipToOutline(true);
            // Rounds the thumbnail by clipping it to a rounded rectangle sized to the view
            // whenever the outline is queried.
            imageView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });

            if (brandingView != null)
                mAdContainer.addView(brandingView, params);
            if (descView != null)
                mAdContainer.addView(descView, params);
        }
    }
}
