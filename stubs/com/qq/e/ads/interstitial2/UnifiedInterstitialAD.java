// Stand-in for the GDT ad SDK's interstitial (an ad service, not available here): a green placeholder
// in a dialog, closed by a tap.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    // The stand-in's ad has no video, so its video settings have nothing to act on.
    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    /**
     * loadAD decides at once from the pos id and the SDK's init state and calls the listener
     * before it returns, unlike the SDK, which fetches the ad over the network and reports later.
     */
    public void loadAD() {
        loaded = posId != null && !posId.isEmpty() && GDTAdSdk.isInitialized();
        if (loaded)
            listener.onADReceive();
        else
            listener.onNoAD(new AdError(5004, "no ad for pos id " + posId));
    }

    public void show() {
        if (!loaded) {
            listener.onNoAD(new AdError(4014, "not loaded"));
            return;
        }
        View ad = GDTAdSdk.adView(activity, 0xFF2E7D32);
        dialog = new Dialog(activity);
        dialog.setContentView(ad, new android.view.ViewGroup.LayoutParams(800, 600));
        ad.setOnClickListener(v -> close());
        dialog.show();
        Log.i(GDTAdSdk.TAG, "interstitial " + posId + " shown");
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            listener.onADClosed();
        }
    }

    public void destroy() {
        close();
        loaded = false;
    }
}
