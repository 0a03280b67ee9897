/*
 * Process-wide singleton holding launch flags and a set of one-time keys. claimKey hands out each
 * key once, and only while launchMode is 1. LaunchActivity uses it to read the clipboard at most
 * once.
 */
package com.eltetix.videobox.launch;

import java.util.HashSet;

public class LaunchGuard {

    public int launchMode;
    public boolean started;
    public boolean permitted;


    private HashSet<String> claimedKeys = new HashSet<>();
    private HashSet<String> pendingKeys = new HashSet<>();

    private LaunchGuard() {

    }

    /**
     * Double-checked locking creates the single instance on first use.
     */
    public static LaunchGuard getInstance() {
        if (instance == null) {
            synchronized (LaunchGuard.class) {
                if (instance == null) {
                    instance = new LaunchGuard();
                }
            }
        }
        return instance;
    }

    private static LaunchGuard instance;

    /**
     * 尝试领取一个令牌，同一个key只能领取一次
     *
     * @return 仅当launchMode为1且该key未被领取过时返回true
     */
    public boolean claimKey(String key) {
        // launchMode starts at 0, so every claim fails until something sets it to 1.
        boolean mayGet = (launchMode == 1);
        if (!mayGet) {
            return false;
        }
        // Claimed keys are never removed, so a second claim of the same key returns false for the
        // rest of the process.
        if (claimedKeys.contains(key)) {
            return false;
        }
        claimedKeys.add(key);
        return true;
    }
}
