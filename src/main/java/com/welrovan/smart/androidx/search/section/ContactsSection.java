/*
 * Shows the contacts whose names match the query by asking the contacts provider again at each
 * filter, rather than keeping a list of its own. BaseSearchSection.filter first calls canFilter,
 * then getAlgorithm and its search. Without the permission, or with a blank query, the section
 * gets no items and hides. The matches fill filteredList, which binding and clicks index by
 * position.
 */
package com.welrovan.smart.androidx.search.section;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.provider.SearchModels.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts whose display name contains the query, read from the contacts provider while the
 * app may read contacts; a tap opens the contact.
 */
public class ContactsSection<T extends Context & ActivityContext> extends BaseSearchSection<ContactModel, T> {

    /**
     * The item list passed up stays empty, because the algorithm reads the provider on each search
     * and never uses it.
     */
    public ContactsSection(T launcher, String title, ClickListener clickListener) {
        super(launcher, title, new ArrayList<>(),
                SectionParameters.builder().itemResourceId(R.layout.search_item_contact)
                        .headerResourceId(R.layout.search_section_header).build(), clickListener);
    }

    /** Without the contacts permission nothing is read and the section stays hidden. */
    @Override
    public boolean canFilter() {
        return ActivityCompat.checkSelfPermission(mLauncher, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void launch(ContactModel item, View v) {
        // The item's URI is a contact URI, so ACTION_VIEW opens that contact in whichever app
        // handles it.
        mLauncher.startActivity(new Intent(Intent.ACTION_VIEW, item.uri));
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // item view.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    /**
     * The item layout's root must be a TextView, since itemView is cast to one; position indexes
     * filteredList as it was last filtered.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(filteredList.get(position).name);
    }

    @Override
    protected BaseAlgorithm<ContactModel> getAlgorithm(List<ContactModel> contacts) {
        return new BaseAlgorithm<ContactModel>(contacts) {
            @Override
            public List<ContactModel> search(String query, int max) {
                List<ContactModel> found = new ArrayList<>();
                // A blank query returns no contacts without touching the provider, so the section
                // hides until something is typed; the trimmed query is also what the pattern uses.
                if (query.trim().isEmpty()) return found;
                // Rows whose primary display name contains the query, as %query%, come back sorted
                // by that name; the projection puts the ID at column 0 and the name at column 1.
                try (Cursor cursor = mLauncher.getContentResolver().query(Contacts.CONTENT_URI,
                        new String[]{Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY}, Contacts.DISPLAY_NAME_PRIMARY + " LIKE ?",
                        new String[]{"%" + query.trim() + "%"}, Contacts.DISPLAY_NAME_PRIMARY)) {
                    // The provider may return a null cursor, which yields no rows, and
                    // try-with-resources skips closing a null resource. A negative max, as
                    // BaseSearchSection.getMax gives, reads every row; a max of 3 stops after the
                    // third contact.
                    while (cursor != null && cursor.moveToNext() && (max < 0 || found.size() < max)) {
                        // The contact URI is CONTENT_URI with the row ID appended, so ID 42 gives
                        // the contacts URI ending in /42.
                        found.add(new ContactModel(cursor.getString(1), ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(0))));
                    }
                }
                return found;
            }
        };
    }
}
