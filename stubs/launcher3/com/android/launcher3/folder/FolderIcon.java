// Plain stand-in for Launcher3's FolderIcon, written for this project: a folder on the home screen; a tap opens
// it and a dropped item joins it.
package com.android.launcher3.folder;

import android.content.Context;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DropTarget;
import com.android.launcher3.R;
import com.android.launcher3.model.data.FolderInfo;

public class FolderIcon extends BubbleTextView implements DropTarget {

    final FolderInfo mInfo;
    Folder mFolder;

    public FolderIcon(Context context, FolderInfo info) {
        super(context);
        mInfo = info;
        applyFromItemInfo(info);
        setIcon(context.getDrawable(R.drawable.launcher3_folder));
        setOnClickListener(v -> new Folder(context, this).open());
    }

    @Override
    public void onDrop(DragObject dragObject, boolean itemReturnedOnFailedDrop) {
        mInfo.contents.add(dragObject.dragInfo);
        if (mFolder != null && mFolder.isOpen()) mFolder.bindContents();
    }
}
