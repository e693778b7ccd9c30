/*
 * Callbacks a pattern-recording screen implements so PwdPresenter can drive it through the
 * record-then-confirm flow.
 */
package com.quamevo.applockone.mvp.contract;

import com.quamevo.applockone.bean.PwdStage;
import com.quamevo.applockone.widget.LockPatternView;

import java.util.List;

/**
 * What PwdPresenter asks of a screen that records a new pattern.
 */
public interface PwdContract {

    interface Listener {
        /** Keeps the stage the next detected pattern is judged in. */
        void setStage(PwdStage stage);

        /** Keeps the first valid pattern, to be confirmed and then saved. */
        void setPattern(List<LockPatternView.PatternCell> pattern);

        /**
         * isError tells the screen to style the text as an error.
         */
        void showMessage(String msg, boolean isError);

        /**
         * The same as showMessage, given as a string resource id.
         */
        void showMessageRes(int resID);

        /**
         * Sets whether the action button is enabled and how the grid draws the current pattern.
         */
        void updatePatternState(boolean isButtonEnabled, LockPatternView.DisplayMode patternMode);

        /** The grid is ready for a new draw. */
        void clearPatternView();

        /** A new draw is awaited. */
        void hideTip();

        /** The confirmation did not match the first pattern. */
        void showWrongPattern();

        /** A pattern has been drawn and is being judged. */
        void showTip();

        void clearPattern();

        /** The first pattern was too short. */
        void showPatternTooShort();

        /** The confirmation matched: the kept pattern is to be saved. */
        void onPatternMatched();
    }
}
