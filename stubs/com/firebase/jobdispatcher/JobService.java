// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher, not served): the
// service a job runs in. onStartJob runs when the dispatcher starts the service; onStopJob when the
// service goes away while a job that returned true is still at work.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";

    private JobParameters running;

    /** Returns true while work for the job goes on after this returns. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true when the job should be retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            JobParameters job = new JobParameters(intent.getStringExtra(EXTRA_TAG));
            if (onStartJob(job)) {
                running = job;
            } else {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running != null) {
            // The retry answer is ignored here, but the library reschedules the job when onStopJob
            // returns true.
            onStopJob(running);
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This returns null, unlike the library's JobService, which returns a binder.
        return null;
    }
}
