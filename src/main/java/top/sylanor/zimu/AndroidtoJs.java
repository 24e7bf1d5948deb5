/*
 * Carries messages from the stroke-order and writing web pages to the game. Each call arrives on a
 * WebView thread and is handed on unchanged to the game's sendToJS on the UI thread.
 */
package top.sylanor.zimu;

import android.webkit.JavascriptInterface;

//网页(笔画、书写)调用的对象,把消息转给游戏
public class AndroidtoJs {

    private final MainActivity activity;

    public AndroidtoJs(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void sendToJS(final String message) {
        activity.runOnUiThread(() -> activity.nativeAndroid.callExternalInterface("sendToJS", message));
    }
}
