package com.welrovan.smart.androidx.search.section;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of the search results: a header with its title, then the items that match the query.
 */
public abstract class BaseSearchSection<M, T extends Context & ActivityContext> {

    protected final T mLauncher;
    protected final String title;
    protected final List<M> items;
    protected final List<M> filteredList = new ArrayList<>();
    protected final ClickListener clickListener;
    public final SectionParameters parameters;
    private boolean visible = true;

    public BaseSearchSection(T launcher, String title, List<M> items, SectionParameters parameters,
            ClickListener clickListener) {
        this.mLauncher = launcher;
        this.title = title;
        this.items = items;
        this.parameters = parameters;
        this.clickListener = clickListener;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Whether the items are read again when the search is built again. */
    public boolean shouldReload() {
        return true;
    }

    /** The most items a query keeps; negative for no limit. */
    protected int getMax() {
        return -1;
    }

    /** The most items shown; negative for all that the query keeps. */
    protected int maxVisibleItems() {
        return -1;
    }

    public boolean canFilter() {
        return true;
    }

    /** The items shown now. */
    public int getVisibleItemCount() {
        return maxVisibleItems() < 0 ? filteredList.size() : Math.min(maxVisibleItems(), filteredList.size());
    }

    protected abstract void launch(M item, View v);

    public void onItemClicked(int position, View v) {
        launch(filteredList.get(position), v);
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View itemView);

    public RecyclerView.ViewHolder getHeaderViewHolder(View itemView) {
        return new HeaderViewHolder(itemView);
    }

    /** Keeps the items that the algorithm finds for query; the section shows while it has some. */
    public void filter(String query) {
        filteredList.clear();
        BaseAlgorithm<M> algorithm = canFilter() ? getAlgorithm(items) : null;
        if (algorithm != null) filteredList.addAll(algorithm.search(query, getMax()));
        setVisible(!filteredList.isEmpty());
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh) {
        if (vh instanceof HeaderViewHolder) ((HeaderViewHolder) vh).tvTitle.setText(title);
    }

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract BaseAlgorithm<M> getAlgorithm(List<M> items);
}
