// Plain stand-in for Launcher3's FolderInfo, written for this project: a named group of items.
package com.android.launcher3.model.data;

import java.util.ArrayList;

public class FolderInfo extends ItemInfo {

    public final ArrayList<ItemInfo> contents = new ArrayList<>();
}
