/*
 * Links LockPatternView events to a PatternCallback: a detected, non-null pattern goes to the
 * callback set through setCallback, and is dropped when none is set. Starting or clearing a
 * pattern removes any pending resetRunnable from the view's queue.
 */
package com.quamevo.applockone.widget;

import java.util.List;

public class PatternController implements LockPatternView.PatternListener {

    private LockPatternView patternView;
    private PatternCallback callback;
    /**
     * Clears the drawn pattern when run; removing it from the view's queue cancels a clear that
     * was posted with a delay.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };
    public void setCallback(PatternCallback callback) {
        this.callback = callback;
    }

    public PatternController(LockPatternView view) {
        patternView = view;
    }

    @Override
    public void onPatternStart() {
        // Stops a pending clear from wiping the pattern the user has just begun drawing.
        patternView.removeCallbacks(resetRunnable);
    }

    @Override
    public void onPatternCleared() {
        patternView.removeCallbacks(resetRunnable);
        reset();
    }
    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        if (pattern!= null && callback!= null) {
            callback.onDetected(pattern);
        }
    }


    private void reset() {

    }

    public interface PatternCallback {
        void onDetected(List<LockPatternView.PatternCell> pattern);
    }
}
