/*
 * onFinishInflate builds the sections in a fixed order (apps, contacts, sponsored) and ties every
 * text change to a full re-filter. SearchAdapter flattens the visible sections into header and
 * item rows. The owner drives the lifecycle: onVisible on entry, onHidden on leaving, resetBuildUI
 * when apps change, destroy at the end. The sponsored section is also told to show or release its
 * ad at these points.
 */
package com.welrovan.smart.androidx.search;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.model.data.AppInfo;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.section.BaseSearchSection;
import com.welrovan.smart.androidx.search.section.ClickListener;
import com.welrovan.smart.androidx.search.section.ContactsSection;
import com.welrovan.smart.androidx.search.section.RecommendAdSection;
import com.welrovan.smart.androidx.search.section.SectionParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search screen: a query field over the results, in sections. The apps whose names match the
 * query come first (the recent apps while the query is empty), then the contacts whose names match
 * it (while the app may read contacts), then the sponsored section. Apps excluded from search
 * (CMMAppFilter) are left out.
 */
public class ActivitySearchContainerView<T extends Launcher> extends LinearLayout implements ClickListener {

    protected final T mLauncher;
    /**
     * The list order is the display order, and the index of a section is encoded in the adapter's
     * view types.
     */
    private final List<BaseSearchSection<?, T>> mSections = new ArrayList<>();
    private final SearchAdapter mAdapter = new SearchAdapter();
    private RecommendAdSection<T> mAdSection;
    private EditText mInput;
    private RecyclerView mResults;

