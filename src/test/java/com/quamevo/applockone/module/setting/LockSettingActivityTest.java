/*
 * Checks the lock settings screen. Choosing a lock type opens that type's create screen for a
 * result, and the type is written only when that screen returns RESULT_OK. Change password opens
 * the create screen for the current type with request 3. The fingerprint switch writes its
 * preference, the fingerprint row depends on sensor hardware, and the theme row opens the themes
 * screen. Create screens are driven with helpers from the unlock tests, and their results are
 * handed back through clickForResult and finishCreate.
 */
package com.quamevo.applockone.module.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.R;
import com.quamevo.applockone.module.lock.GestureCreateActivity;
import com.quamevo.applockone.module.lock.NumberCreateActivity;
import com.quamevo.applockone.module.lock.NumberSelfUnlockActivityTest;
import com.quamevo.applockone.module.lock.UnlockActivityTest;
import com.quamevo.applockone.utils.PatternStorage;
import com.quamevo.applockone.utils.PrefsHelper;
import com.quamevo.applockone.widget.LockPatternView;
import com.quamevo.applockone.widget.PatternTouch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockSettingActivityTest extends AppTestBase {
    /**
     * This is the same singleton the screens read and write, so values written here are visible to
     * them.
     */
    private final PrefsHelper prefs = PrefsHelper.getInstance();

    private LockSettingActivity open() {
        return Robolectric.buildActivity(LockSettingActivity.class).setup().get();
    }

    /** Clicks a row and returns the screen it opened for a result, checking class and request. */
    private IntentForResult clickForResult(Activity settings, int row, Class<?> screen, int request) {
        settings.findViewById(row).performClick();
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        return started;
    }

    /** Runs the create screen the settings opened and hands its result back. */
    private void finishCreate(Activity settings, IntentForResult started, Activity create) {
        // The create screen's current result code is passed back. Before that screen finishes it
        // still has the default RESULT_CANCELED, so the lock type stays unchanged.
        shadowOf(settings).receiveResult(started.intent, shadowOf(create).getResultCode(), null);
    }

    @Test
    public void lockTypeIsWrittenOnlyOnResultOkAndPasswordChangeIsToasted() {
        prefs.put("lock_one_type", 0);
        LockSettingActivity settings = open();
        settings.findViewById(R.id.lock_one_type_pattern).performClick();
        // Tapping the type already in use opens nothing.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        IntentForResult toPin = clickForResult(settings, R.id.lock_one_type_num, NumberCreateActivity.class, 1);
        Activity pinCreate = Robolectric.buildActivity(NumberCreateActivity.class, toPin.intent).setup().get();
        finishCreate(settings, toPin, pinCreate);
        // This result was delivered before any PIN was entered, so the type is still 0.
        assertEquals(0, prefs.getInt("lock_one_type"));
        NumberSelfUnlockActivityTest.type(pinCreate, "5678");
        NumberSelfUnlockActivityTest.type(pinCreate, "5679");
        assertEquals(pinCreate.getString(R.string.pwd_pin_wrong),
                ((TextView) pinCreate.findViewById(R.id.num_create_tip)).getText().toString());
        // After the mismatch the screen starts over, so these eight digits enter 5678 and then
        // confirm it.
        NumberSelfUnlockActivityTest.type(pinCreate, "56785678");
        assertTrue(pinCreate.isFinishing());
        assertEquals("5678", prefs.getString("lock_pwd"));
        finishCreate(settings, toPin, pinCreate);
        // The same request now returns RESULT_OK, and only then is type 1 stored.
        assertEquals(1, prefs.getInt("lock_one_type"));

        // Change password opens the create screen of the current type with request 3.
        IntentForResult change = clickForResult(settings, R.id.lock_one_change, NumberCreateActivity.class, 3);
        shadowOf(settings).receiveResult(change.intent, Activity.RESULT_OK, null);
        // RESULT_OK for request 3 produces the success toast.
        assertEquals(settings.getString(R.string.lock_pass_reset_password_succeeded), ShadowToast.getTextOfLatestToast());

        IntentForResult toPattern = clickForResult(settings, R.id.lock_one_type_pattern, GestureCreateActivity.class, 0);
        Activity patternCreate = Robolectric.buildActivity(GestureCreateActivity.class, toPattern.intent).setup().get();
        LockPatternView view = patternCreate.findViewById(R.id.lock_pattern_view);
        PatternTouch.draw(view, "1478");
        PatternTouch.draw(view, "1478");
        assertTrue(patternCreate.isFinishing());
        finishCreate(settings, toPattern, patternCreate);
        // The pattern create screen uses request 0 and sets the type back to 0.
        assertEquals(0, prefs.getInt("lock_one_type"));
        assertTrue(new PatternStorage(app).verifyPattern(PatternStorage.parsePattern("1478")));
        // Change password now opens the gesture create screen, because it follows the stored type.
        clickForResult(settings, R.id.lock_one_change, GestureCreateActivity.class, 3);
    }

    @Test
    public void fingerSwitchWritesPrefRowHidesWithoutSensorAndThemeRowOpensThemes() {
        LockSettingActivity settings = open();
        // Without fingerprint hardware the fingerprint row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.lock_one_type_finger).getVisibility());
        SwitchCompat finger = settings.findViewById(R.id.switch_allow_finger);
        finger.performClick();
        assertTrue(prefs.getBoolean("lock_one_finger"));
        finger.performClick();
        // The default of true shows that false was actually written.
        assertFalse(prefs.getBoolean("lock_one_finger", true));

        settings.findViewById(R.id.lock_one_theme).performClick();
        assertEquals(LockOneThemesActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        // With both the system feature and detected hardware, a newly opened screen shows the row.
        assertEquals(View.VISIBLE, open().findViewById(R.id.lock_one_type_finger).getVisibility());

        // The sensor check it starts ends with the screen.
        ShadowFingerprintManager sensor = UnlockActivityTest.armSensor();
        Robolectric.buildActivity(LockSettingActivity.class).setup().pause().stop().destroy();
        // Destroying the screen ended the authentication it started, so no request is pending and
        // signalling success throws IllegalStateException.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }
}
