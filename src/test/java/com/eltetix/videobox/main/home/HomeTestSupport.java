package com.eltetix.videobox.main.home;

import android.app.Application;

import com.eltetix.videobox.config.GlobalConfigHolder;
import com.eltetix.videobox.settings.TestEnv;


import java.lang.reflect.Field;



/**
 * Test support for the home and resource screens: the app's context holders, the network queue and the
 * local config (hot sites) as the Application sets them up, and reading a private field.
 */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    public static Application init() throws Exception {
        Application app = TestEnv.init();
        GlobalConfigHolder.getInstance().config.loadLocal();
        return app;
    }

    public static Object field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
