// Stand-in for com.firebase.jobdispatcher.Job (Firebase JobDispatcher, not served): the service
// that runs a job and the job's tag.
package com.firebase.jobdispatcher;

public final class Job {
    final Class<? extends JobService> service;
    final String tag;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            // There are no checks here, but the library's build throws ValidationException when
            // the service or tag is missing.
            return new Job(this);
        }
    }
}
