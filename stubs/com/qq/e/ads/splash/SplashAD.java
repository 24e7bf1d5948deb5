// Stand-in for the GDT ad SDK's splash (an ad service, not available here): an orange placeholder shown
// for the splash's three seconds, then dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    public static final long SHOW_MILLIS = 3000;

    private final Activity activity;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The placeholder is added at once, with no network fetch, unlike the SDK, which loads the
     * splash ad first.
     */
    public void fetchAndShowIn(ViewGroup container) {
        if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty()) {
            listener.onNoAD(new AdError(5004, "no splash ad for " + appId + "/" + posId));
            return;
        }
        container.addView(GDTAdSdk.adView(activity, 0xFFE65100), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        Log.i(GDTAdSdk.TAG, "splash " + appId + "/" + posId + " shown");
        listener.onADPresent();
        container.postDelayed(listener::onADDismissed, SHOW_MILLIS);
    }
}
