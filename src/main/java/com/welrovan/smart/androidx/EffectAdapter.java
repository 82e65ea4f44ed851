/*
 * Lists the effect names from R.array.effect_names, and the row index is the effect number stored
 * under the desktop or drawer key. The constructor puts both stored effects in force on the
 * workspace and on the drawer pager. setDrawerMode chooses which of the two the list edits and
 * returns the current pick. A tap stores the pick, rebinds the rows to move the highlight,
 * installs a new transformer and runs a fake-drag preview that removeAnimate can cancel.
 */
package com.welrovan.smart.androidx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

/**
 * The effects picker: the page transitions of the home screen (desktop) or of the paged app
 * drawer. A pick is kept in the settings, put in force and shown by a short swipe of the pages.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {

    static final String KEY_DESKTOP_EFFECT = "pref_desktop_effect";
    static final String KEY_DRAWER_EFFECT = "pref_drawer_effect";

    private final NexusLauncherActivity mLauncher;
    private final String[] mNames;
    /**
     * False until setDrawerMode(true), so the desktop is edited by default.
     */
    private boolean mDrawerMode;
    /**
     * The running preview animator, or null.
     */
    private ValueAnimator mPreview;

    public EffectAdapter(NexusLauncherActivity launcher) {
        mLauncher = launcher;
        mNames = launcher.getResources().getStringArray(R.array.effect_names);
        // Both stored effects are in force as soon as the adapter exists; the default 0 leaves
        // pages untransformed.
        apply(false, getEffect(false));
        apply(true, getEffect(true));
    }

    /** Picks for the drawer (true) or the desktop; returns the position of the effect in force. */
    public int setDrawerMode(boolean drawerMode) {
        mDrawerMode = drawerMode;
        notifyDataSetChanged();
        return getEffect(drawerMode);
    }

    private int getEffect(boolean drawer) {
        return AppSettings.get(mLauncher).getInt(drawer ? KEY_DRAWER_EFFECT : KEY_DESKTOP_EFFECT, 0);
    }

    private ViewPager getPager(boolean drawer) {
        // May return null; apply and preview then do nothing.
        return drawer ? mLauncher.getAppsView().getPagedView() : mLauncher.getWorkspace();
    }

    private void apply(boolean drawer, int effect) {
        ViewPager pager = getPager(drawer);
        // The effect number is captured in the lambda, so every pick must install a new
        // transformer. Passing false keeps the normal drawing order.
        if (pager != null) pager.setPageTransformer(false, (page, position) -> transformPage(effect, page, position));
    }

    private static void transformPage(int effect, View page, float position) {
        // position is the page's offset from the current one: 0 is centred, -1 one page left, 1
        // one page right. distance is clamped to 1, so farther pages look like the neighbours.
        float distance = Math.min(1, Math.abs(position));
        // Every property is reset on each call so that switching effects leaves no rotation or
        // fade from the previous one on reused pages; effect 0 and unknown numbers keep just this
        // reset.
        page.setAlpha(1);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setRotation(0);
        page.setRotationY(0);
        page.setTranslationX(0);
        switch (effect) {
            case 1: // zoom
                // At position 0.5 the scale is 0.875, and a full page away it is 0.75.
                page.setScaleX(1 - distance * 0.25f);
                page.setScaleY(1 - distance * 0.25f);
                break;
            case 2: // fade
                page.setAlpha(1 - distance);
                break;
            case 3: // cube
                // Pivots on the edge that touches the current page: a page on the left turns about
                // its right edge.
                page.setPivotX(position < 0 ? page.getWidth() : 0);
                page.setPivotY(page.getHeight() / 2f);
                // Up to 90 degrees at a full page offset, e.g. 45 at position 0.5.
                page.setRotationY(90 * Math.max(-1, Math.min(1, position)));
                break;
            case 4: // rotate
                page.setPivotX(page.getWidth() / 2f);
                // Turns about the bottom centre, e.g. -10 degrees at position -0.5.
                page.setPivotY(page.getHeight());
                page.setRotation(20 * Math.max(-1, Math.min(1, position)));
                break;
            case 5: // stack: the page coming from the right stays in place and grows
                if (position > 0) {
                    // The translation cancels the pager's own slide, so with width 1000 at
                    // position 0.5 it is -500 and the page stays in place.
                    page.setTranslationX(-position * page.getWidth());
                    page.setAlpha(1 - distance);
                    page.setScaleX(1 - distance * 0.25f);
                    page.setScaleY(1 - distance * 0.25f);
                }
                break;
        }
    }

    private void pick(int effect) {
        // Stored first so that onBindViewHolder's getEffect already sees the new pick when the
        // rows rebind.
        AppSettings.get(mLauncher).setInt(mDrawerMode ? KEY_DRAWER_EFFECT : KEY_DESKTOP_EFFECT, effect);
        notifyDataSetChanged();
        apply(mDrawerMode, effect);
        preview();
    }

    /** Drags the pages a little to the side and lets them snap back. */
    private void preview() {
        removeAnimate();
        ViewPager pager = getPager(mDrawerMode);
        // A preview needs at least two pages; beginFakeDrag returns false while the pager is
        // already being dragged.
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() < 2 || !pager.beginFakeDrag()) {
            return;
        }
        // Drags toward the next page unless on the last page, where it drags toward the previous
        // one; with width 1080 this is -432 pixels.
        float width = pager.getWidth() * (pager.getCurrentItem() < pager.getAdapter().getCount() - 1 ? -0.4f : 0.4f);
        mPreview = ValueAnimator.ofFloat(0, width, 0).setDuration(600);
        // Holds the last value so each update drags by the difference; the steps 0 to -432 to 0
        // add up to no net movement.
        final float[] dragged = {0};
        mPreview.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // A real touch or another drag may have ended the fake drag, so the drag is applied
            // only while it lasts.
            if (pager.isFakeDragging()) pager.fakeDragBy(value - dragged[0]);
            dragged[0] = value;
        });
        mPreview.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when the animator is cancelled, so removeAnimate ends the drag and the
                // pager settles.
                if (pager.isFakeDragging()) pager.endFakeDrag();
            }
        });
        mPreview.start();
    }

    /** Stops a preview that is running. */
    public void removeAnimate() {
        if (mPreview != null) mPreview.cancel();
        mPreview = null;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 16dp in pixels, e.g. 32 at density 2.
        int padding = Math.round(16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return new EffectHolder(view);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        // Compares with the stored value on each bind, so notifyDataSetChanged after a pick moves
        // the highlight.
        boolean selected = position == getEffect(mDrawerMode);
        holder.name.setText(mNames[position]);
        holder.name.setTextColor(selected ? Color.WHITE : 0xB3FFFFFF);
        holder.name.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.name.setBackgroundColor(selected ? 0x4DFFFFFF : Color.TRANSPARENT);
        // Reads the position at click time rather than capturing the bound one, which may be out
        // of date after a rebind.
        holder.name.setOnClickListener(v -> pick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mNames.length;
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        final TextView name;

        EffectHolder(TextView view) {
            super(view);
            name = view;
        }
    }
}
