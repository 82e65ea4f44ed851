// Plain stand-in for Launcher3's FolderIcon, written for this project: a folder on the home screen, on the theme's
// folder background (its colours, or its image) when it has one; a tap opens it and a dropped item joins it.
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DropTarget;
import com.android.launcher3.R;
import com.android.launcher3.model.data.FolderInfo;
import com.welrovan.smart.androidx.themepack.ThemeFactory;
import com.welrovan.smart.androidx.themepack.ThemePack;

public class FolderIcon extends BubbleTextView implements DropTarget {

    final FolderInfo mInfo;
    Folder mFolder;

    public FolderIcon(Context context, FolderInfo info) {
        super(context);
        mInfo = info;
        applyFromItemInfo(info);
        ThemePack theme = ThemeFactory.get(context).getTheme();
        Drawable background = theme.loadDrawable("user_folder_bg");
        if (theme.getThemeHelper() != null && theme.hasCustomFolder()) {
            int[] colors = theme.userFolderDrawable();
            GradientDrawable shape = (GradientDrawable) context.getDrawable(R.drawable.launcher3_folder).mutate();
            shape.setColor(colors[0]);
            shape.setStroke(2, colors[1]);
            background = shape;
        }
        setIcon(background != null ? background : context.getDrawable(R.drawable.launcher3_folder));
        setOnClickListener(v -> new Folder(context, this).open());
    }

    @Override
    public void onDrop(DragObject dragObject, boolean itemReturnedOnFailedDrop) {
        mInfo.contents.add(dragObject.dragInfo);
        if (mFolder != null && mFolder.isOpen()) mFolder.bindContents();
    }
}
