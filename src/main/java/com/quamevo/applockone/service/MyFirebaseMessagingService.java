package com.quamevo.applockone.service;

import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Scheduling happens only when b() has at least one entry. A message without that only writes
 * logs.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "MyFirebaseMsgServiceMyFirebaseMsgService: " + remoteMessage.a());

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.b());

            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.c().a());
        }
    }

    private void scheduleJob() {

        Log.d("123123123123", "scheduleJob--------------------------------------------!");
        // A new dispatcher is built on each call. Every job it schedules uses the same tag,
        // "my-job-tag".
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        dispatcher.a(dispatcher.a()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .j());
    }

}
