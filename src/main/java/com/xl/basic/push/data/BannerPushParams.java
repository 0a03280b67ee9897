/*
 * Push parameters for type 3, adding a subtitle and resource id.
 */
package com.xl.basic.push.data;

public final class BannerPushParams extends PushParams {

    public String subtitle;

    public String resId;

    public BannerPushParams() {
        super(3);
    }
}
