/*
 * Checks a PIN typed one digit at a time: input appends to the caller-owned list and has the
 * listener redraw the dots, and once the list holds one digit per dot it joins the digits and
 * compares them with the stored password. The list's length is the only progress kept.
 */
package com.quamevo.applockone.mvp.presenter;

import android.widget.ImageView;

import com.quamevo.applockone.mvp.contract.PinPadContract;

import java.util.List;

/**
 * Collects keypad digits into the caller's list, one per dot, and compares the full entry with
 * the stored PIN.
 */
public class PinVerifier {
    private static final int ERROR_WRONG_PIN = 1;

    private final PinPadContract.PinPadListener listener;

    public PinVerifier(PinPadContract.PinPadListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a digit. Once there are as many digits as dots, the entry either unlocks or is emptied
     * and reported as wrong.
     */
    public void input(List<String> inputList, List<ImageView> pointList, String digit, String password) {
        // A full entry takes no more digits.
        if (inputList.size() >= pointList.size()) {
            return;
        }
        inputList.add(digit);
        listener.updatePoints(inputList);
        if (inputList.size() < pointList.size()) {
            return;
        }
        StringBuilder entered = new StringBuilder();
        for (String s : inputList) {
            entered.append(s);
        }
        // E.g. with four dots, the digits 1, 2, 3, 4 join to "1234", which must equal password
        // exactly.
        if (entered.toString().equals(password)) {
            listener.onUnlockSuccess();
        } else {
            // Emptied before the error is shown, so the next digit starts a new entry; the
            // listener resets the dots later.
            inputList.clear();
            listener.showPinError(ERROR_WRONG_PIN);
            listener.resetPointsDelayed();
        }
    }
}
