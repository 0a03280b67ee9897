package com.cyvolio.vodplayer;

import android.app.Application;
import android.os.Looper;

import com.eltetix.common.TestDb;
import com.eltetix.videobox.settings.TestEnv;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the player tests: the running Application, a fresh database, media files, waiting on the main looper. */
final class PlayerTestSupport {
    /** The stand-in engine reads 128 KiB as one second of media. */
    static final long BYTES_PER_SECOND = 128 * 1024;

    private PlayerTestSupport() {
    }

    static Application init() throws Exception {
        Application app = TestEnv.init();
        TestDb.reset();
        return app;
    }

    /** A media file the stand-in engine reads as seconds long. */
    static File mediaFile(String name, int seconds) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(seconds * BYTES_PER_SECOND);
        }
        return file;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean await(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Text of the latest toast, plain or with a custom view. */
    static String latestToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (text != null) {
            return text;
        }
        return findText(toast.getView());
    }

    private static String findText(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = findText(group.getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Lets the clock (and so a playing engine) move on. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
