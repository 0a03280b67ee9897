/*
 * Builds a log line from the current thread's description followed by the given message.
 */
package com.eltetix.videobox.myfiles.index;

public final class DebugLog {
    public static void log(String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(Thread.currentThread());
        sb.append(" ");
        sb.append(msg);
    }
}
