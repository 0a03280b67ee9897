// Stand-in for com.startup.hook.StartupHook (a closed start-up hook library, not served): its static init does nothing here.
package com.startup.hook;

public final class StartupHook {

    public static final StartupHook instance = new StartupHook();

    private StartupHook() {
    }
}
