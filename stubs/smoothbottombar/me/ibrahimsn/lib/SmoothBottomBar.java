/*
 * Stand-in for the SmoothBottomBar library (me.ibrahimsn.lib, not served here): a bottom bar that
 * shows the items of the menu named by app:menu in equal slots, the active one with its title on a
 * rounded indicator, the others as grey icons. A tap selects the item under it.
 */
package me.ibrahimsn.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the menu resource named by app:menu, inflates it through a PopupMenu to get its items, and
 * draws each one centred in an equal slot. A lifted touch at x picks slot x·count/width, clamped
 * to the item range. That item becomes active unless the listener returns false. Colours are fixed
 * here and the indicator jumps without animation, unlike the SmoothBottomBar library, which takes
 * colours from layout attributes and slides its indicator between items.
 */
public class SmoothBottomBar extends View {

    private static final int ACTIVE_COLOR = 0xFF1E88E5;
    private static final int INACTIVE_COLOR = 0xFF8A8A8A;
    private static final int INDICATOR_COLOR = 0x331E88E5;

    private final List<MenuItem> items = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicator = new RectF();
    private final float density;
    private int activeIndex;
    private OnItemSelectedListener listener;

    public SmoothBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(INDICATOR_COLOR);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        int menuAttr = getResources().getIdentifier("menu", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{menuAttr});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemActiveIndex(int index) {
        activeIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (64 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        float slot = getWidth() / (float) items.size();
        float centerY = getHeight() / 2f;
        float iconSize = 24 * density;
        float gap = 8 * density;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            Drawable icon = item.getIcon();
            String title = String.valueOf(item.getTitle());
            boolean active = i == activeIndex;
            float iconWidth = icon != null ? iconSize : 0;
            float textWidth = active || icon == null ? textPaint.measureText(title) : 0;
            float contentWidth = iconWidth + textWidth + (iconWidth > 0 && textWidth > 0 ? gap : 0);
            float left = slot * i + (slot - contentWidth) / 2;
            if (active) {
                indicator.set(left - gap * 2, centerY - iconSize / 2 - gap, left + contentWidth + gap * 2, centerY + iconSize / 2 + gap);
                canvas.drawRoundRect(indicator, indicator.height() / 2, indicator.height() / 2, indicatorPaint);
            }
            int color = active ? ACTIVE_COLOR : INACTIVE_COLOR;
            if (icon != null) {
                icon = icon.mutate();
                icon.setTint(color);
                icon.setBounds((int) left, (int) (centerY - iconSize / 2), (int) (left + iconSize), (int) (centerY + iconSize / 2));
                icon.draw(canvas);
            }
            if (textWidth > 0) {
                textPaint.setColor(color);
                float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(title, left + contentWidth - textWidth, baseline, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !items.isEmpty() && getWidth() > 0) {
            int index = Math.min(items.size() - 1, Math.max(0, (int) (event.getX() * items.size() / getWidth())));
            if (listener == null || listener.onItemSelect(index)) setItemActiveIndex(index);
            performClick();
        }
        return true;
    }
}
