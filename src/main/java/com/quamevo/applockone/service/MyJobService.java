package com.quamevo.applockone.service;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Neither method does more than log. a always returns true and b always returns false.
 */
public class MyJobService extends JobService {
    @Override
    public boolean a(JobParameters jobParameters) {
        Log.d("MyJobService", "Performing long running task in scheduled job");
        Log.d("8988898989", "MyJobService--------------------------------------------!");

        return true;
    }

    @Override
    public boolean b(JobParameters jobParameters) {
        return false;

    }

}
