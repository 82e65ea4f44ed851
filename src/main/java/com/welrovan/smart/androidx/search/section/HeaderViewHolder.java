/*
 * Holds a section header's title view, looked up once by R.id.section_title, so that
 * BaseSearchSection's binding only has to set its text.
 */
package com.welrovan.smart.androidx.search.section;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;

/**
 * A section's header, with its title.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvTitle;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.section_title);
    }
}
