/*
 * Checks MainActivity's answers to the game's messages one feature at a time. The features are
 * start and the OpenGL check, recording and playback, orientation, the agreement pop-up, device
 * id, market and browser links, the stroke and writing web views, permissions, sharing, clipboard,
 * the lesson list, the back key and pause. Each test starts an activity through AppTestBase and
 * sends messages of the form name|arguments. It then asserts on what sent() reports, on started
 * intents, or on private fields read by reflection.
 */
package top.sylanor.zimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MainActivityTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The unchecked cast is only checked where the caller assigns the result, so a wrong type
        // fails there with ClassCastException.
        return (T) field.get(owner);
    }

    @Test
    public void startShowsTheGameAndRegistersItsInterface() {
        MainActivity activity = start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game's root frame is the content view's first child.
        assertSame(activity.nativeAndroid.getRootFrameLayout(), content.getChildAt(0));
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "register app"));
        send(activity, "isShowAppMarket|1");
        // Only the isShowAppMarket reply is sent, so start itself sends nothing to the game.
        assertEquals(1, sent().size());
    }

    @Test
    public void deviceWithoutOpenGlEs2GetsToastAndNoGame() {
        // A blank ConfigurationInfo reports GL ES version 0, below the 2.0 the activity needs.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(new ConfigurationInfo());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.nativeAndroid.getRootFrameLayout());
    }

    @Test
    public void recordThenPlayReachesRecorderAndPlayer() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow as it is created, so the one built for record|3 can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = start();
        send(activity, "record|1|2");
        MediaRecorder recorder = field(activity, "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // The last field picks the file: index 2 gives gameVoice2.mp3.
        assertEquals("/mnt/sdcard/studyHanghang/gameVoice2.mp3", shadow.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        send(activity, "record|2|2");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        send(activity, "record|3|2");
        // Playing works because Start.device gives every source media info, which lets prepare
        // succeed.
        assertEquals(DataSource.toDataSource("/mnt/sdcard/studyHanghang/gameVoice2.mp3"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void recordWithNonNumericIndexIsIgnored() throws Exception {
        MainActivity activity = start();
        send(activity, "record|1|x");
        // A non-numeric index creates no recorder.
        assertNull(field(activity, "mediaRecorder"));
    }

    @Test
    public void screenOrientationFollowsTheGame() {
        MainActivity activity = start();
        send(activity, "screenOrientation|0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        send(activity, "screenOrientation|1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void agreementPopsOnlyUntilClosed() {
        MainActivity activity = start();
        send(activity, "showXy|1");
        // Once closeXy arrives, later showXy messages pop nothing.
        assertEquals(List.of("popXy|1"), sent());
        send(activity, "closeXy|1");
        send(activity, "showXy|1");
        assertEquals(List.of("popXy|1"), sent());
    }

    @Test
    public void deviceIdIsTheAndroidId() {
        MainActivity activity = start();
        send(activity, "getDeviceId|1");
        // The reply joins the id that Start.device put in Settings.Secure with the literal
        // Android.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(List.of("deviceIdRes|" + androidId + "|Android"), sent());
    }

    private Intent market(MainActivity activity, String... installed) {
        // Installed packages stay installed for the rest of the test, so each call adds to what
        // earlier calls installed.
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        send(activity, "intentMarket|com.example.reader");
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void intentMarketOpensAppElseBrandMarketElseAnyMarketElseLink() {
        MainActivity activity = start();
        Intent link = market(activity);
        // With nothing installed, the plain market link goes out with no package set, for any
        // handler.
        assertEquals("market://details?id=com.example.reader", link.getDataString());
        assertNull(link.getPackage());
        assertEquals("com.xiaomi.market", market(activity, "com.xiaomi.market").getPackage());
        // With both market packages now installed, the one added second is chosen, so it ranks
        // above the first and gets the same link.
        Intent brand = market(activity, "com.bbk.appstore");
        assertEquals("com.bbk.appstore", brand.getPackage());
        assertEquals("market://details?id=com.example.reader", brand.getDataString());
        Intent app = market(activity, "com.example.reader");
        // Once the app itself is installed, it is opened directly through its MainActivity instead
        // of any market.
        assertEquals("com.example.reader.MainActivity", app.getComponent().getClassName());
    }

    @Test
    public void strokeOrderWebViewPlaysTheCharacterAndIsRemoved() throws Exception {
        MainActivity activity = start();
        send(activity, "bihuaWebView|水|1");
        WebView view = field(activity, "bihuaWebView");
        // The character and action from the message go into the page's query string, with type
        // fixed to animation.
        assertEquals("file:///android_asset/game/hanzi/bihua.html?zi=水&type=animation&action=1&t=",
                shadowOf(view).getLastLoadedUrl());
        assertNotNull(view.getParent());
        ((AndroidtoJs) shadowOf(view).getJavascriptInterface("bihua")).sendToJS("bihuaComplete|水|1");
        // The page calls the bridge registered as bihua; its sendToJS posts to the UI thread,
        // hence the wait before sent() sees the message.
        awaitAppThreads();
        assertEquals(List.of("bihuaComplete|水|1"), sent());
        // Destroying detaches the view from its parent.
        send(activity, "destroyBihuaWebView|水");
        assertNull(view.getParent());
        MainActivity again = start();
        send(again, "bihuaWebView|水|1");
        // A new activity gets its own view, attached under its own window's decor view.
        assertSame(again.getWindow().getDecorView(), ((WebView) field(again, "bihuaWebView")).getRootView());
    }

    @Test
    public void writingWebViewQuizzesTheCharacterAndIsRemoved() throws Exception {
        MainActivity activity = start();
        send(activity, "writeWebView|水");
        WebView view = field(activity, "writeWebView");
        assertEquals("file:///android_asset/game/hanzi/write.html?zi=水&type=quiz&t=", shadowOf(view).getLastLoadedUrl());
        assertNotNull(view.getParent());
        ((AndroidtoJs) shadowOf(view).getJavascriptInterface("write")).sendToJS("writeComplete|水");
        awaitAppThreads();
        assertEquals(List.of("writeComplete|水"), sent());
        send(activity, "destroyWriteWebView|水");
        assertNull(view.getParent());
        MainActivity again = start();
        send(again, "writeWebView|水");
        assertSame(again.getWindow().getDecorView(), ((WebView) field(again, "writeWebView")).getRootView());
    }

    @Test
    public void permissionsAskedOnlyWhereNotGranted() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        send(activity, "getPermission|1");
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send(activity, "getPermission|1");
        // With both permissions granted, no new request is made, so the last request is still the
        // first.
        assertSame(request, shadow.getLastRequestedPermission());
    }

    @Test
    public void shareSendsTheImageToWeChat() {
        MainActivity activity = start();
        assertFalse(logged("MicroMsg.SDK.WXApiImplV10", "sendReq"));
        send(activity, "fx|1");
        // Sharing goes out through the WeChat SDK's sendReq.
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "sendReq"));
    }

    @Test
    public void promoAndCoursePagesOpenInTheBrowser() {
        MainActivity activity = start();
        send(activity, "daili|1");
        assertEquals("http://promo.example/a/3430.html", shadowOf(app).getNextStartedActivity().getDataString());
        send(activity, "classDetail|py");
        Intent course = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, course.getAction());
        assertEquals("http://courses.example/down/pinyin.html", course.getDataString());
        // py maps to the pinyin page; history gets the shizi page.
        send(activity, "classDetail|history");
        assertEquals("http://courses.example/down/shizi.html", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void copyPutsTrimmedTextOnTheClipboard() {
        MainActivity activity = start();
        send(activity, "copy|  水 ");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Surrounding spaces are trimmed before copying.
        assertEquals("水", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedLessonsAreKeptAndSentBack() {
        File lessons = new File("/mnt/sdcard/studyHanghang/lesson.txt");
        // Deleted before and after, so the list starts empty and later tests don't see these
        // lessons.
        lessons.delete();
        try {
            MainActivity activity = start();
            send(activity, "requestLessonInfo|1");
            send(activity, "addOpenLesson|3");
            send(activity, "addOpenLesson|5");
            send(activity, "requestLessonInfo|1");
            // Each opened lesson is appended with a trailing comma: none gives an empty list, and
            // 3 then 5 give 3,5,.
            assertEquals(List.of("requestLessonInfo|", "requestLessonInfo|3,5,"), sent());
        } finally {
            lessons.delete();
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        MainActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes well within two seconds of the first, so the app finishes.
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundPausesTheGameAndUnknownMessagesAreLogged() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        controller.pause();
        // Pausing the activity pauses the game; resuming resumes it.
        assertTrue(activity.nativeAndroid.isPaused());
        controller.resume();
        assertFalse(activity.nativeAndroid.isPaused());
        send(activity, "dance|1");
        // An unknown message name is only logged under MainActivity's tag.
        assertTrue(logged("MainActivity", "dance"));
        assertFalse(activity.isFinishing());
    }
}
