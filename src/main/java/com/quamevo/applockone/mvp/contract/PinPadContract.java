/*
 * Callbacks a PIN keypad screen implements so PinVerifier can report each step of entry.
 */
package com.quamevo.applockone.mvp.contract;

import java.util.List;

/**
 * What PinVerifier asks of a PIN keypad screen.
 */
public interface PinPadContract {

    /**
     * PinVerifier calls these as digits arrive and when an entry is complete.
     */
    interface PinPadListener {
        /** The entered digits are the stored PIN. */
        void onUnlockSuccess();

        /** The entered digits are not the stored PIN; the entry has been emptied. */
        void showPinError(int errorCode);

        /** Puts the dots back to empty after the error has been seen. */
        void resetPointsDelayed();

        /** Marks one dot per entered digit. */
        void updatePoints(List<String> inputList);
    }
}
