// Plain stand-in for Launcher3's RunnableList, written for this project: callbacks kept to be run later.
package com.android.launcher3.util;

import java.util.ArrayList;

public class RunnableList {

    private ArrayList<Runnable> mList = new ArrayList<>();
    private boolean mDestroyed;

    /** Once the list is destroyed, an added runnable runs at once. */
    public void add(Runnable runnable) {
        if (mDestroyed) runnable.run();
        else mList.add(runnable);
    }

    public void clear() {
        mList.clear();
    }

    public void executeAllAndClear() {
        ArrayList<Runnable> list = mList;
        mList = new ArrayList<>();
        for (Runnable runnable : list) runnable.run();
    }

    public void executeAllAndDestroy() {
        mDestroyed = true;
        executeAllAndClear();
    }
}
