// Stands in for Firebase JobDispatcher's FirebaseJobDispatcher: hands jobs on to the platform JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public class FirebaseJobDispatcher {

    /**
     * The values callers pass for a lifetime that outlasts a reboot, and for needing a network.
     */
    private static final int LIFETIME_FOREVER = 2;
    private static final int CONSTRAINT_ON_ANY_NETWORK = 2;

    private final Context context;
    private final JobScheduler jobScheduler;

    public FirebaseJobDispatcher(Context context) {
        this.context = context;
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * A builder for a new job.
     */
    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job under its tag. A job already pending under that tag is kept, unless the
     * new job replaces it.
     */
    public void mustSchedule(Job job) {
        int jobId = jobId(job.tag);
        if (!job.replaceCurrent && jobScheduler.getPendingJob(jobId) != null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(JobParameters.TAG_KEY, job.tag);
        JobInfo.Builder jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, job.service))
                .setExtras(extras)
                .setPersisted(job.lifetime == LIFETIME_FOREVER)
                .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L,
                        job.retryStrategy.backoffPolicy);
        if (job.recurring) {
            jobInfo.setPeriodic(job.trigger.windowEnd * 1000L,
                    (job.trigger.windowEnd - job.trigger.windowStart) * 1000L);
        } else {
            jobInfo.setMinimumLatency(job.trigger.windowStart * 1000L)
                    .setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        for (int constraint : job.constraints) {
            if (constraint == CONSTRAINT_ON_ANY_NETWORK) {
                jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            }
        }
        jobScheduler.schedule(jobInfo.build());
    }

    public void cancel(String tag) {
        jobScheduler.cancel(jobId(tag));
    }

    private static int jobId(String tag) {
        return tag.hashCode();
    }
}
