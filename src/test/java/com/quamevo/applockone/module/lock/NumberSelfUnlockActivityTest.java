/*
 * Tests the PIN self-unlock screen with the stored PIN 1234, opened from the main activity path.
 * Keys are clicked by id, and the four dot images are read back as a string, so a test can check
 * the entry, error and reset states after each click.
 */
package com.quamevo.applockone.module.lock;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.module.main.MainActivity;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NumberSelfUnlockActivityTest extends AppTestBase {
    /**
     * Ordered by digit value, so KEYS[d] is the key of digit d.
     */
    private static final int[] KEYS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
    private static final int[] DOTS = {R.id.num_point_1, R.id.num_point_2, R.id.num_point_3, R.id.num_point_4};

    private Activity activity;

    @Before
    public void openWithStoredPin() {
        PrefsHelper.getInstance().putString("lock_pwd", "1234");
        Intent intent = new Intent(app, NumberSelfUnlockActivity.class)
                .putExtra("lock_package_name", app.getPackageName())
                .putExtra("lock_from", "lock_from_lock_main_activity");
        activity = Robolectric.buildActivity(NumberSelfUnlockActivity.class, intent).setup().get();
    }

    /** Clicks the keypad keys of the digits, on either PIN screen. */
    public static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Maps each character to its key by digit value; a character outside 0 to 9 indexes
            // past the array and throws.
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** The dots' images: '*' entered, 'o' empty, 'x' error. */
    private String dots() {
        StringBuilder s = new StringBuilder();
        for (int id : DOTS) {
            // The resource the drawable was created from tells the dot states apart; any other
            // image gives '?', so an unexpected state fails the comparison instead of passing.
            int res = shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
            s.append(res == R.drawable.ic_lock_pin ? '*' : res == R.drawable.ic_lock_pin_2 ? 'o'
                    : res == R.drawable.number_point_error ? 'x' : '?');
        }
        return s.toString();
    }

    @Test
    public void storedPinUnlocks() {
        type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPinMarksDotsRedAndResetsThemAndDeleteRemovesLastDigit() {
        type(activity, "1243");
        // A full entry of four wrong digits is checked at once and turns every dot red.
        assertEquals("xxxx", dots());
        assertFalse(activity.isFinishing());
        // The red dots stay until about a second passes on the main looper; then all four go back
        // to empty.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("oooo", dots());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The wrong entry was emptied; "19", delete, "234" is then the stored PIN.
        type(activity, "19");
        assertEquals("**oo", dots());
        // After two digits the dots read **oo; delete clears only the rightmost filled dot, not
        // the whole entry.
        activity.findViewById(R.id.number_del).performClick();
        assertEquals("*ooo", dots());
        type(activity, "234");
        assertTrue(activity.isFinishing());
    }
}
