// Stands in for Firebase JobDispatcher's RetryStrategy: how long a job waits before it is retried.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public class RetryStrategy {

    /**
     * Waits doubling from 30 seconds.
     */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

    final int backoffPolicy;
    final int initialBackoffSeconds;

    private RetryStrategy(int backoffPolicy, int initialBackoffSeconds) {
        this.backoffPolicy = backoffPolicy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
