// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (gone from every served
// firebase-iid): a service that calls onTokenRefresh on each INSTANCE_ID_EVENT intent it gets.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    /** Called when the instance ID token may have changed. */
    public abstract void onTokenRefresh();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            // This is called on the main thread here, but the library called onTokenRefresh on a
            // background thread.
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
