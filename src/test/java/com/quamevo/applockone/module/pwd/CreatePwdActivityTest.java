/*
 * Drives the first-run pattern screen with PatternTouch through a too-short pattern, a
 * confirmation that does not match, a reset, and finally a matching pair. It then checks that the
 * pattern was stored, the lock preferences were written, LockService was started and MainActivity
 * opened.
 */
package com.quamevo.applockone.module.pwd;

import android.content.Intent;
import android.widget.TextView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.module.main.MainActivity;
import com.quamevo.applockone.service.LockService;
import com.quamevo.applockone.utils.PatternStorage;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.widget.LockPatternView;
import com.quamevo.applockone.widget.PatternTouch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreatePwdActivityTest extends AppTestBase {

    @Test
    public void firstRunPatternIsRefusedWhenShortOrMismatchedAndStoredOnMatch() {
        CreatePwdActivity activity = Robolectric.buildActivity(CreatePwdActivity.class).setup().get();
        LockPatternView view = activity.findViewById(R.id.lock_pattern_view);
        TextView tip = activity.findViewById(R.id.lock_tip);

        PatternTouch.draw(view, "012");
        // A three-dot pattern is rejected with the minimum length of 4 filled into the message,
        // and the view switches to Wrong mode.
        assertEquals(activity.getString(R.string.pwd_too_short, 4), tip.getText().toString());
        assertEquals(LockPatternView.DisplayMode.Wrong, PatternTouch.mode(view));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms the rejected pattern is cleared from the view.
        assertEquals("", PatternTouch.shown(view));

        PatternTouch.draw(view, "0125");
        assertEquals(activity.getString(R.string.pwd_confirm_header), tip.getText().toString());
        // After a valid first pattern, a different second pattern leaves the screen waiting for
        // confirmation and shows the mismatch message.
        PatternTouch.draw(view, "0124");
        assertEquals(activity.getString(R.string.pwd_confirm_wrong), tip.getText().toString());

        // Reset starts over: the next draw is a new first pattern, not a confirmation.
        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals(activity.getString(R.string.lock_recording_intro_header), tip.getText().toString());
        PatternTouch.draw(view, "03678");
        assertEquals(activity.getString(R.string.pwd_confirm_header), tip.getText().toString());
        assertFalse(activity.isFinishing());
        // The second matching draw stores the pattern and finishes the screen.
        PatternTouch.draw(view, "03678");

        PatternStorage storage = new PatternStorage(app);
        assertTrue(storage.verifyPattern(PatternStorage.parsePattern("03678")));
        // The earlier first pattern 0125 was discarded by the reset and is never stored.
        assertFalse(storage.verifyPattern(PatternStorage.parsePattern("0125")));
        PrefsHelper prefs = PrefsHelper.getInstance();
        assertEquals(0, prefs.getInt("lock_one_type"));
        assertTrue(prefs.getBoolean("app_lock_state", false));
        assertFalse(prefs.getBoolean("is_first", true));
        boolean lockServiceStarted = false;
        // Every started service is drained, because the screen may start others, and the loop ends
        // when getNextStartedService returns null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            lockServiceStarted |= LockService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(lockServiceStarted);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
