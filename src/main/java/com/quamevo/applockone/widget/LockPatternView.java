/*
 * Turns touch drags on a square 3x3 grid into an ordered list of cells and draws that list.
 * onTouchEvent passes each touch point, including batched historical ones, to detectAndAdd, which
 * uses hitCell to find a dot. New cells go to addCell, which fills both the pattern list and the
 * drawn matrix. The listener hears onPatternStart when the first cell is hit, onPatternCellAdded
 * after each cell, then onPatternDetected on lift or onPatternCleared on cancel. onDraw renders
 * the list according to displayMode and stealth mode, replaying it step by step in Animate.
 */
package com.quamevo.applockone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a pattern by dragging a finger from dot to dot.
 * Passing over the middle of two dots in a line also selects the dot between them.
 */
public class LockPatternView extends View {

    /**
     * Time each replay step stays on screen in Animate mode.
     */
    private static final int ANIMATE_STEP_MS = 700;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cells in the order they were entered; no cell appears twice because drawn guards every add.
     */
    private final ArrayList<PatternCell> pattern = new ArrayList<>(9);
    /**
     * Indexed [row][column] and kept in step with pattern, so a revisit check is a direct lookup
     * instead of a list search.
     */
    private final boolean[][] drawn = new boolean[3][3];

    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inStealthMode = false;
    private boolean tactileFeedback = false;
    private boolean patternInProgress = false;
    /**
     * Last touch position, used to draw the trailing line from the last cell to the finger while
     * drawing.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * Start of the replay clock; onDraw derives the current step from the time elapsed since this.
     */
    private long animateStart;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /**
     * Correct and Wrong colour the drawn pattern; Animate replays it cell by cell.
     */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        // Resetting the clock restarts a replay from the empty grid whenever the mode is set,
        // including re-setting Animate.
        animateStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
        // A cleared grid always returns to Correct, so a Wrong or Animate mode never carries over
        // to the next attempt.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Shows the path while drawing. When hidden, only a Wrong pattern is shown.
     */
    public void showPatternHighlight() {
        inStealthMode = false;
        invalidate();
    }

    public void hidePatternHighlight() {
        inStealthMode = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Forces a square view using the smaller measured side, so the cells stay square apart
        // from unequal padding.
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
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
     * The cell whose centre lies within a third of a cell of the point, or null.
     */
    private PatternCell hitCell(float x, float y) {
        // The float-to-int cast rounds toward zero, so a point just left of or above the padding
        // would still give index 0; the explicit comparisons below reject those points.
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (x < getPaddingLeft() || y < getPaddingTop() || row > 2 || column > 2) {
            return null;
        }
        // The hit radius is a third of the smaller cell side. Example: with 90 px cells the radius
        // is 30, so a touch 25 px from a dot's centre hits it and one 35 px away misses.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= radius * radius ? PatternCell.of(row, column) : null;
    }

    private void addCell(PatternCell cell) {
        drawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            // FLAG_IGNORE_VIEW_SETTING makes the vibration follow only this view's setting, not
            // the view's own haptic flag.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (listener != null) {
            // Listeners get a copy, so they cannot change the live pattern and later adds do not
            // change what they hold.
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    /**
     * Adds the cell under the point, with the skipped cell between it and the last one first.
     */
    private void detectAndAdd(float x, float y) {
        PatternCell cell = hitCell(x, y);
        // Empty space and cells already in the pattern are ignored, so a finger resting on a dot
        // adds it only once.
        if (cell == null || drawn[cell.getRow()][cell.getColumn()]) {
            return;
        }
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Both steps even means a jump of two rows or columns, or both, with a dot exactly
            // halfway. Example: last (0,0) and new (2,2) give middle (1,1); (0,0) to (0,2) gives
            // (0,1); (0,0) to (2,1) has an odd column step and adds nothing between.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                PatternCell middle = PatternCell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!drawn[middle.getRow()][middle.getColumn()]) {
                    // The middle is added before the target so the order matches the finger's
                    // path; a middle that was already drawn is not added again.
                    addCell(middle);
                }
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from an empty grid, dropping any pattern shown from the
                // last attempt.
                clearPattern();
                detectAndAdd(touchX, touchY);
                if (!pattern.isEmpty()) {
                    // The pattern starts only if the touch-down hit a dot; otherwise the move
                    // branch starts it at the first dot reached.
                    startPattern();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are checked first and in order, so a fast swipe across
                // a dot between two events still picks it up.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAdd(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAdd(touchX, touchY);
                if (!patternInProgress && !pattern.isEmpty()) {
                    startPattern();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift that never reached a dot reports nothing; otherwise the completed pattern
                // stays on screen for the caller to judge.
                if (patternInProgress) {
                    patternInProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    patternInProgress = false;
                    // A cancelled gesture discards the partial pattern and tells the listener
                    // instead of reporting it.
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startPattern() {
        patternInProgress = true;
        if (listener != null) {
            listener.onPatternStart();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(cellWidth(), cellHeight());
        int count = pattern.size();
        if (displayMode == DisplayMode.Animate && count > 0) {
            // The replay shows the cell count cycling from 0 to the full length. Example: with 4
            // cells, 2100 ms after the start the step is 3 % 5 = 3 cells, and the cycle repeats
            // every 3500 ms.
            count = (int) ((SystemClock.uptimeMillis() - animateStart) / ANIMATE_STEP_MS) % (count + 1);
            // Asks for the next frame on every draw so the replay keeps advancing without further
            // calls.
            postInvalidateOnAnimation();
        }
        // In stealth mode only a Wrong result reveals the path; the grey dots are always drawn.
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        int color = displayMode == DisplayMode.Wrong ? Color.rgb(0xF4, 0x43, 0x36) : Color.rgb(0x3F, 0x51, 0xB5);

        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                canvas.drawCircle(centerX(column), centerY(row), size * 0.08f, dotPaint);
            }
        }
        if (!showPath || count == 0) {
            return;
        }

        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(size * 0.04f);
        dotPaint.setColor(color);
        pathPaint.setColor(color);
        pathPaint.setAlpha(0x90);
        pathPaint.setStrokeWidth(size * 0.06f);
        for (int i = 0; i < count; i++) {
            PatternCell cell = pattern.get(i);
            float x = centerX(cell.getColumn());
            float y = centerY(cell.getRow());
            canvas.drawCircle(x, y, size * 0.3f, dotPaint);
            if (i > 0) {
                PatternCell previous = pattern.get(i - 1);
                canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()), x, y, pathPaint);
            }
        }
        if (patternInProgress) {
            // Draws the rubber-band line from the last shown cell to the current finger position
            // while the drag continues.
            PatternCell last = pattern.get(count - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, pathPaint);
        }
    }

    /**
     * One dot of the grid. There is one shared instance per position, so cells compare by identity.
     */
    public static class PatternCell {
        /**
         * One cell per position, created once when the class loads; of returns these, so identity
         * comparison is valid. Indices outside 0..2 throw ArrayIndexOutOfBoundsException.
         */
        private static final PatternCell[][] CELLS = new PatternCell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new PatternCell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static PatternCell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong, Animate
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        /**
         * Called once for every added cell, including a middle cell inserted before the touched
         * one.
         */
        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }
}
