/*
 * Checks the app's push handling under Robolectric. A data message given to
 * MyFirebaseMessagingService starts MyJobService with the tag "my-job-tag", and that job logs its
 * work and stops itself. A push broadcast reaches the messaging service first, a message with no
 * data starts nothing, and a token refresh logs the token Firebase has stored. Before each test
 * the list of started services is cleared, so getNextStartedService returns only what the test
 * caused. After each test FirebaseApp instances are cleared, so the one initialized for the token
 * test does not carry into the next test.
 */
package com.quamevo.applockone.service;

import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.quamevo.applockone.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushServicesTest extends AppTestBase {

    @Before
    public void forgetStartupServices() {
        // Without this, the first getNextStartedService call could return a service started before
        // the test body ran rather than the job it checks for.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Collects the message text of every log entry Robolectric captured for the tag, so a test can
     * look for one exact line with contains.
     */
    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Creates the messaging service and calls onMessageReceived directly, skipping broadcast
     * delivery, so only the message handling is exercised.
     */
    private void receive(RemoteMessage.Builder message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(message.build());
    }

    @Test
    public void dataMessageSchedulesJobThatMyJobServiceRuns() {
        receive(new RemoteMessage.Builder("1@gcm.googleapis.com").addData("action", "sync"));

        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        assertEquals("my-job-tag", job.getStringExtra("tag"));
        // Running the job from the very intent that was started shows that intent carries
        // everything MyJobService needs; startCommand passes flags 0 and start id 1.
        MyJobService service = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
        assertTrue(logs("MyJobService").contains("Performing long running task in scheduled job"));
        assertTrue(shadowOf(service).isStoppedBySelf()); // the job is over, nothing stays held
    }

    @Test
    public void deliveredPushReachesMessagingServiceAndSchedulesJob() throws Exception {
        // The device hands a push to the app as this broadcast.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1@gcm.googleapis.com").putExtra("action", "sync"));
        // Runs the queued broadcast delivery on the main looper; only after this has the messaging
        // service been started.
        shadowOf(getMainLooper()).idle();
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseMessagingService.class.getName(), event.getComponent().getClassName());

        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
        // Polls up to 100 times, 20 ms apart, about two seconds in all, because the job may be
        // started after startCommand returns; if none arrives, job stays null and the next line
        // fails with a NullPointerException.
        Intent job = null;
        for (int i = 0; i < 100 && job == null; i++) {
            Thread.sleep(20);
            job = shadowOf(app).getNextStartedService();
        }
        assertEquals("my-job-tag", job.getStringExtra("tag"));
    }

    @Test
    public void messageWithoutDataSchedulesNothing() {
        // The builder gets a message id but no addData call, so the message's data is empty.
        receive(new RemoteMessage.Builder("1@gcm.googleapis.com").setMessageId("m1"));

        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tokenRefreshHandsFirebaseTokenOn() {
        // FirebaseApp must be initialized before the instance id service runs, and the token is
        // written straight into the shared preferences the test expects Firebase to read, with the
        // current time as its timestamp, so no network call is needed.
        FirebaseApp.initializeApp(app);
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|1|*", "{\"token\":\"token-42\",\"appVersion\":\"8\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();

        // Starting the service with INSTANCE_ID_EVENT runs its refresh handling, which reads the
        // stored token and logs it.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

        assertTrue(logs("MyFirebaseIIDService").contains("Refreshed token: token-42"));
    }
}
