/*
 * Turns touches on a 3x3 grid into an ordered list of distinct cells and draws them. onTouchEvent
 * passes each touch point through hitCell to addCellAt. This includes the batched historical
 * points of a move. addCellAt appends cells not yet chosen to mPattern and sends the listener a
 * snapshot. Lifting the finger hands the finished pattern to onPatternDetected, and a new touch or
 * a cancel clears it first. onDraw reads the same mPattern, mInProgress and last touch point to
 * paint dots, joining lines and a trailing line to the finger.
 */
package com.norvaro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码盘: 手指划过的点依次连成图案, 抬起时报告给 OnPatternListener
 */
public class LockPatternView extends View {

    /**
     * 一个点, row 与 column 都是 0..2
     */
    public static class Cell {
        private final int row;
        private final int column;

        /**
         * Private, so only the static block below creates cells, one per grid position.
         */
        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Holds the nine shared cells as [row][column]. Cell does not override equals, so
     * mPattern.contains finds a repeated cell only because every lookup returns one of these
     * instances.
     */
    private static final Cell[][] CELLS = new Cell[3][3];

    static {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                CELLS[i][j] = new Cell(i, j);
            }
        }
    }

    private final List<Cell> mPattern = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    /**
     * Last touch position, kept so onDraw can draw the line from the last chosen cell to the
     * finger.
     */
    private float mTouchX, mTouchY;
    private boolean mInProgress;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
    }

    /**
     * Also resets the display mode to Correct, so a Wrong colouring set after a failed check does
     * not carry into the next attempt. Listeners are not notified here.
     */
    public void resetPattern() {
        mPattern.clear();
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        // A third of the padded content width. With a 300 px wide view and no padding, each column
        // is 100 px wide and column 1 is centred at x = 150.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /**
     * 触点落在某个点的圆内(半径为格子的 1/3)时返回该点
     */
    private Cell hitCell(float x, float y) {
        // The hit radius is a third of the smaller cell side. For 100x100 cells it is about 33 px,
        // so a touch at (170, 150) is 20 px from the centre of cell (1, 1) and hits it. The
        // circles cannot overlap, so at most one cell matches.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (Cell[] row : CELLS) {
            for (Cell cell : row) {
                float dx = x - centerX(cell.column), dy = y - centerY(cell.row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return cell;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not consume the event, so no pattern is built.
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from an empty pattern. Listeners see onPatternCleared, then
                // onPatternStart, then the first cell if the touch lands on one.
                resetPattern();
                if (mOnPatternListener != null) mOnPatternListener.onPatternCleared();
                mInProgress = true;
                if (mOnPatternListener != null) mOnPatternListener.onPatternStart();
                addCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Replaying the historical samples in order adds cells crossed between two move
                // events, which a quick swipe could otherwise pass over.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                mInProgress = false;
                // A gesture that touched no cell reports nothing. Otherwise the listener gets a
                // copy, so later clearing of mPattern does not change it.
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mInProgress = false;
                resetPattern();
                if (mOnPatternListener != null) mOnPatternListener.onPatternCleared();
                break;
        }
        invalidate();
        return true;
    }

    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        // A cell already in the pattern is never added twice, and a touch between the circles adds
        // nothing.
        if (cell != null && !mPattern.contains(cell)) {
            mPattern.add(cell);
            if (mOnPatternListener != null) mOnPatternListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wrong draws the chosen cells and lines in red; Correct and Animate both use blue.
        int active = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x21, 0x96, 0xF3);
        // Dots are half the hit radius: a sixth of the smaller cell side, about 17 px for 100 px
        // cells.
        float radius = Math.min(cellWidth(), cellHeight()) / 6f;
        for (Cell[] row : CELLS) {
            for (Cell cell : row) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mPattern.contains(cell) ? active : Color.GRAY);
                canvas.drawCircle(centerX(cell.column), centerY(cell.row), radius, mPaint);
            }
        }
        mPaint.setColor(active);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1), b = mPattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
        }
        // The trailing line is drawn only while a gesture is in progress, from the newest cell to
        // the last touch point.
        if (mInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPaint);
        }
    }
}
