// Stand-in for com.firebase.jobdispatcher.JobParameters (Firebase JobDispatcher, not served): what a
// JobService is told about the job it runs.
package com.firebase.jobdispatcher;

/**
 * This is a class holding only the tag, but the library's JobParameters is an interface.
 */
public final class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
