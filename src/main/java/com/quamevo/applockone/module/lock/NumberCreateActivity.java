/*
 * Collects a new PIN on a four-dot keypad in two phases. In the first phase, taps fill inputList
 * until it has as many digits as there are dots, and the digits are then joined into firstPin. In
 * the second phase, each tap goes to PinVerifier with firstPin as the PIN to match. PinVerifier
 * answers through the PinPadListener methods here: success saves firstPin, and an error clears
 * firstPin and marks the dots. Delete removes the last digit in either phase.
 */
package com.quamevo.applockone.module.lock;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.mvp.contract.PinPadContract;
import com.quamevo.applockone.mvp.presenter.PinVerifier;
import com.quamevo.applockone.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a new four-digit PIN: entered once, then again to confirm. On a match it is stored as
 * "lock_pwd" and the screen returns RESULT_OK; a mismatch starts over.
 */
public class NumberCreateActivity extends BaseActivity implements View.OnClickListener,
        PinPadContract.PinPadListener {

    /**
     * Four dot views; their count sets the PIN length checked in onClick.
     */
    private static final int[] POINT_IDS = {R.id.num_point_1, R.id.num_point_2, R.id.num_point_3, R.id.num_point_4};
    private static final int[] NUMBER_IDS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};

    private TextView tipView;
    private final List<ImageView> pointList = new ArrayList<>(4);
    /**
     * Digits of the entry in progress, one String each; in the confirm phase the same list is
     * handed to PinVerifier.
     */
    private final List<String> inputList = new ArrayList<>();
    private PinVerifier pinVerifier;
    /** The first entry; null until four digits have been entered. */
    private String firstPin;
    /**
     * Runs the delayed dot reset; its pending messages are dropped in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_num_create;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tipView = (TextView) findViewById(R.id.num_create_tip);
        for (int id : POINT_IDS) {
            pointList.add((ImageView) findViewById(id));
        }
        pinVerifier = new PinVerifier(this);
    }

    @Override
    protected void initListeners() {
        for (int id : NUMBER_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.number_del).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.number_del) {
            // Delete does nothing on an empty entry.
            if (!inputList.isEmpty()) {
                inputList.remove(inputList.size() - 1);
                updatePoints(inputList);
            }
            return;
        }
        // The digit is taken from the button's label, so each number key's text must be its digit.
        String digit = ((TextView) v).getText().toString();
        // Confirm phase: PinVerifier adds the digit and compares the entry with firstPin,
        // answering through the listener methods below.
        if (firstPin != null) {
            pinVerifier.input(inputList, pointList, digit, firstPin);
            return;
        }
        inputList.add(digit);
        // On the last digit, e.g. taps 1, 2, 3 and 4, firstPin becomes "1234" and the list is
        // emptied, so all four dots show empty for the confirmation.
        if (inputList.size() == pointList.size()) {
            firstPin = TextUtils.join("", inputList);
            inputList.clear();
            tipView.setText(R.string.pwd_pin_confirm);
        }
        updatePoints(inputList);
    }

    @Override
    public void onUnlockSuccess() {
        // This runs only after the confirmation matched firstPin, so firstPin is the PIN saved.
        PrefsHelper.getInstance().putString("lock_pwd", firstPin);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showPinError(int errorCode) {
        // Clearing firstPin sends the next taps back to the first phase.
        firstPin = null;
        tipView.setText(R.string.pwd_pin_wrong);
        for (ImageView point : pointList) {
            point.setImageResource(R.drawable.number_point_error);
        }
    }

    @Override
    public void resetPointsDelayed() {
        // One second after an error, the dots are repainted from whatever inputList holds then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePoints(inputList);
            }
        }, 1000);
    }

    @Override
    public void updatePoints(List<String> inputList) {
        for (int i = 0; i < pointList.size(); i++) {
            pointList.get(i).setImageResource(i < inputList.size() ? R.drawable.ic_lock_pin : R.drawable.ic_lock_pin_2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
