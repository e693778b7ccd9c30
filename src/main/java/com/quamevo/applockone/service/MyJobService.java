package com.quamevo.applockone.service;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Neither method does more than log. onStartJob always returns false, as its work is done when it
 * returns, and onStopJob always returns false.
 */
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("MyJobService", "Performing long running task in scheduled job");
        Log.d("8988898989", "MyJobService--------------------------------------------!");

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;

    }

}
