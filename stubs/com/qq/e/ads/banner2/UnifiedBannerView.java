// Stand-in for the GDT ad SDK's banner (an ad service, not available here): a blue placeholder block.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    // The stand-in's ad never changes, so there is nothing to refresh.
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        if (posId == null || posId.isEmpty() || !GDTAdSdk.isInitialized()) {
            listener.onNoAD(new AdError(5004, "no ad for pos id " + posId));
            return;
        }
        View ad = GDTAdSdk.adView(getContext(), 0xFF1565C0);
        ad.setOnClickListener(v -> listener.onADClicked());
        removeAllViews();
        addView(ad, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Log.i(GDTAdSdk.TAG, "banner " + posId + " shown");
        listener.onADReceive();
        // Exposure is reported right after receive, whether or not the banner is on screen, unlike
        // the SDK, which reports it once the banner is seen.
        listener.onADExposure();
    }

    public void destroy() {
        removeAllViews();
    }
}
