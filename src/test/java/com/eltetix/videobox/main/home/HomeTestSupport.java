package com.eltetix.videobox.main.home;

import android.app.Application;

import com.eltetix.videobox.settings.TestEnv;


import java.lang.reflect.Field;



/**
 * Test support for the home and resource screens: the running Application (its start has set up the network
 * queue and loaded the local config, hot sites included), and reading a private field.
 */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    public static Application init() throws Exception {
        return TestEnv.init();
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
