/*
 * Prints a throwable's stack trace only while debugLevel is 1, which is its initial value.
 */
package com.eltetix.x.common.log;

/**
 * 控制台日志输出
 */
public final class DebugLog {

    /**
     * 调试等级，为1时输出开发者调式日志
     */
    private static int debugLevel = 1;


    public static void logException(Throwable tr) {
        if (debugLevel == 1) {
            tr.printStackTrace();
        }
    }
}
