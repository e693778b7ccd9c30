// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (Firebase JobDispatcher, not
// served): builds jobs and hands each one to its driver, which runs it at once.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job; throws when its service can't be started. */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) {
            // The library throws its own ScheduleFailedException here, but this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Can't schedule job " + job.tag);
        }
    }
}
