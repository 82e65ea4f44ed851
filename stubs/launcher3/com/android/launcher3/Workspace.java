// Plain stand-in for Launcher3's Workspace, written for this project: the home screen pages, swiped sideways, with
// an optional custom-content page on the left. As a StateHandler it also places the hotseat, the page indicator
// and the effects panel for each LauncherState.
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.pageindicators.PageIndicatorDots;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.MultiValueAlpha;
import com.android.launcher3.util.MultiPropertyFactory;
import com.android.launcher3.util.PackageUserKey;
import com.welrovan.smart.android.beta.widget.IContentLeftPage;
import com.welrovan.smart.androidx.callbacks.CustomContentCallbacks;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Launcher3's Workspace extends its own PagedView of CellLayout pages and is also a drop target
 * and drag source. This stub instead pages plain FrameLayouts with androidx ViewPager, and its
 * adapter reads mPages, so any change to that list must be followed by notifyDataSetChanged, as
 * pagesChanged does.
 */
public class Workspace extends ViewPager implements StateManager.StateHandler<LauncherState> {

    private final ArrayList<View> mPages = new ArrayList<>();
    private Launcher mLauncher;
    private PageIndicatorDots mPageIndicator;
    private MultiValueAlpha mEffectsPanelAlpha;
    private ViewGroup mCustomContentContainer;
    private CustomContentCallbacks mCustomContentCallbacks;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mOnCustomContent;
    private float mLastTouchX;
    private float mLastTouchY;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(8);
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
                return mPages.contains(object) ? mPages.indexOf(object) : POSITION_NONE;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mCustomContentCallbacks != null) {
                    mCustomContentCallbacks.onScrollProgressChanged(position == 0 ? 1 - positionOffset : 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mPageIndicator.setPages(mPages.size(), position);
                if (mCustomContentCallbacks != null && position == 0) mCustomContentCallbacks.onShow(false);
                else if (mCustomContentCallbacks != null && mOnCustomContent) mCustomContentCallbacks.onHide();
                mOnCustomContent = mCustomContentCallbacks != null && position == 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
    }

    void setup(Launcher launcher, PageIndicatorDots pageIndicator, View effectsPanel) {
        mLauncher = launcher;
        mPageIndicator = pageIndicator;
        mEffectsPanelAlpha = new MultiValueAlpha(effectsPanel, 1);
        mEffectsPanelAlpha.setUpdateVisibility(true);
    }

    /** One empty page per screen id, after the custom-content page if there is one. */
    public void bindScreens(IntArray orderedScreenIds) {
        mPages.clear();
        if (mCustomContentContainer != null) mPages.add(mCustomContentContainer);
        for (int i = 0; i < orderedScreenIds.size(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setOnLongClickListener(v -> {
                mLauncher.showDefaultOptions(mLastTouchX, mLastTouchY);
                return true;
            });
            mPages.add(page);
        }
        pagesChanged();
    }

    private void pagesChanged() {
        getAdapter().notifyDataSetChanged();
        moveToDefaultScreenNoAmin();
        mPageIndicator.setPages(mPages.size(), getCurrentItem());
    }

    public boolean hasCustomContent() {
        return mCustomContentContainer != null;
    }

    /** Adds the empty page left of the others that custom content goes into. */
    public void createCustomContentContainer() {
        if (mCustomContentContainer != null) mPages.remove(mCustomContentContainer);
        mCustomContentContainer = new FrameLayout(getContext());
        mPages.add(0, mCustomContentContainer);
        pagesChanged();
    }

    /** Puts the project's left page (R.layout.launcher3_custom_content) into the custom-content page. */
    public IContentLeftPage addToCustomContentPage(CustomContentCallbacks callbacks, String description) {
        mCustomContentCallbacks = callbacks;
        View page = LayoutInflater.from(getContext()).inflate(R.layout.launcher3_custom_content,
                mCustomContentContainer, false);
        mCustomContentContainer.addView(page);
        mCustomContentContainer.setContentDescription(description);
        return (IContentLeftPage) page;
    }

    /** The page of a screen id, counted from the first page after the custom content; null past the last. */
    public ViewGroup getScreenWithId(int screenId) {
        // Launcher3 looks screen ids up in a map of CellLayouts. This stub treats the id as a page
        // position, so ids must run 0, 1, 2 in binding order; for example, with custom content
        // present, id 0 is page 1.
        int index = screenId + (hasCustomContent() ? 1 : 0);
        return index < mPages.size() ? (ViewGroup) mPages.get(index) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // the custom content keeps the gestures it asks for
        if (mOnCustomContent && !mCustomContentCallbacks.isScrollingAllowed()) return false;
        return super.onInterceptTouchEvent(ev);
    }

    public int getDefaultPage() {
        return hasCustomContent() ? 1 : 0;
    }

    public void moveToDefaultScreen() {
        setCurrentItem(getDefaultPage(), true);
    }

    public void moveToDefaultScreenNoAmin() {
        setCurrentItem(getDefaultPage(), false);
    }

    public boolean isSwitchingState() {
        return mLauncher.getStateManager().isInTransition();
    }

    /** True while any part of the custom-content page is on screen. */
    public boolean isOnOrMovingToCustomContent() {
        // the pager's page offsets may start below 0, so the page's own place is compared with the scroll
        return hasCustomContent() && (getCurrentItem() == 0 || mCustomContentContainer.getRight() > getScrollX());
    }

    public boolean canTouchIcons() {
        return !isSwitchingState() && mScrollState == SCROLL_STATE_IDLE;
    }

    /** Cancels a long press that is waiting on a page. */
    public void resetTouchState() {
        for (View page : mPages) page.cancelLongPress();
    }

    public View getPageIndicator() {
        return mPageIndicator;
    }

    /** The stand-in's icons carry no notification dots, so there is nothing to redraw. */
    public void updateNotificationDots(Predicate<PackageUserKey> updatedDots) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastTouchX = ev.getX();
            mLastTouchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setState(LauncherState state) {
        apply(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config, PendingAnimation animation) {
        apply(toState, animation);
    }

    private void apply(LauncherState state, PropertySetter setter) {
        int elements = state.getVisibleElements(mLauncher);
        LauncherState.ScaleAndTranslation ws = state.getWorkspaceScaleAndTranslation(mLauncher);
        setter.setFloat(this, LauncherAnimUtils.SCALE_PROPERTY, ws.scale, Interpolators.LINEAR);
        setter.setFloat(this, View.TRANSLATION_Y, ws.translationY, Interpolators.LINEAR);
        setter.setFloat(this, View.ALPHA, (elements & LauncherState.WORKSPACE_PAGES) != 0 ? 1 : 0,
                Interpolators.LINEAR);
        LauncherState.PageAlphaProvider pageAlpha = state.getWorkspacePageAlphaProvider(mLauncher);
        for (int i = 0; i < mPages.size(); i++) {
            setter.setFloat(mPages.get(i), View.ALPHA, pageAlpha.getPageAlpha(i), pageAlpha.interpolator);
        }
        setter.setFloat(mPageIndicator, View.ALPHA, (elements & LauncherState.WORKSPACE_PAGES) != 0 ? 1 : 0,
                Interpolators.LINEAR);
        Hotseat hotseat = mLauncher.getHotseat();
        LauncherState.ScaleAndTranslation hs = state.getHotseatScaleAndTranslation(mLauncher);
        setter.setFloat(hotseat, LauncherAnimUtils.SCALE_PROPERTY, hs.scale, Interpolators.LINEAR);
        setter.setFloat(hotseat, View.TRANSLATION_Y, hs.translationY, Interpolators.LINEAR);
        setter.setFloat(hotseat, View.ALPHA, (elements & LauncherState.HOTSEAT_ICONS) != 0 ? 1 : 0,
                Interpolators.LINEAR);
        setter.setFloat(mEffectsPanelAlpha.get(0), MultiPropertyFactory.MULTI_PROPERTY_VALUE,
                (elements & LauncherState.EFFECTS_PANEL) != 0 ? 1 : 0, Interpolators.LINEAR);
        int scrimColor = state.getWorkspaceScrimColor(mLauncher);
        if (scrimColor != 0) mLauncher.getScrimView().setScrimColor(scrimColor);
        setImportantForAccessibility(state.hasFlag(LauncherState.FLAG_WORKSPACE_INACCESSIBLE)
                ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }
}
