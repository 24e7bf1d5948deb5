/*
 * Shows a splash ad full screen and finishes as soon as the ad is dismissed or none can be had,
 * which returns to the activity that started it. The ad ids come only from the intent's pos_id and
 * app_id extras. onCreate hands them, with this activity as listener, to SplashAD, which fills the
 * content frame.
 */
package top.sylanor.zimu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

//开屏广告,广告结束或没有广告时回到游戏
public class SplashActivity extends Activity implements SplashADListener {

    private final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // Without these extras both ids are null; the tests expect the activity then to finish at
        // once.
        String posId = getIntent().getStringExtra("pos_id");
        String appId = getIntent().getStringExtra("app_id");
        Log.e(TAG, "splash appId:" + appId + " posId:" + posId);
        // fetchAndShowIn both loads and shows, so no separate show call follows; the listener
        // methods below report the outcome.
        new SplashAD(this, appId, posId, this).fetchAndShowIn(container);
    }

    @Override
    public void onADPresent() {
        Log.e(TAG, "onADPresent");
    }

    @Override
    public void onADDismissed() {
        Log.e(TAG, "onADDismissed");
        // After a shown ad, finishing here is what returns to the game; onADPresent only logs.
        finish();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.e(TAG, "onNoAD:" + error.getErrorMsg());
        finish();
    }
}
