/*
 * Walks PwdPresenter's stages through GestureCreateActivity, drawing patterns with PatternTouch
 * and reading back the tip text, toasts and display mode. A first draw of fewer than four points
 * is refused with a toast and a Wrong display, while four points moves on to confirmation. During
 * confirmation any mismatch, short or long, keeps the first pattern and shows the confirm-wrong
 * tip. The matching draw finishes the activity with RESULT_OK and leaves the pattern in
 * PatternStorage.
 */
package com.quamevo.applockone.mvp.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.module.lock.GestureCreateActivity;
import com.quamevo.applockone.utils.PatternStorage;
import com.quamevo.applockone.widget.LockPatternView;
import com.quamevo.applockone.widget.PatternTouch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stage rules, through GestureCreateActivity, the second screen that drives PwdPresenter. */
public class PwdPresenterTest extends AppTestBase {

    @Test
    public void stagesJudgeFirstDrawsAndConfirmationsApart() {
        GestureCreateActivity activity = Robolectric.buildActivity(GestureCreateActivity.class).setup().get();
        LockPatternView view = activity.findViewById(R.id.lock_pattern_view);
        TextView tip = activity.findViewById(R.id.lock_tip);
        assertEquals(activity.getString(R.string.lock_recording_intro_header), tip.getText().toString());

        // Introduction: a short draw is refused (this screen toasts it) and the stage stays a first draw.
        PatternTouch.draw(view, "036");
        // pwd_too_short is formatted with 4, the minimum, so "036", with three points, is one
        // short.
        assertEquals(activity.getString(R.string.pwd_too_short, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(LockPatternView.DisplayMode.Wrong, PatternTouch.mode(view));
        PatternTouch.draw(view, "0367");
        assertEquals(activity.getString(R.string.pwd_confirm_header), tip.getText().toString());
        assertEquals("", PatternTouch.shown(view));

        // NeedToConfirm: a short draw is a mismatch, not a new first pattern.
        ShadowToast.reset();
        PatternTouch.draw(view, "01");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.pwd_confirm_wrong), tip.getText().toString());

        // ConfirmWrong: still compared with the kept first pattern; a new long draw doesn't replace it.
        PatternTouch.draw(view, "1234");
        assertEquals(activity.getString(R.string.pwd_confirm_wrong), tip.getText().toString());
        assertFalse(activity.isFinishing());
        PatternTouch.draw(view, "0367");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Read back through a new PatternStorage, which shows the pattern reached storage rather
        // than only the activity.
        assertTrue(new PatternStorage(app).verifyPattern(PatternStorage.parsePattern("0367")));
    }
}
