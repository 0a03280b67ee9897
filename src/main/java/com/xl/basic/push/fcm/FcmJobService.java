/*
 * A job service that does no work: returning false from onStartJob ends each job at once, and from
 * onStopJob asks for no reschedule.
 */
package com.xl.basic.push.fcm;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class FcmJobService extends JobService {
    @Override
    public final boolean onStartJob(JobParameters job) {
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters job) {
        return false;
    }
}
