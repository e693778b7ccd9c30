/*
 * Checks SplashActivity's start-up branches. launch() builds and sets up the activity, and fade()
 * advances the main looper past the fade, at whose end the next screen is chosen. Started
 * activities and services are then read back from Robolectric's shadows. Without READ_PHONE_STATE,
 * the splash asks for it with request code 101 and waits for onRequestPermissionsResult; a refusal
 * closes it. A first run starts SwipeService and opens onboarding, first sending the user to
 * overlay settings when drawing over other apps is not allowed. Later runs open the gesture or
 * number self-unlock screen, depending on the stored lock type.
 */
package com.quamevo.applockone.module.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.module.lock.GestureSelfUnlockActivity;
import com.quamevo.applockone.module.lock.NumberSelfUnlockActivity;
import com.quamevo.applockone.service.SwipeService;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class SplashActivityTest extends AppTestBase {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Lets the 150 ms fade run to its end, where the splash chooses the next screen. */
    private static void fade() {
        // 300 ms is twice the fade length, leaving room for the end callback to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private boolean swipeServiceStarted() {
        // Drains the queue of started services, but returns at the first SwipeService match, so
        // any later entries stay queued.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (SwipeService.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void asksPhonePermissionAndClosesWhenRefused() {
        SplashActivity splash = launch(null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE}, request.requestedPermissions);
        assertEquals(101, request.requestCode);
        // Pops the prompt off the queue so the next check sees only what the splash itself starts.
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt

        splash.onRequestPermissionsResult(101, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        fade();
        assertTrue(splash.isFinishing());
        // A refused permission finishes the splash without opening anything.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private String next(SplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunStartsSwipeAndOpensOnboardingAskingOverlayIfMissing() {
        // Overlay permission is already granted, so the first run goes straight to onboarding.
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = launch(null);
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
        splash.onRequestPermissionsResult(101, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        fade();
        assertTrue(swipeServiceStarted());
        assertEquals(OnboardingActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        ShadowSettings.setCanDrawOverlays(false);
        // Granting the phone permission up front skips the request, so fade() alone reaches the
        // overlay check.
        shadowOf(app).grantPermissions(PHONE);
        // Round one refuses the overlay, and the splash closes with nothing opened; round two
        // allows it and follows the same path as the first run.
        for (boolean allowed : new boolean[]{false, true}) {
            splash = launch(null);
            fade();
            ShadowActivity.IntentForResult overlay = shadowOf(splash).getNextStartedActivityForResult();
            // startActivityForResult is also queued as a plain start, so the same intent has to be
            // popped here.
            assertSame(overlay.intent, shadowOf(splash).getNextStartedActivity());
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
            assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
            // The splash stays open while the settings screen is up and decides only once the
            // result comes back.
            assertFalse(splash.isFinishing());
            // The result code is RESULT_OK in both rounds, so the outcome rests on the overlay
            // setting as it stands when the result arrives.
            ShadowSettings.setCanDrawOverlays(allowed);
            shadowOf(splash).receiveResult(overlay.intent, Activity.RESULT_OK, null);
            assertTrue(splash.isFinishing());
            if (allowed) {
                assertTrue(swipeServiceStarted());
                assertEquals(OnboardingActivity.class.getName(), next(splash));
            } else {
                assertNull(shadowOf(splash).getNextStartedActivity());
            }
        }
    }

    @Test
    public void laterRunsOpenTheSelfUnlockScreenOfTheLockType() {
        shadowOf(app).grantPermissions(PHONE);
        // is_first set to false marks a later run; with lock_one_type never written, the gesture
        // screen is chosen.
        PrefsHelper.getInstance().putBoolean("is_first", false);
        SplashActivity splash = launch(null);
        fade();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GestureSelfUnlockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lock_from_lock_main_activity", next.getStringExtra("lock_from"));
        // The splash passes its own package as the one to unlock.
        assertEquals("com.quamevo.applockone", next.getStringExtra("lock_package_name"));
        assertTrue(splash.isFinishing());

        PrefsHelper.getInstance().putInt("lock_one_type", 1);
        // An APPLOCKONEHAHA extra of on_finish turns lock_from into lock_from_lock_finish, where
        // the first launch sent lock_from_lock_main_activity.
        splash = launch(new Intent(app, SplashActivity.class).putExtra("APPLOCKONEHAHA", "on_finish"));
        fade();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NumberSelfUnlockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lock_from_lock_finish", next.getStringExtra("lock_from"));
    }
}
