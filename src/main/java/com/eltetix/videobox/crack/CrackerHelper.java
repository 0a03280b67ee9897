/*
 * Gives callers the Cracker bound to an Activity, looked up through ResourceCrackerFragment, but
 * only while that Activity is still usable.
 */
package com.eltetix.videobox.crack;

import android.app.Activity;
import android.os.Build;

import com.eltetix.videobox.crack.engine.Cracker;
import com.eltetix.videobox.crack.engine.ResourceCrackerFragment;

public final class CrackerHelper {

    /**
     * 获取与Activity关联的Cracker。
     *
     * @param activity 一个Activity实例
     * @return Cracker实例，如果Activity为空、正在结束或已销毁则返回null
     */
    public static Cracker getCracker(final Activity activity) {
        Cracker cracker = null;
        // isDestroyed exists only from API 17, so older devices rely on the null and finishing
        // checks alone; any failed check leaves the result null.
        if (activity != null && !activity.isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            cracker = ResourceCrackerFragment.getCracker(activity);
        }

        return cracker;
    }

}
