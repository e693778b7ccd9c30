/*
 * Tests the two screens shown over a locked app, PIN and pattern, and fingerprint cancellation on
 * all four lock screens. Setup installs LOCKED as a locked app and stores the PIN 1234 and the
 * pattern 0125. A right entry must clear the lock row, record the package and the time in
 * preferences, and broadcast UNLOCK_ACTION with the same two values; a wrong entry or back leaves
 * the row locked. The static helpers are public so other tests can open, fill in and arm these
 * screens.
 */
package com.quamevo.applockone.module.lock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.lockdata.LockInfoManager;
import com.quamevo.applockone.utils.PatternStorage;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.widget.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static android.os.Looper.getMainLooper;
import static com.quamevo.applockone.service.LockServiceTest.LOCKED;
import static com.quamevo.applockone.service.LockServiceTest.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnlockActivityTest extends AppTestBase {
    /**
     * Ordered by digit so DIGITS[d] is the key for digit d.
     */
    private static final int[] DIGITS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};

    private final PrefsHelper prefs = PrefsHelper.getInstance();
    private LockInfoManager lockManager;

    /** The unlock screen as LockService starts it over the locked app. */
    public static <T extends Activity> T open(Class<T> screen) {
        // Uses the Robolectric application instead of the instance field so that the helper can be
        // static and called from other test classes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("lock_package_name", LOCKED).putExtra("lock_from", "lock_from_finish");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void enterPin(Activity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            screen.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /** A device with a fingerprint sensor, an enrolled finger and a secure lock screen. */
    public static ShadowFingerprintManager armSensor() {
        // Sets every condition the screens' fingerprint checks are tested with; the returned
        // shadow lets a caller make the attempt succeed or fail.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    @Before
    public void setUp() {
        // LOCKED starts out locked, so each test can tell whether an entry unlocked it.
        installApp(LOCKED, true);
        lockManager = new LockInfoManager(app);
        prefs.putString("lock_pwd", "1234");
        new PatternStorage(app).savePattern(PatternStorage.parsePattern("0125"));
    }

    /** Drags a finger over the cells of the pattern string, one digit a cell (row * 3 + column). */
    private static void draw(LockPatternView view, String pattern) {
        // Cell centres lie at half-cell offsets: for 0125 on a 300-pixel view, cells are 100 wide
        // and the points are (50,50), (150,50), (250,50) and (250,150). The view must already be
        // laid out, since a width of 0 puts every point at the origin.
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int index = pattern.charAt(i) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // All events share one timestamp; only the first is a down and the rest are moves, so
            // the points join into one stroke.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (index % 3 + 0.5f) * cell, (index / 3 + 0.5f) * cell, 0));
        }
        // Ending the drag with an up event lets the screen check the whole pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The last UNLOCK_ACTION broadcast sent, or null. */
    private Intent unlockBroadcast() {
        Intent unlock = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last matching intent, not the first, because the list holds every
            // broadcast sent during the test.
            unlock = "UNLOCK_ACTION".equals(sent.getAction()) ? sent : unlock;
        }
        return unlock;
    }

    /** The right entry: the row is unlocked, LockService is told, the screen closes. */
    private void assertUnlocked(Activity screen) {
        assertTrue(screen.isFinishing());
        assertFalse(lockManager.isLocked(LOCKED));
        assertEquals(LOCKED, prefs.getString("last_load_package_name"));
        // A stored unlock time above 0 shows that it was written; the exact value depends on the
        // clock.
        assertTrue(prefs.getLong("lock_curr_milliseconds", 0) > 0);
        Intent unlock = unlockBroadcast();
        assertEquals(LOCKED, unlock.getStringExtra("LOCK_SERVICE_LASTAPP"));
        assertTrue(unlock.getLongExtra("LOCK_SERVICE_LASTTIME", 0) > 0);
    }

    @Test
    public void numberScreenShowsAppIconRefusesWrongPinAndUnlocksWithRightOne() {
        Drawable icon = new ColorDrawable(0xFF2196F3);
        shadowOf(app.getPackageManager()).setApplicationIcon(LOCKED, icon);
        NumberUnlockActivity screen = open(NumberUnlockActivity.class);
        // assertSame proves the screen shows the very drawable the package manager returns for
        // LOCKED, not a default image.
        assertSame(icon, ((ImageView) screen.findViewById(R.id.unlock_icon)).getDrawable());

        // The same digits in the wrong order, so only the exact sequence is accepted.
        enterPin(screen, "4321");
        assertFalse(screen.isFinishing());
        assertTrue(lockManager.isLocked(LOCKED));
        assertNull(unlockBroadcast());

        enterPin(screen, "1234");
        assertUnlocked(screen);
    }

    @Test
    public void gestureScreenRefusesWrongPatternAndUnlocksWithRightOne() {
        GestureUnlockActivity screen = open(GestureUnlockActivity.class);
        LockPatternView patternView = (LockPatternView) screen.findViewById(R.id.unlock_lock_view);

        draw(patternView, "0124");
        assertFalse(screen.isFinishing());
        assertTrue(lockManager.isLocked(LOCKED));
        assertNull(unlockBroadcast());

        // Runs pending main-looper work, such as the reaction to the wrong draw, before the right
        // pattern is drawn.
        shadowOf(getMainLooper()).idle();
        draw(patternView, "0125");
        assertUnlocked(screen);
    }

    @Test
    public void backFromLockedAppGoesHomeNotToTheApp() {
        for (Class<? extends Activity> type : new Class[]{NumberUnlockActivity.class, GestureUnlockActivity.class}) {
            Activity screen = open(type);
            // Back goes to the home screen rather than leaving the locked app in view, and it does
            // not unlock the app.
            screen.onBackPressed();
            Intent home = shadowOf(app).getNextStartedActivity();
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            assertTrue(screen.isFinishing());
            assertTrue(lockManager.isLocked(LOCKED));
        }
    }

    @Test
    public void closedScreenCancelsItsFingerprintAttempt() {
        // The fingerprint switch and the sensor are set up once; each screen type in the loop
        // starts its own attempt.
        prefs.putBoolean("lock_one_finger", true);
        ShadowFingerprintManager sensor = armSensor();
        for (Class<? extends Activity> type : new Class[]{NumberUnlockActivity.class, GestureUnlockActivity.class,
                NumberSelfUnlockActivity.class, GestureSelfUnlockActivity.class}) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent()
                    .putExtra("lock_package_name", LOCKED).putExtra("lock_from", "lock_from_finish")).setup();
            sensor.authenticationFails(); // the attempt is live while the screen is open
            // Destroying the screen must cancel the attempt: afterwards the shadow has no live
            // callback, so reporting success throws IllegalStateException. The class name labels
            // the failure.
            screen.pause().stop().destroy();
            assertThrows(type.getName(), IllegalStateException.class, sensor::authenticationSucceeds);
        }
    }
}
