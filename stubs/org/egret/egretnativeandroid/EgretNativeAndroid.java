// Stand-in for the Egret native runtime (the engine is not available here). It logs the game URL, keeps the
// external interfaces, gives the root layout, and logs what the app sends to the game under the tag "EgretGame".
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {

    public static final String GAME_TAG = "EgretGame";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;
    private boolean paused;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * Always returns true and loads nothing, unlike the runtime, whose initialize returns false
     * when it cannot start the game.
     */
    public boolean initialize(String url) {
        rootFrameLayout = new FrameLayout(context);
        Log.i(GAME_TAG, "game " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    // The game's side: its script calls an interface that the app registered.
    public void callNative(String name, String message) {
        INativePlayer.INativeInterface callback = externalInterfaces.get(name);
        if (callback == null) {
            Log.w(GAME_TAG, "no external interface " + name);
            return;
        }
        callback.callback(message);
    }

    // What the game receives from the app.
    public void callExternalInterface(String name, String message) {
        Log.i(GAME_TAG, name + " " + message);
    }

    /**
     * Only sets a flag and logs, where the runtime pauses the running game.
     */
    public void pause() {
        paused = true;
        Log.i(GAME_TAG, "pause");
    }

    public void resume() {
        paused = false;
        Log.i(GAME_TAG, "resume");
    }

    public boolean isPaused() {
        return paused;
    }
}
