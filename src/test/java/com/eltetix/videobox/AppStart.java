/*
 * Runs a device-like launch under Robolectric with native graphics and reports the last activity
 * reached. The server is started once for the class, and its address goes into a system property
 * before the app starts. After the launcher activity is built, a 50-round loop advances real time
 * and the main looper and builds each explicit activity the app starts. The last one built is what
 * gets printed and drawn.
 */
package com.eltetix.videobox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: it asserts nothing and is left out of the test run.
 * Starts the app server stand-in, then the app as Android does: the Application from the manifest, then the
 * launcher activity from the MAIN/LAUNCHER intent, following the activities it starts. Prints the activity on
 * screen with its visible texts and saves a screenshot (target/start-screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port. That port is then published as host:port under
        // AppServer.SETTING.
        server = AppServer.start(0);
        System.setProperty(AppServer.SETTING, "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the storage permissions a user grants at the first start
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Resolves the activity that the manifest marks MAIN/LAUNCHER, as a home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = start(launch);
        // Each round sleeps 100 ms of real time so background threads can progress, then idles the
        // main looper 100 ms so posted and delayed work runs. Only one started intent is taken per
        // round. Intents without a component are skipped, so only explicit starts become the new
        // top.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = start(next);
            }
        }
        System.out.println("On screen: " + top.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(top.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        View decor = top.getWindow().getDecorView();
        // A decor view that was never laid out reports 0. In that case 720 by 1280 is used so that
        // createBitmap gets a valid size.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The start.screenshot system property overrides the output path.
        File file = new File(System.getProperty("start.screenshot", "target/start-screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component by reflection and runs it through
        // Robolectric's setup, up to resumed and visible. Callers pass only intents that have a
        // component.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Depth-first walk that returns at any view not shown, so hidden subtrees add nothing. It
     * collects the non-empty text of every TextView, subclasses included, in child order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
