/*
 * Turns a drag across a 3 x 3 grid into an ordered list of cells and draws it. ACTION_DOWN clears
 * the old pattern, and each down or move point may add one dot not yet hit. ACTION_UP gives the
 * listener a copy if any dot was hit. selected tracks pattern by the flat index row * 3 + column,
 * so each dot enters the pattern at most once.
 */
package com.welrovan.smart.android.beta.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3 x 3 grid of dots. Dragging a finger across it joins the dots it passes into a pattern,
 * which is handed to the listener when the finger lifts.
 */
public class LockPatternView extends View {

    /** One dot of the grid. */
    public static final class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[] selected = new boolean[9];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean stealth;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        // The width is six density-independent pixels, so at density 2 the joining lines are 12 px
        // wide.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** In stealth mode the drawn path stays invisible. */
    public void setInStealthMode(boolean stealth) {
        this.stealth = stealth;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        Arrays.fill(selected, false);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty() && listener != null) {
                    // The listener gets a copy, so a later clearPattern doesn't empty its list.
                    // The pattern stays drawn until the next touch or until clearPattern is
                    // called.
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** A point counts for a dot when it lies within a third of a cell from the dot's centre. */
    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        // In a 300 x 300 view each cell is 100 px, so (150, 40) falls in row 0, column 1. The cast
        // truncates toward zero, so a point slightly left of the view still gives column 0, and
        // the distance check below then rejects it.
        int column = (int) (x / cellWidth), row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2 || selected[row * 3 + column]) return;
        // With 100 px cells the limit is about 33 px. (150, 40) is 10 px from its dot's centre and
        // is taken, while (120, 20) is about 42 px away and is ignored. This way, grazing a cell's
        // corner on the way to another dot doesn't add it.
        if (Math.hypot(x - (column + 0.5f) * cellWidth, y - (row + 0.5f) * cellHeight) > Math.min(cellWidth, cellHeight) / 3) return;
        selected[row * 3 + column] = true;
        pattern.add(new Cell(row, column));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        // Unselected dots use a tenth of the smaller cell side as radius. Selected dots are drawn
        // at twice that radius, unless stealth hides them.
        float radius = Math.min(cellWidth, cellHeight) / 10;
        for (int i = 0; i < 9; i++) {
            boolean shown = selected[i] && !stealth;
            canvas.drawCircle((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight, shown ? radius * 2 : radius, paint);
        }
        if (stealth) return;
        // Starting at 1 joins each cell to the one before it, so a one-dot pattern draws no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * cellWidth, (a.row + 0.5f) * cellHeight,
                    (b.column + 0.5f) * cellWidth, (b.row + 0.5f) * cellHeight, paint);
        }
    }
}
