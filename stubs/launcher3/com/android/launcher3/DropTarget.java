// Plain stand-in for Launcher3's DropTarget, written for this project: a view that takes dropped items.
package com.android.launcher3;

import android.content.Context;

import com.android.launcher3.model.data.ItemInfo;

public interface DropTarget {

    /** An item being dropped, and where it came from. */
    class DragObject {
        public final Context context;
        public ItemInfo dragInfo;
        public DragSource dragSource;

        public DragObject(Context context) {
            this.context = context;
        }
    }

    void onDrop(DragObject dragObject, boolean itemReturnedOnFailedDrop);
}
