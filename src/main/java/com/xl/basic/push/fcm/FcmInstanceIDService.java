/*
 * On a Firebase token refresh, reads the new token, marks it through PushPrefsManager, and sends
 * it with FcmTokenReporter only when AppInfo.hasValidPackage() holds.
 */
package com.xl.basic.push.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.eltetix.x.common.app.AppInfo;
import com.xl.basic.push.FcmTokenReporter;
import com.xl.basic.push.PushPrefsManager;

public class FcmInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        PushPrefsManager.SingletonHolder.getInstance().markReported(refreshedToken);
        if (AppInfo.hasValidPackage()) {
            new FcmTokenReporter().reportToken(refreshedToken);
        }
    }
}
