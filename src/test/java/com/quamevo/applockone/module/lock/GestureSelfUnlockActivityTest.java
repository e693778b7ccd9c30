/*
 * Tests the self-unlock pattern screen, which guards the app itself. Each test stores the pattern
 * 0125 first, opens the screen with the app's own package and a lock_from value, and draws through
 * PatternTouch; the lock_from value decides whether a right pattern also starts MainActivity or
 * only closes the screen. The tests also cover how a wrong pattern is shown, how it is cleared
 * after a delay, the failure count, and fingerprint unlock.
 */
package com.quamevo.applockone.module.lock;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.module.main.MainActivity;
import com.quamevo.applockone.utils.PatternStorage;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.widget.LockPatternView;
import com.quamevo.applockone.widget.PatternTouch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GestureSelfUnlockActivityTest extends AppTestBase {

    @Before
    public void storePattern() {
        // Runs before each test, so every screen compares the drawn cells against the same stored
        // pattern.
        new PatternStorage(app).savePattern(PatternStorage.parsePattern("0125"));
    }

    private GestureSelfUnlockActivity open(String lockFrom) {
        Intent intent = new Intent(app, GestureSelfUnlockActivity.class)
                .putExtra("lock_package_name", app.getPackageName())
                .putExtra("lock_from", lockFrom);
        return Robolectric.buildActivity(GestureSelfUnlockActivity.class, intent).setup().get();
    }

    private static LockPatternView patternView(GestureSelfUnlockActivity activity) {
        return activity.findViewById(R.id.unlock_lock_view);
    }

    @Test
    public void storedPatternOpensMainOrJustCloses() {
        GestureSelfUnlockActivity fromMain = open("lock_from_lock_main_activity");
        PatternTouch.draw(patternView(fromMain), "0125");
        assertTrue(fromMain.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        GestureSelfUnlockActivity fromFinish = open("lock_from_lock_finish");
        PatternTouch.draw(patternView(fromFinish), "0125");
        assertTrue(fromFinish.isFinishing());
        // Opened from the finish path, the right pattern closes the screen without starting
        // anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPatternShowsWrongAndIsClearedUntilFiveFailures() {
        GestureSelfUnlockActivity activity = open("lock_from_lock_main_activity");
        LockPatternView view = patternView(activity);
        PatternTouch.draw(view, "0124");
        // A wrong draw is shown in Wrong mode and stays on the grid; after 500 ms of main looper
        // time it is cleared.
        assertEquals(LockPatternView.DisplayMode.Wrong, PatternTouch.mode(view));
        assertEquals("0124", PatternTouch.shown(view));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", PatternTouch.shown(view));
        assertFalse(activity.isFinishing());

        // Short draws are not counted: after them and four more counted failures (five in all)
        // the wrong pattern stays on the grid.
        for (String wrong : new String[]{"01", "012", "3456", "4567", "6785"}) {
            PatternTouch.draw(view, wrong);
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("", PatternTouch.shown(view));
        PatternTouch.draw(view, "8765");
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The fifth counted failure leaves 8765 drawn after the same delay, and still nothing is
        // started.
        assertEquals("8765", PatternTouch.shown(view));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fingerprintUnlocksOnlyWhenSwitchedOnAndSensorPresent() {
        PrefsHelper.getInstance().put("lock_one_finger", true);
        // With the switch on but no sensor, the fingerprint icon stays invisible.
        assertEquals(View.INVISIBLE, open("lock_from_lock_main_activity").findViewById(R.id.finger_lock).getVisibility());

        // The feature, detected hardware, an enrolled finger and a secure keyguard are all set
        // before the next screen opens; that screen shows the icon.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        GestureSelfUnlockActivity activity = open("lock_from_lock_main_activity");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finger_lock).getVisibility());
        // Robolectric reports success to the callback that the screen registered when it opened,
        // which unlocks just as a right pattern does.
        fingerprints.authenticationSucceeds();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
