/*
 * Push parameters for type 5, whose channel id comes from channelId2 instead of the inherited
 * default.
 */
package com.xl.basic.push.data;

public final class ChannelPushParams extends PushParams {

    public String channelId2;

    public ChannelPushParams() {
        super(5);
    }

    @Override
    public String getChannelId() {
        return channelId2;
    }
}
