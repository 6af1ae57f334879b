// Stands in for Firebase JobDispatcher's Job: what to run, when, and under which tag.
package com.firebase.jobdispatcher;

public class Job {

    Class<? extends JobService> service;
    String tag;
    Trigger trigger;
    int lifetime;
    boolean recurring;
    int[] constraints;
    boolean replaceCurrent;
    RetryStrategy retryStrategy;

    private Job() {
    }

    public static class Builder {

        private final Job job = new Job();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        /**
         * Whether the job runs again after each run.
         */
        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            job.constraints = constraints;
            return this;
        }

        /**
         * Whether the job replaces one already pending under its tag.
         */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        /**
         * Builds the job.
         */
        public Job build() {
            return job;
        }
    }
}
