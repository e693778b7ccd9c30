/*
 * Drives the two-draw pattern setup. The view passes each finished pattern, the kept first pattern
 * and the current stage. onPatternDetected picks the next stage, and setStage hands it to the
 * listener and sets the message, tip and pattern view to match. The stage itself is held by the
 * listener, not here. release drops the context and listener, so no call may follow it.
 */
package com.quamevo.applockone.mvp.presenter;

import android.content.Context;

import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.PwdStage;
import com.quamevo.applockone.mvp.contract.PwdContract;
import com.quamevo.applockone.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stage machine of recording a pattern: a first draw of at least MIN_CELLS cells, then the same
 * pattern again. A short first draw or a wrong confirmation is refused with its message.
 */
public class PwdPresenter {
    private static final int MIN_CELLS = 4;

    private Context context;
    private PwdContract.Listener listener;

    public PwdPresenter(Context context, PwdContract.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Judges a drawn pattern. In NeedToConfirm and ConfirmWrong it is compared with the kept
     * first pattern; in any other stage it is a first draw.
     */
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern,
                                  List<LockPatternView.PatternCell> chosenPattern, PwdStage stage) {
        // The tip is shown for every draw; setStage hides it again for Introduction and
        // NeedToConfirm.
        listener.showTip();
        if (stage == PwdStage.NeedToConfirm || stage == PwdStage.ConfirmWrong) {
            // List equality needs the same cells in the same order; a confirmation shorter than
            // MIN_CELLS is compared, not refused as too short.
            setStage(pattern.equals(chosenPattern) ? PwdStage.ChoiceConfirmed : PwdStage.ConfirmWrong);
        } else if (pattern.size() < MIN_CELLS) {
            setStage(PwdStage.ChoiceTooShort);
        } else {
            // Kept as a copy, so later changes to the drawn list leave the first pattern as it
            // was.
            listener.setPattern(new ArrayList<>(pattern));
            setStage(PwdStage.NeedToConfirm);
        }
    }

    public void setStage(PwdStage stage) {
        listener.setStage(stage);
        switch (stage) {
            case Introduction:
            case NeedToConfirm:
                listener.hideTip();
                listener.showMessageRes(stage == PwdStage.Introduction
                        ? R.string.lock_recording_intro_header : R.string.pwd_confirm_header);
                listener.updatePatternState(true, LockPatternView.DisplayMode.Correct);
                listener.clearPatternView();
                break;
            case ChoiceTooShort:
                // The message is formatted with MIN_CELLS, the same bound that onPatternDetected
                // applies.
                listener.showMessage(context.getString(R.string.pwd_too_short, MIN_CELLS), true);
                listener.showPatternTooShort();
                break;
            case ConfirmWrong:
                listener.showMessageRes(R.string.pwd_confirm_wrong);
                listener.showWrongPattern();
                break;
            case ChoiceConfirmed:
                listener.updatePatternState(false, LockPatternView.DisplayMode.Correct);
                listener.onPatternMatched();
                break;
        }
    }

    public void release() {
        context = null;
        listener = null;
    }
}
