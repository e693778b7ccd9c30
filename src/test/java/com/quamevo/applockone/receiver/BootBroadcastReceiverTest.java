/*
 * Sends BOOT_COMPLETED through the application and reads back which services started.
 * LoadAppListService always starts; LockService joins it only when app_lock_state is true. The
 * alarms scheduled while the boot was handled are then fired, to show that they restart both
 * services. startedServices() idles the main looper so posted work runs, then drains the shadow's
 * queue, so each call sees only the services started since the previous call.
 */
package com.quamevo.applockone.receiver;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.quamevo.applockone.AppTestBase;
import com.quamevo.applockone.service.LoadAppListService;
import com.quamevo.applockone.service.LockService;
import com.quamevo.applockone.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BootBroadcastReceiverTest extends AppTestBase {
    private static final String LOAD = LoadAppListService.class.getName();
    private static final String LOCK = LockService.class.getName();

    /** Class names of the services started since the last call. */
    private Set<String> startedServices() {
        shadowOf(app.getMainLooper()).idle();
        Set<String> names = new HashSet<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(started.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void bootStartsInventoryAndLockServiceWhenOnAndKeepsThemAlive() {
        // Empties the queue of services started while the app came up.
        startedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Set.of(LOAD), startedServices());

        PrefsHelper.getInstance().putBoolean("app_lock_state", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Set.of(LOAD, LOCK), startedServices());

        // The keep-alive check restarts both services.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires every scheduled alarm, so the check doesn't depend on which alarm carries the
        // keep-alive intent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        // Uses containsAll rather than equals, so other services started by the alarms don't fail
        // the check.
        assertTrue(startedServices().containsAll(Set.of(LOAD, LOCK)));
    }
}