    @SuppressWarnings("unchecked")
    public ActivitySearchContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unchecked cast: T is taken to be the type of the launcher that hosts this view.
        mLauncher = (T) Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInput = findViewById(R.id.search_input);
        mResults = findViewById(R.id.search_results);
        mResults.setLayoutManager(new LinearLayoutManager(getContext()));
        mResults.setAdapter(mAdapter);
        // The order of the adds fixes the section order and therefore the view-type numbers.
        mSections.add(new AppsSection());
        mSections.add(new ContactsSection<>(mLauncher, getContext().getString(R.string.search_contacts), this));
        mAdSection = new RecommendAdSection<>(mLauncher, getContext().getString(R.string.search_ad_caption), this);
        mSections.add(mAdSection);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change of the text filters every section again.
                filter(false);
            }
        });
    }

    /**
     * With reloadOnly only the sections whose shouldReload is true filter again; otherwise all do.
     * The rows are rebuilt either way.
     */
    private void filter(boolean reloadOnly) {
        String query = mInput.getText().toString();
        for (BaseSearchSection<?, T> section : mSections) {
            if (!reloadOnly || section.shouldReload()) section.filter(query);
        }
        mAdapter.refresh();
    }

    /** Search came into view. */
    public void onVisible() {
        // The sponsored section is told first, then all sections filter for the current query.
        mAdSection.onShow();
        mAdSection.invalidateVisibility();
        filter(false);
        mInput.requestFocus();
        // Asks for the keyboard once the field has focus.
        getContext().getSystemService(InputMethodManager.class).showSoftInput(mInput, 0);
    }

    /** Search left the screen. */
    public void onHidden() {
        getContext().getSystemService(InputMethodManager.class).hideSoftInputFromWindow(getWindowToken(), 0);
        mInput.clearFocus();
        // The ad is released on leaving; onVisible prepares the section again.
        mAdSection.releaseAd();
    }

    public void resetSearch() {
        // setText fires afterTextChanged, so clearing the query also filters again.
        mInput.setText("");
    }

    /** Back to an empty query with the results scrolled to the top. */
    public void reset() {
        resetSearch();
        mResults.scrollToPosition(0);
    }

    /** The installed apps changed: the results are found again. */
    public void resetBuildUI() {
        // Only the sections that ask for a reload filter again.
        filter(true);
    }

    public void destroy() {
        mAdSection.releaseAd();
    }

    /** The contacts permission was answered. */
    public void onRequestPermissionsResultHandle() {
        mAdSection.onShow();
        mAdSection.invalidateVisibility();
        // Rebuilds the rows without filtering, so contacts can show once permission is granted.
        mAdapter.refresh();
    }

    public View getActiveRecyclerView() {
        return mResults;
    }

    @Override
    public void onFooterViewClicked(boolean changed) {
        // The changed flag is not read; the rows are always rebuilt.
        mAdapter.refresh();
    }

    private class AppsSection extends BaseSearchSection<AppInfo, T> {

        AppsSection() {
            super(ActivitySearchContainerView.this.mLauncher, getContext().getString(R.string.search_apps), new ArrayList<>(),
                    SectionParameters.builder().itemResourceId(R.layout.search_item_app)
                            .headerResourceId(R.layout.search_section_header).build(),
                    ActivitySearchContainerView.this);
        }

        @Override
        public void filter(String query) {
            // Rebuilt from the apps store on each query, leaving out apps excluded from search.
            items.clear();
            for (AppInfo app : mLauncher.getAppsView().getAppsStore().getApps()) {
                if (!CMMAppFilter.isExcludedSearchApp(getContext(), app.getComponentKey())) items.add(app);
            }
            if (!query.trim().isEmpty()) {
                // A non-empty query is handled by BaseSearchSection.filter.
                super.filter(query);
                return;
            }
            filteredList.clear();
            // For an empty query: the recent apps, in recent order, keeping only those also in
            // items, so excluded apps drop out; the section hides when none remain.
            filteredList.addAll(((NexusLauncherActivity) mLauncher).getRecentAppsList());
            filteredList.retainAll(items);
            setVisible(!filteredList.isEmpty());
        }

        @Override
        protected void launch(AppInfo item, View v) {
            mLauncher.startActivitySafely(v, item.intent, item);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppInfo app = filteredList.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(app.title);
            // The app icon is drawn at the start of the text.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    new BitmapDrawable(getResources(), app.bitmap.icon), null, null, null);
        }

        /** Names that start with the query come before those that only contain it. */
        @Override
        protected BaseAlgorithm<AppInfo> getAlgorithm(List<AppInfo> apps) {
            return new BaseAlgorithm<AppInfo>(apps) {
                @Override
                public List<AppInfo> search(String query, int max) {
                    // Lowercases and trims the query. With "ma", "Maps" matches as a prefix and
                    // "Gmail" by containing it, giving [Maps, Gmail]. The prefixes counter inserts
                    // prefix matches at the front in the order they are found.
                    String q = query.trim().toLowerCase(Locale.getDefault());
                    List<AppInfo> found = new ArrayList<>();
                    int prefixes = 0;
                    for (AppInfo app : items) {
                        String name = app.title.toString().toLowerCase(Locale.getDefault());
                        if (name.startsWith(q)) found.add(prefixes++, app);
                        else if (name.contains(q)) found.add(app);
                    }
                    // A negative max means no limit; otherwise the list is cut to max through a
                    // subList view.
                    return max < 0 || found.size() <= max ? found : found.subList(0, max);
                }
            };
        }
    }

    /** The visible sections one after the other, each a header and then its items. */
    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Each row is {section index, item index}, with item index -1 for the header.
         */
        private final List<int[]> mRows = new ArrayList<>();

        void refresh() {
            mRows.clear();
            for (int s = 0; s < mSections.size(); s++) {
                BaseSearchSection<?, T> section = mSections.get(s);
                if (!section.isVisible()) continue;
                // A visible section always gets its header row, even with no items.
                mRows.add(new int[]{s, -1});
                for (int i = 0; i < section.getVisibleItemCount(); i++) mRows.add(new int[]{s, i});
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }

        @Override
        public int getItemViewType(int position) {
            int[] row = mRows.get(position);
            // Encodes the section and header or item: the first item of section 1 gives 3, and its
            // header gives 2. Each section thus gets its own layouts and holders.
            return row[0] * 2 + (row[1] < 0 ? 0 : 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Decodes the view type: viewType / 2 is the section and even types are headers.
            BaseSearchSection<?, T> section = mSections.get(viewType / 2);
            boolean header = viewType % 2 == 0;
            View view = LayoutInflater.from(parent.getContext()).inflate(header
                    ? section.parameters.headerResourceId : section.parameters.itemResourceId, parent, false);
            return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] row = mRows.get(position);
            BaseSearchSection<?, T> section = mSections.get(row[0]);
            if (row[1] < 0) {
                section.onBindHeaderViewHolder(holder);
            } else {
                section.onBindItemViewHolder(holder, row[1]);
                // The click forwards the item index captured from the row.
                holder.itemView.setOnClickListener(v -> section.onItemClicked(row[1], v));
            }
        }
    }
}
