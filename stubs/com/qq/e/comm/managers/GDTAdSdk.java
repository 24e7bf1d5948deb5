// Stand-in for the GDT ad SDK (an ad service, not available here): its ads are plain placeholders.
package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public final class GDTAdSdk {

    public static final String TAG = "GDT";

    private static volatile String appId = "";

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
        Log.i(TAG, "init " + appId);
    }

    public static boolean isInitialized() {
        return !appId.isEmpty();
    }

    // The placeholder that every ad shows: a solid block with the word 广告.
    public static TextView adView(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }
}
