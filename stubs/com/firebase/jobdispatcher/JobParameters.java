// Stands in for Firebase JobDispatcher's JobParameters: the job being run, with its tag.
package com.firebase.jobdispatcher;

public class JobParameters {

    static final String TAG_KEY = "tag";

    final android.app.job.JobParameters platformParameters;

    JobParameters(android.app.job.JobParameters platformParameters) {
        this.platformParameters = platformParameters;
    }

    /**
     * The job's tag.
     */
    public String getTag() {
        return platformParameters.getExtras().getString(TAG_KEY);
    }
}
