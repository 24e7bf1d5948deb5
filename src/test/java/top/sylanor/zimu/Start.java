/*
 * Runs the app interactively under Robolectric. A reader thread feeds standard input lines into a
 * queue. The test thread, which owns the main looper, plays each line, advances the looper 50 ms
 * and prints new toasts and started activities. Activities of this app that MainActivity starts
 * are really launched, with MainActivity paused under them and resumed when they finish. device()
 * and find() are shared with the tests.
 */
package top.sylanor.zimu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerView;

import example.api.ApiServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android, as Robolectric, starts MainActivity; the game's part is played from standard input, one
 * message a line, handed to {@code sendToNative}. {@code !back} presses the back key, {@code !pause} and
 * {@code !resume} send the app to the background and back, {@code !tap} taps the banner ad, {@code !start} starts
 * MainActivity again. End of input ends the run. Not a test: run by {@link #main}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Robolectric logs go to standard output, next to the printed toasts and intents.
        System.setProperty("robolectric.logging", "stdout");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The exit code is 0 only if the run method finished without throwing.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private ActivityController<? extends Activity> other;
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        new ApiServer(ApiServer.SETTINGS).useAsProxy();
        device(app);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Blocking reads stay off the test thread, so the looper keeps advancing while no input
        // comes.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; )
                    lines.put(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Added after the loop, on end of input or a read error, so the run always ends;
            // typing !end also ends it.
            lines.add("!end");
        });
        // A daemon thread does not keep the JVM alive after the run.
        reader.setDaemon(true);
        reader.start();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        while (true) {
            // The 50 ms poll lets the loop step on without input, with null then meaning no line.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if ("!end".equals(line))
                break;
            if (line != null && !line.isEmpty())
                play(line);
            // Each turn moves the looper clock 50 ms, so delayed tasks still run while no input
            // comes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            show();
        }
    }

    // The device: OpenGL ES 2.0, an android id, and a player that knows the recordings.
    static void device(Context context) {
        ConfigurationInfo gl = new ConfigurationInfo();
        // The version is packed with the major number in the upper 16 bits, so 0x20000 reads as
        // 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Each device gets a random 64-bit id printed as 16 zero-padded hex digits; for example,
        // 255 gives 00000000000000ff.
        String androidId = String.format("%016x", new Random().nextLong());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // Android reads Settings.System's android_id from Settings.Secure; Robolectric's settings do not.
        Settings.System.putString(context.getContentResolver(), Settings.System.ANDROID_ID, androidId);
        // Every data source is reported as 2000 ms long and prepared without delay, so playback of
        // any file can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private void play(String line) {
        System.out.println("> " + line);
        MainActivity activity = main.get();
        switch (line) {
            case "!back":
                // Down and then up form one full press, as a real key would.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "!pause":
                // Leaving the app is pause then stop and coming back is restart then resume, the
                // order Android uses.
                main.pause().stop();
                break;
            case "!resume":
                main.restart().resume();
                break;
            case "!tap":
                ViewGroup banner = (ViewGroup) find(activity.getWindow().getDecorView(), UnifiedBannerView.class);
                if (banner != null && banner.getChildCount() > 0)
                    banner.getChildAt(0).performClick();
                else
                    System.out.println("no banner to tap");
                break;
            case "!start":
                // The earlier controller is replaced without being destroyed.
                main = Robolectric.buildActivity(MainActivity.class).setup();
                break;
            default:
                activity.nativeAndroid.callNative("sendToNative", line);
        }
    }

    // Prints each new toast and each activity that the app starts; starts this app's own, as Android would.
    private void show() throws ClassNotFoundException {
        Toast toast = ShadowToast.getLatestToast();
        // Compared by identity, so a toast is printed once however many loops it stays the latest.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("STARTED " + intent + (intent.getData() == null ? "" : " " + intent.getData())
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            // Only components of this package are launched, e.g. SplashActivity with its extras;
            // market and browser intents are just printed.
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                main.pause().stop();
                other = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup();
            }
        }
        // When the launched activity finishes, it is torn down and MainActivity comes back, as
        // after leaving it in Android.
        if (other != null && other.get().isFinishing()) {
            other.pause().stop().destroy();
            other = null;
            System.out.println("back to the game");
            main.restart().resume();
        }
        // isDestroyed keeps a finished MainActivity from being destroyed again on later loops.
        if (main.get().isFinishing() && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
            System.out.println("MainActivity finished");
        }
    }

    static View find(View view, Class<?> type) {
        // Depth first, the view itself before its children, returning the first match or null.
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
