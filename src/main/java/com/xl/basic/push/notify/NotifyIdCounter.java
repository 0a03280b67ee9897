package com.xl.basic.push.notify;

/**
 * 通知Id计算
 */
public final class NotifyIdCounter {

    /**
     * 通知消息的id
     */
    public static int nextId = 0;
}
