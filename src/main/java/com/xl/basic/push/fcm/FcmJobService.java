package com.xl.basic.push.fcm;

import com.firebase.jobdispatcher.JobService;

public class FcmJobService extends JobService {
    @Override
    public final boolean a() {
        return false;
    }

    @Override
    public final boolean b() {
        return false;
    }
}
