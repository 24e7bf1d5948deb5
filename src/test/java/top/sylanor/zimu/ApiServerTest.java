/*
 * Drives MainActivity through game messages and checks what depends on the API server's answers.
 * That covers the ad switches and splash preference, the daily banner tap limit, interstitial
 * loading, the splash on a second start and after a long absence, and the pay order with its check
 * on return. Each test edits api.adSettings before start because the activity fetches them when it
 * starts; AppTestBase reloads them from the settings file before every test.
 */
package top.sylanor.zimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// What rests on the app's API server (its stand-in in stubs/): the ads that its settings turn on, and WeChat pay orders.
public class ApiServerTest extends AppTestBase {

    // The banner on the screen, if one shows an ad.
    private static UnifiedBannerView banner(MainActivity activity) {
        // Searches the whole decor view tree depth first; an empty banner counts as no ad, so
        // callers use null to mean nothing is shown.
        UnifiedBannerView banner = (UnifiedBannerView) Start.find(activity.getWindow().getDecorView(), UnifiedBannerView.class);
        return banner != null && banner.getChildCount() > 0 ? banner : null;
    }

    @Test
    public void adSwitchesFollowTheServersLine() {
        // This line turns every switch on; start waits for the settings fetch, so the flags are
        // already set when read.
        api.adSettings.setProperty("vivo", "1,1110000001,2000000001,0,1,3000000001,1,4000000001");
        MainActivity activity = start();
        assertTrue(activity.isShowAd);
        assertTrue(activity.isShowIADAd);
        assertTrue(app.getSharedPreferences("isShowSplash", Context.MODE_PRIVATE).getBoolean("isShowSplash", false));

        api.adSettings.setProperty("vivo", "0");
        // Cleared first, so contains() proves the off line wrote no splash flag rather than
        // finding the earlier true.
        app.getSharedPreferences("isShowSplash", Context.MODE_PRIVATE).edit().clear().commit();
        activity = start();
        assertFalse(activity.isShowAd);
        assertFalse(activity.isShowIADAd);
        assertFalse(app.getSharedPreferences("isShowSplash", Context.MODE_PRIVATE).contains("isShowSplash"));
    }

    @Test
    public void bannerShownWhileTheDaysTapsAreUnderTheServersNumber() {
        api.adSettings.setProperty("vivo", "1,1110000001,2000000001,2,0");
        MainActivity activity = start();
        send(activity, "showAd|1");
        // Tapping the banner's ad view tells the game requestAd|1 and removes the banner.
        banner(activity).getChildAt(0).performClick();
        assertEquals(List.of("requestAd|1"), sent());
        assertNull(banner(activity));
        send(activity, "showBannerAd|1");
        banner(activity).getChildAt(0).performClick();
        // This is the second tap of the day; with 2 in the server line, the banner and the ad
        // message now show nothing.
        send(activity, "showBannerAd|1");
        send(activity, "showAd|1");
        assertNull(banner(activity));

        // Overwriting the stored currDate makes the next showAd show a banner again, as the day's
        // taps start over.
        app.getSharedPreferences("currDate", Context.MODE_PRIVATE).edit().putString("currDate", "1_1").commit();
        send(activity, "showAd|1");
        assertNotNull(banner(activity));
        send(activity, "closeBannerAd|1");
        assertNull(banner(activity));
    }

    @Test
    public void interstitialShownOnlyWhenTurnedOnAndLoaded() {
        MainActivity activity = start();
        send(activity, "isShowAppMarket|1");
        send(activity, "showIAD|1");
        // Under the file's settings, showing before loadIAD only toasts.
        assertEquals("请加载广告后再进行展示 ！ ", ShadowToast.getTextOfLatestToast());
        send(activity, "loadIAD|1");
        send(activity, "showIAD|1");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        // With this line, load and show create no dialog, so the latest dialog is still the one
        // from the first activity.
        api.adSettings.setProperty("vivo", "1,1110000001,2000000001,0,0,0,0,0");
        activity = start();
        send(activity, "isShowAppMarket|1");
        send(activity, "loadIAD|1");
        send(activity, "showIAD|1");
        assertEquals(shown, ShadowDialog.getLatestDialog());
        // The isShowAppMarket reply follows each line: 1 under the file's settings, 0 under this
        // one.
        assertEquals(List.of("isShowAppMarket|1", "isShowAppMarket|0"), sent());
    }

    @Test
    public void secondStartAndReturnAfterThirtySecondsShowTheSplash() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        awaitAppThreads();
        // The first start on a fresh device starts no splash; only a later start does.
        assertNull(shadowOf(app).getNextStartedActivity());
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        awaitAppThreads();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("3000000001", splash.getStringExtra("pos_id"));
        assertEquals("1110000001", splash.getStringExtra("app_id"));

        second.pause().stop();
        second.restart().resume();
        // A return right after leaving starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        second.pause().stop();
        Field pauseTime = MainActivity.class.getDeclaredField("pauseTime");
        pauseTime.setAccessible(true);
        // Backdating the private pauseTime by 31 s, past the thirty seconds, makes the next resume
        // start the splash without waiting.
        pauseTime.setLong(second.get(), System.currentTimeMillis() - 31000); // 31 s away
        second.restart().resume();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payAsksForTheOrderAndChecksOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitAppThreads();
        send(controller.get(), "pay|3|7|abc");
        awaitAppThreads();
        String order = api.requests.get(api.requests.size() - 1).toString();
        // The message fields are goodsId, userId and token in that order: pay|3|7|abc becomes
        // userId=7&token=abc&goodsId=3.
        assertTrue(order, order.endsWith("/wechatAppPay.php?userId=7&token=abc&goodsId=3&appId=5"));
        // The order reached the WeChat SDK, which logs sendReq.
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "sendReq"));
        controller.pause().resume();
        // Returning to the activity after pay sends checkIsPaid to the game.
        assertEquals(List.of("checkIsPaid|0"), sent());

        // An answer without an order leaves the app running.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"msg\":\"token expired\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // Only the proxy port changes, so the app's next request goes to this server; the finally
        // restores the shared server for later steps and tests.
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        try {
            send(controller.get(), "pay|3|7|abc");
            awaitAppThreads();
        } finally {
            api.useAsProxy();
            refusing.stop(0);
        }
        // A code-0 answer with no order must neither crash nor finish the activity, and the return
        // still triggers a check.
        assertFalse(controller.get().isFinishing());
        controller.pause().resume();
        assertEquals(List.of("checkIsPaid|0", "checkIsPaid|0"), sent());
    }
}
