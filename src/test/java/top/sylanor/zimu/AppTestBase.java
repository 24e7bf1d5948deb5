/*
 * Base for the app's Robolectric tests. One API server per JVM acts as HTTP proxy, and each test
 * gets a fresh device and the settings file's ad settings. Helpers start MainActivity, send game
 * messages, read back what the game received and wait for the app's background threads. Messages
 * go in through callNative with sendToNative and come back as log lines under the game tag, so
 * sent() sees everything of the current test.
 */
package top.sylanor.zimu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import example.api.ApiServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// MainActivity started as the start starts it, with the stand-in API server, and the game's side of it.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static and created once, so all test classes in the JVM share one server.
     */
    static ApiServer api;

    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startApi() throws IOException {
        // BeforeClass runs once per class; the null check keeps later classes from starting a
        // second server.
        if (api == null) {
            api = new ApiServer(ApiServer.SETTINGS);
            api.useAsProxy();
        }
    }

    @Before
    public void device() throws IOException {
        Start.device(app);
        // Clearing before loading drops keys a previous test added, not only ones it changed.
        api.adSettings.clear();
        try (java.io.InputStream settings = java.nio.file.Files.newInputStream(ApiServer.SETTINGS)) {
            api.adSettings.load(settings);
        }
    }

    // Starts MainActivity and waits for its ad settings.
    static MainActivity start() {
        // setup runs create, start and resume, so the activity is fully shown before its threads
        // are awaited.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitAppThreads();
        return activity;
    }

    static void send(MainActivity activity, String message) {
        activity.nativeAndroid.callNative("sendToNative", message);
    }

    // What the game received through sendToJS.
    static List<String> sent() {
        List<String> messages = new ArrayList<>();
        // Each log line of the form sendToJS followed by a message yields that message, in the
        // order sent: sendToJS popXy|1 gives popXy|1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EgretNativeAndroid.GAME_TAG))
            if (item.msg.startsWith("sendToJS "))
                messages.add(item.msg.substring("sendToJS ".length()));
        return messages;
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    // Waits for the app's own threads (ad settings, pay order, game update), then runs what they posted.
    static void awaitAppThreads() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread with no frames has just started or ended and is waited for too; otherwise
            // it counts only while a MainActivity class, inner ones included, is on its stack.
            boolean ours = thread.getValue().length == 0;
            for (StackTraceElement frame : thread.getValue())
                ours |= frame.getClassName().startsWith("top.sylanor.zimu.MainActivity");
            // Only default-named threads, as plain new Thread creates them, and never the calling
            // thread, which would just wait out its own 20 s.
            if (ours && thread.getKey().getName().matches("Thread-\\d+") && thread.getKey() != Thread.currentThread()) {
                try {
                    // Each wait is capped at 20 s, so a hung thread delays the test instead of
                    // blocking it forever.
                    thread.getKey().join(20000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Idling the main looper runs what those threads posted, such as sendToJS calls and UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
