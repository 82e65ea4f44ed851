/*
 * Splits the launcher's app list into pages of up to 20 apps (4 columns by 5 rows), each page a
 * GridLayout of BubbleTextView icons. resetAppList builds the pages, mPages holds them, and an
 * inline PagerAdapter serves them. No pages exist until resetAppList runs, and each call rebuilds
 * all of them.
 */
package com.welrovan.smart.androidx.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app drawer's pager style: the drawer's apps in pages of a few rows, swiped sideways.
 */
public class AppsPagedView extends ViewPager {

    private static final int COLUMNS = 4;
    private static final int ROWS = 5;

    /**
     * The page views serve as both the pager's views and its key objects.
     */
    private final List<View> mPages = new ArrayList<>();

    public AppsPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // After a rebuild the old pages are no longer in mPages, so they get POSITION_NONE
                // and notifyDataSetChanged makes the pager remove them and instantiate the new
                // ones.
                return mPages.contains(object) ? mPages.indexOf(object) : POSITION_NONE;
            }
        });
    }

    /** Lays the drawer's apps out in pages again; toFirstPage then shows the first page. */
    public void resetAppList(boolean toFirstPage) {
        List<AppInfo> apps = Launcher.getLauncher(getContext()).getAppsView().getAppsStore().getApps();
        mPages.clear();
        // With 45 apps the page starts are 0, 20 and 40, giving three pages with 5 icons on the
        // last; with no apps there are no pages.
        for (int start = 0; start < apps.size(); start += COLUMNS * ROWS) {
            GridLayout page = new GridLayout(getContext());
            page.setColumnCount(COLUMNS);
            for (AppInfo app : apps.subList(start, Math.min(apps.size(), start + COLUMNS * ROWS))) {
                BubbleTextView icon = new BubbleTextView(getContext());
                icon.applyFromItemInfo(app);
                // A column weight of 1 together with width 0 shares the row equally among the 4
                // columns.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                        GridLayout.spec(GridLayout.UNDEFINED, 1f));
                params.width = 0;
                page.addView(icon, params);
            }
            mPages.add(page);
        }
        getAdapter().notifyDataSetChanged();
        // Jumps without animation.
        if (toFirstPage) setCurrentItem(0, false);
    }
}
