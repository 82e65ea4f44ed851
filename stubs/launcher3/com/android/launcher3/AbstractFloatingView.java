// Plain stand-in for Launcher3's AbstractFloatingView, written for this project: a view opened over the launcher
// (a folder, the widgets sheet), held by the DragLayer while open.
package com.android.launcher3;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.views.ActivityContext;

public abstract class AbstractFloatingView extends LinearLayout {

    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_WIDGETS_FULL_SHEET = 2;
    public static final int TYPE_ALL = 0xFF;

    public AbstractFloatingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setClickable(true);
    }

    protected abstract boolean isOfType(int type);

    public void open() {
        Launcher.getLauncher(getContext()).getDragLayer().addView(this);
    }

    public boolean isOpen() {
        return getParent() != null;
    }

    public void close(boolean animate) {
        if (isOpen()) ((ViewGroup) getParent()).removeView(this);
    }

    /** The topmost open view of the given type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractFloatingView> T getOpenView(ActivityContext activity, int type) {
        ViewGroup dragLayer = ((Launcher) activity).getDragLayer();
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            if (dragLayer.getChildAt(i) instanceof AbstractFloatingView
                    && ((AbstractFloatingView) dragLayer.getChildAt(i)).isOfType(type)) {
                return (T) dragLayer.getChildAt(i);
            }
        }
        return null;
    }

    public static void closeAllOpenViews(ActivityContext activity) {
        AbstractFloatingView view;
        while ((view = getOpenView(activity, TYPE_ALL)) != null) view.close(false);
    }
}
