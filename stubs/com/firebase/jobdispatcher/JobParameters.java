// Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher, not served): the job's tag.
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
