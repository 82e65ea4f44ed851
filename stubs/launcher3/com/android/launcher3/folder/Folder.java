// Plain stand-in for Launcher3's Folder, written for this project: the open folder, listing its items.
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Color;
import android.widget.GridLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;

public class Folder extends AbstractFloatingView {

    public final FolderInfo mInfo;
    private final FolderIcon mFolderIcon;
    private final GridLayout mContent;

    Folder(Context context, FolderIcon folderIcon) {
        super(context);
        mFolderIcon = folderIcon;
        mInfo = folderIcon.mInfo;
        folderIcon.mFolder = this;
        setBackgroundColor(Color.argb(230, 40, 40, 40));
        mContent = new GridLayout(context);
        // Launcher3 lays folder items out in pages sized by the device profile, but this stub uses
        // one fixed four-column grid with no paging.
        mContent.setColumnCount(4);
        addView(mContent);
        bindContents();
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    void bindContents() {
        mContent.removeAllViews();
        for (ItemInfo item : mInfo.contents) {
            BubbleTextView icon = new BubbleTextView(getContext());
            icon.applyFromItemInfo(item);
            mContent.addView(icon);
        }
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & TYPE_FOLDER) != 0;
    }
}
