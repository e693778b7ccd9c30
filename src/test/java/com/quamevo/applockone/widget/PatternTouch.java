/*
 * Lets widget tests draw a pattern and read back what LockPatternView recorded. draw sends a down
 * at the first cell's centre, a move at each later cell and an up at the last one. shown and mode
 * read the view's private pattern and displayMode fields by reflection.
 */
package com.quamevo.applockone.widget;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Test aid: draws a pattern on a laid-out LockPatternView through its touch handling. A pattern
 * is given in PatternStorage's string form, one digit (row * 3 + column) per cell.
 */
public final class PatternTouch {
    private PatternTouch() {
    }

    public static void draw(LockPatternView view, String cells) {
        // Precondition: the view must already be laid out, since a zero size would put every touch
        // at the origin.
        assertTrue("pattern view not laid out", view.getWidth() > 0 && view.getHeight() > 0);
        float cellWidth = view.getWidth() / 3f;
        float cellHeight = view.getHeight() / 3f;
        int action = MotionEvent.ACTION_DOWN;
        float x = 0;
        float y = 0;
        for (char c : cells.toCharArray()) {
            // The digit picks the centre of its cell; for example 5 in a 300 x 300 view is column
            // 2, row 1, giving x = 2.5 · 100 = 250 and y = 1.5 · 100 = 150.
            x = ((c - '0') % 3 + 0.5f) * cellWidth;
            y = ((c - '0') / 3 + 0.5f) * cellHeight;
            touch(view, action, x, y);
            action = MotionEvent.ACTION_MOVE;
        }
        // The up repeats the last point; an empty string sends only an up at (0, 0), with no down
        // before it.
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The cells the view shows as drawn, in the same string form. */
    public static String shown(LockPatternView view) {
        // Reading fields by name ties these helpers to LockPatternView's field names, so a rename
        // breaks them only when a test runs, not when it compiles.
        List<LockPatternView.PatternCell> cells =
                ReflectionHelpers.getField(view, "pattern");
        StringBuilder s = new StringBuilder();
        for (LockPatternView.PatternCell cell : cells) {
            s.append(cell.getRow() * 3 + cell.getColumn());
        }
        return s.toString();
    }

    public static LockPatternView.DisplayMode mode(LockPatternView view) {
        return ReflectionHelpers.getField(view, "displayMode");
    }

    private static void touch(LockPatternView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
