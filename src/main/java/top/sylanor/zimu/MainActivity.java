/*
 * Hosts a children's learning game that runs in a native game runtime and acts as that game's
 * bridge to Android. The game sends pipe-separated commands through the sendToNative interface,
 * and setExternalInterfaces dispatches them to recording, lesson bookkeeping, banner and
 * interstitial ads, WeChat sharing and payment, app-store launching, hot updates and
 * stroke-animation WebViews. Replies go back as "name|value" strings through sendToJS. At startup,
 * checkAd fetches ad settings on a background thread and writes volatile fields that later
 * UI-thread calls read. Recordings, the lesson list and hot-update files all live under recordDir.
 */
package top.sylanor.zimu;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both the banner and the interstitial ad, so the ad callbacks further
 * down are shared by the two kinds of ad.
 */
public class MainActivity extends Activity implements UnifiedBannerADListener, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private final String TAG = "MainActivity";

    /**
     * Base folder for the three voice slots, lesson.txt and the hot-update tree. The trailing
     * slash matters because writeTxtToFile and preloadGame build paths by plain string
     * concatenation.
     */
    private final String recordDir = "/mnt/sdcard/studyHanghang/";

    public static final String WXAppid = "YOUR_WX_APP_ID";

    /**
     * Sent as the appId query parameter when submitOrder asks the server to create a payment
     * order.
     */
    public static final int APPID = 5;

    //网络请求地址
    public static final String ApiUrl = "http://api.example/";

    /**
     * Points at whichever slot file startRecording last selected; stopRecording treats null as
     * meaning nothing has been recorded yet.
     */
    private File recordFile;
    private File recordFile1;
    private File recordFile2;
    private File recordFile3;
    private File lessonFile;

    /**
     * A new recorder is created on every start request and released on stop, so each recording
     * uses a fresh instance.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Replaced with a new RecordPlayer on every record call, whatever the action is.
     */
    private RecordPlayer player;
    public EgretNativeAndroid nativeAndroid;

    private IWXAPI iwxapi;

    /**
     * Read once in onCreate and returned to the game only when it sends getDeviceId.
     */
    private String androidId;

    /**
     * Cached copy of the isShowXy preference, refreshed by both showXy and closeXy before use.
     */
    private boolean isShowXy;

    /**
     * Banner width in pixels; getUnifiedBannerLayoutParams derives the height from it, and
     * orientationChange sets it to 800 for portrait or 1000 for landscape.
     */
    private int bannerWidth = 1000;

    private FrameLayout hanziBihuaContainer;
    private FrameLayout hanziWriteContainer;
    private WebView bihuaWebView;
    private WebView writeWebView;

    /**
     * Gate for loading a banner. It is volatile because the checkAd thread writes it while
     * UI-thread code (showAd, showBannerAd, onADClicked and the handler) reads and writes it.
     */
    public volatile boolean isShowAd = false;
    //是否显示开屏广告
    private volatile boolean isShowSplash;
    public boolean isShowSplashAd = true;
    //是否显示应用市场推广
    public volatile boolean isShowIADAd  = false;

    //ADUnion广告相关
    private volatile String bannerAppid = "";
    /**
     * The banner placement and app id stay empty until checkAd fills them, and showAd treats an
     * empty bannerAppid as meaning ads are off.
     */
    private volatile String bannerPosId = "";
    private FrameLayout bannerContainer;
    private UnifiedBannerView bv;
    /**
     * Handed to SplashActivity as the pos_id extra; filled from field 5 of the ad settings
     * response.
     */
    private volatile String splashPosId = "";
    private volatile String iadPosId = "";
    private UnifiedInterstitialAD iad;
    /**
     * Daily click limit taken from field 3 of the ad settings; 0 means banners stay enabled no
     * matter how often they are clicked.
     */
    private volatile int adShowNum = 0;
    /**
     * In-memory copy of the persisted adClickNum preference; showAd and onADClicked reload it from
     * preferences before using it.
     */
    private int adClickNum = 0;

    /**
     * Sent as the type parameter of the ad settings request, and used by intentMarket to choose
     * the preferred store. Because the field is final, only one brand branch there can ever match.
     */
    private final String deviceBrandName = "vivo";
    private final String version = "12";
    /**
     * Set by submitOrder and consumed by the next onResume, which then asks the game to check the
     * payment status once.
     */
    private boolean isClickPay = false;

    /**
     * Message code that tells the handler to reload the banner.
     */
    public static final int SHOW_AD = 0;
    /**
     * Used only as input to getFileDirByUrl to name the hot-update folder; the page that is
     * actually loaded is passed separately to initialize.
     */
    private final String gameUrl = "http://game.example/index.html";

    /**
     * Created on the thread that builds the activity, so its messages run on the UI thread where
     * banner views can be touched. A SHOW_AD message creates a fresh banner only while isShowAd is
     * true.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_AD: {
                    Log.e(TAG, "hjj handler open ad true");
                    if(isShowAd)
                        getBanner().loadAD();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // checkAd only starts a background request and returns at once, so the ad fields keep
            // their defaults until the response arrives later.
            checkAd();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Starting pauseTime at creation makes the first onResume see a near-zero elapsed time, so
        // the 30-second splash rule cannot fire on launch.
        pauseTime = System.currentTimeMillis();

        //如果没有该文件夹，就创建
        File file = new File(recordDir);
        // mkdir creates only the last path level, so this succeeds only when the parent directory
        // already exists.
        if (!file.exists()) {
            file.mkdir();
        }

        //录音文件
       recordFile1 = new File(recordDir, "gameVoice1.mp3");
       recordFile2 = new File(recordDir, "gameVoice2.mp3");
       recordFile3 = new File(recordDir, "gameVoice3.mp3");
        lessonFile = new File(recordDir, "lesson.txt");

        Log.e(TAG, "hjj test");
        Log.e(TAG, "wocao");
        nativeAndroid = new EgretNativeAndroid(this);
        // On failure, the method returns before any content view is set, but nativeAndroid is
        // already assigned, so onPause and onResume can still call it.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // Config values must be set before initialize, which reads them when it starts the
        // runtime.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        // Interfaces are registered before initialize so that commands sent by the game page as it
        // starts are not missed.
        setExternalInterfaces();

        if (!nativeAndroid.initialize("http://tool.egret-labs.org/Weiduan/game/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // The runtime's own root layout becomes the content view; banners and hanzi WebViews are
        // later layered on top of it with addContentView.
        setContentView(nativeAndroid.getRootFrameLayout());

        //实例化微信对象
        iwxapi = WXAPIFactory.createWXAPI(this, WXAppid, true);
        //注册微信
        iwxapi.registerApp(WXAppid);

        androidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        Log.e(TAG, "androidId:" + androidId);
    }

    //录音或播放录音
    public void record(int actionId, int fileIndex) {
        // actionId 1 starts recording into slot fileIndex, 2 stops, and 3 plays slot fileIndex;
        // any other value does nothing beyond replacing the player.
        Log.e(TAG, "record actionId:" + actionId + "------fileIndex: " + fileIndex);

        player = new RecordPlayer(this);
        switch (actionId) {
            case 1:
                startRecording(fileIndex);
                break;
            case 2:
                stopRecording();
                break;
            case 3:
                playRecording(fileIndex);
                break;
            default:
                break;
        }
    }

    private void startRecording(int fileIndex) {
        Log.e(TAG, "startRecording fileIndex" + fileIndex);
        mediaRecorder = new MediaRecorder();
        //如果该文件存在就删除
        if (fileIndex == 1) {
            if (recordFile1.exists())
                recordFile1.delete();
            recordFile1 = new File(recordDir, "gameVoice1.mp3");
            recordFile = recordFile1;
        } else if (fileIndex == 2) {
            if (recordFile2.exists())
                recordFile2.delete();
            recordFile2 = new File(recordDir, "gameVoice2.mp3");
            recordFile = recordFile2;
        } else if (fileIndex == 3) {
            if (recordFile3.exists())
                recordFile3.delete();
            recordFile3 = new File(recordDir, "gameVoice3.mp3");
            recordFile = recordFile3;
        }
        //设置音频的录制来源；
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置录制成的音频文件的格式；
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        //设置音频文件的编码；
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        //设置录制成的音频文件的路径；
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        // Failures are only logged, so the game gets no signal that recording did not start.
        try {
            // 准备；
            mediaRecorder.prepare();
            // 录制；
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        Log.e(TAG, "stopRecording");
        // Release is only attempted once some slot has been selected; after release, this recorder
        // instance cannot be reused, which is why startRecording always makes a new one.
        if (null != recordFile) {
            mediaRecorder.release();
        }
    }

    private void playRecording(int fileIndex) {
        Log.e(TAG, "playRecording fileIndex：" + fileIndex);
        // The three independent checks mean an index outside 1 to 3 plays nothing. The slot File
        // is rebuilt from the same fixed name before playing.
        if (fileIndex == 1)
        {
            recordFile1 = new File(recordDir, "gameVoice1.mp3");
            player.playRecordFile(recordFile1);
        }
        if (fileIndex == 2)
        {
            recordFile2 = new File(recordDir, "gameVoice2.mp3");
            player.playRecordFile(recordFile2);
        }
        if (fileIndex == 3)
        {
            recordFile3 = new File(recordDir, "gameVoice3.mp3");
            player.playRecordFile(recordFile3);
        }
    }

    //分享相关
    //将Bitmap转换成微信发送所需Byte
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Encodes the bitmap as PNG, where the quality value 100 has no effect because PNG is
        // lossless. The bytes are copied out before the stream is closed.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has read the pixels, so the returned bytes stay
        // valid even when needRecycle is true.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes sure the record folder exists, then requests microphone and storage access together
     * with request code 10000 whenever either one is still missing.
     */
    public void getPermission() {
        File file = new File(recordDir);
        if (!file.exists()) {
            file.mkdir();
        }
        int has_record_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int has_write_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (has_record_permission != PackageManager.PERMISSION_GRANTED || has_write_permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},10000);
        }
    }

    private void classDetail(String className) {
        // Maps a short course code to a download page; any unknown code falls back to the same
        // page as "sz". The page then opens in whatever app handles ACTION_VIEW for http links.
        String url = "";
        if (className.equals("sx"))
            url = "http://courses.example/down/math.html";
        else if (className.equals("py"))
            url = "http://courses.example/down/pinyin.html";
        else if (className.equals("sz"))
            url = "http://courses.example/down/shizi.html";
        else if (className.equals("zm"))
            url = "http://courses.example/down/zimu.html";
        else if (className.equals("en"))
            url = "http://courses.example/down/english.html";
        else
            url = "http://courses.example/down/shizi.html";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Opens a fixed promotion page in the external browser through ACTION_VIEW.
     */
    private void daili() {
        Uri uri = Uri.parse("http://promo.example/a/3430.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Trims the text before copying, then confirms with a short toast.
     */
    public void copyToClipboard(Context context, String text){
        ClipboardManager systemService = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        systemService.setText(text.trim());
        Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds both the full image object and the 200x200 thumbnail from bmp before bmp is recycled;
     * bmpToByteArray then recycles the thumbnail after encoding it. The result is posted to the
     * WeChat timeline scene.
     */
    private void fx() {
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.fx);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        iwxapi.sendReq(req); //发送对象
    }

    /**
     * Removes the stroke view from its container and destroys it; the container itself stays
     * attached to the content view for reuse.
     */
    private void destroyBihuaWebView(String hanzi) {
        if (null != bihuaWebView) {
            hanziBihuaContainer.removeView(bihuaWebView);
            bihuaWebView.destroy();
        }
    }

    /**
     * Any earlier stroke view is torn down first, so at most one is shown at a time. The view is
     * half the screen width wide and a third of it tall: a 1920-pixel-wide screen gives 960 by
     * 640, anchored to the right edge and centred vertically.
     */
    private void bihua(String hanzi, String action) {
        if (null != bihuaWebView) {
            hanziBihuaContainer.removeView(bihuaWebView);
            bihuaWebView.destroy();
        }
        Point outSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(outSize);
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(outSize.x / 2, outSize.x / 3);
        ll.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // The container is added to the content view only once and then reused. Its size comes
        // from the first call, so a later screen-size change does not resize it.
        if (null == hanziBihuaContainer) {
            hanziBihuaContainer = new FrameLayout(this);
            this.addContentView(hanziBihuaContainer, ll);
        }
        bihuaWebView = new WebView(this);
        //不用系统的浏览器打开请求的url
        bihuaWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        //开启js支持
        bihuaWebView.getSettings().setJavaScriptEnabled(true);
        bihuaWebView.setBackgroundColor(Color.TRANSPARENT);
        // hanzi and action are inserted into the query string as given, without encoding, and the
        // t parameter is left empty.
        String urlString = "file:///android_asset/game/hanzi/bihua.html?zi=" + hanzi + "&type=" + "animation" + "&action=" + action + "&t=";
        bihuaWebView.loadUrl(urlString);
        // Exposes an AndroidtoJs object to the page under the name "bihua"; the write view
        // registers the same class under "write".
        bihuaWebView.addJavascriptInterface(new AndroidtoJs(this), "bihua");
        hanziBihuaContainer.addView(bihuaWebView, ll);

    }

    private void destroyWriteWebView(String hanzi) {
        if (null != writeWebView) {
            hanziWriteContainer.removeView(writeWebView);
            writeWebView.destroy();
        }
    }

    /**
     * Same lifecycle as bihua, but the view is a centred square three sevenths of the screen width
     * on each side: a 1920-pixel width gives 5760 / 7 = 822 pixels.
     */
    private void write(String hanzi) {
        if (null != writeWebView) {
            hanziWriteContainer.removeView(writeWebView);
            writeWebView.destroy();
        }
        Point outSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(outSize);
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(outSize.x * 3 / 7, outSize.x * 3 / 7);
        ll.gravity = Gravity.CENTER;
        if (null == hanziWriteContainer) {
            hanziWriteContainer = new FrameLayout(this);
            this.addContentView(hanziWriteContainer, ll);
        }
        writeWebView = new WebView(this);
        //不用系统的浏览器打开请求的url
        writeWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        //开启js支持
        writeWebView.getSettings().setJavaScriptEnabled(true);
        writeWebView.setBackgroundColor(Color.TRANSPARENT);
        // Loads the local quiz page for one character; as in bihua, the character is put into the
        // URL as given.
        String urlString = "file:///android_asset/game/hanzi/write.html?zi=" + hanzi + "&type=" + "quiz" + "&t=";
        writeWebView.loadUrl(urlString);
        writeWebView.addJavascriptInterface(new AndroidtoJs(this), "write");
        hanziWriteContainer.addView(writeWebView, ll);

    }

    //获取插屏广告
    private UnifiedInterstitialAD getIAD() {
        // Any previous interstitial is closed and destroyed before a new one is created, so only
        // one instance is ever held in iad.
        Log.e(TAG,"iad getIAD");

        if(null != iad){
            iad.close();
            iad.destroy();
            iad = null;
        }

        iad = new UnifiedInterstitialAD(this,iadPosId, this);

        return iad;
    }

    //设置视频广告播放属性
    private void setVideoOption(){
        // Must run after getIAD has assigned iad, because every setting below is applied to that
        // instance.
        Log.e(TAG,"iad setVideoOption");
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        // Auto-play policy 1 passes through getVideoPlayPolicy unchanged and becomes play policy
        // 1.
        VideoOption videoOption = builder
                .setAutoPlayMuted(true) // 自动播放时为静音
                .setAutoPlayPolicy(1)
                .setDetailPageMuted(true) // 详情页播放时为静音
                .build();
        iad.setVideoOption(videoOption);

        // 视频最小可播放时长，单位秒
        iad.setMinVideoDuration(0);
        // 视频最大可播放时长，单位秒
        iad.setMaxVideoDuration(5);
        // 设置视频播放策略
        iad.setVideoPlayPolicy(getVideoPlayPolicy(videoOption.getAutoPlayPolicy(), this));
    }

    // 将VideoOption中的AutoPlayPolicy转换成VideoPlayPolicy
    public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {
        // Policy 0 resolves to 1 when Wi-Fi is connected and to 2 otherwise, policies 1 and 2 pass
        // through unchanged, and any other value becomes 0.
        if (autoPlayPolicy == 0) {
            // 仅在WIFI连接时自动播放
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiNetworkInfo != null && wifiNetworkInfo.isConnected() ? 1 : 2;
        } else if (autoPlayPolicy == 1) {
            return 1;
        } else if (autoPlayPolicy == 2) {
            return 2;
        } else {
            return 0;
        }
    }

    //展示插屏广告
    private void showIAD(){
        // isShowIADAd becomes true only when field 6 of the ad settings is "1", so without that
        // flag showIAD does nothing. A null iad means loadIAD was never sent.
        if(!isShowIADAd)
            return;
        Log.e(TAG,"iad showIAD");
        if ( null != iad ) {
            Log.e(TAG,"iad showIAD iad != null");
            iad.show();
        } else {
            Log.e(TAG,"iad showIAD 请加载广告后再进行展示");
            Toast.makeText(this, "请加载广告后再进行展示 ！ ", Toast.LENGTH_LONG).show();
        }
    }

    private Intent getSplashActivityIntent() {
        // Passes the splash placement and the shared app id from checkAd to SplashActivity, with
        // the logo, demo list and custom skip button turned off.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("pos_id", splashPosId);
        intent.putExtra("app_id", bannerAppid);
        intent.putExtra("need_logo", false);
        intent.putExtra("need_start_demo_list", false);
        intent.putExtra("custom_skip_btn", false);
        return intent;
    }

    private void checkAd() throws IOException {
        // Runs on a new thread because network access is not allowed on the UI thread. Results
        // reach the rest of the activity only through the volatile fields and the preferences
        // written here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The random t value makes every request URL different from the last one.
                    URL url = new URL(ApiUrl + "advantageDesign.php?type=" + deviceBrandName + "&classType=" + "zimu" + "&version=" + version +"&t=" + Math.random());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    InputStream is = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    // The comma-separated reply is read by position: field 0 enables banners,
                    // fields 1 and 2 are the app id and banner placement, field 3 is the click
                    // limit, fields 4 and 5 control the splash, and fields 6 and 7 control the
                    // interstitial.
                    String[] action = response.toString().split(","); // 返回 1,appid,posid,0,是否开启启始页广告1或0,启始页广告posid 0,是否开启iad1或0,iadposid
                    // The length checks guard each index that is read, so a short reply simply
                    // skips the later groups.
                    if(action.length > 3 && action[0].equals("1")) {
                        Log.e(TAG, "hjj open ad true");
                        bannerAppid = action[1];
                        bannerPosId = action[2];
                        // The ad SDK is initialised with the app id from the server before any
                        // banner, splash or interstitial can use it.
                        GDTAdSdk.init(MainActivity.this, bannerAppid);
                        adShowNum = Integer.parseInt(action[3]);
                        Log.e(TAG, "adRequest adShowNum:" + Integer.parseInt(action[3]));
                        // A limit of 3 with 3 stored clicks turns banners off, and a limit of 0
                        // always turns them on. Any other case keeps the earlier value of
                        // isShowAd.
                        if (adShowNum > 0 && adClickNum >= adShowNum)
                            isShowAd = false;
                        if (adShowNum == 0)
                            isShowAd = true;
                    }

                    if(action.length > 5 && action[4].equals("1")) {
                        splashPosId = action[5];
                        // On the first run with the splash enabled, the preference is missing and
                        // reads false, so the code only stores true and shows nothing. Every later
                        // launch sees true and starts SplashActivity.
                        SharedPreferences settings = getSharedPreferences("isShowSplash", MODE_PRIVATE);
                        isShowSplash = settings.getBoolean("isShowSplash", false);

                        if(isShowSplash)
                            startActivity(getSplashActivityIntent());
                        else
                        {
                            SharedPreferences.Editor editor1  = settings.edit();
                            editor1.putBoolean("isShowSplash", true);
                            editor1.commit();
                        }
                    }

                    if(action.length > 7 && action[6].equals("1")) {
                        // Stores the interstitial placement for the next getIAD call and allows
                        // showIAD and the isShowAppMarket reply to report that the feature is on.
                        iadPosId = action[7];
                        isShowIADAd = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //获取banner广告
    private UnifiedBannerView getBanner() {
        // Each call discards the previous banner view and builds a new one, so callers always get
        // a fresh view and must still call loadAD on it.
        if (null != bv) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        this.bv = new UnifiedBannerView(this, bannerAppid, bannerPosId, this);
        bv.setRefresh(2);

        // 创建FrameLayout.LayoutParams，用于设置banner容器的布局属性
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER | Gravity.TOP;

        // 创建FrameLayout作为banner的容器
        if (null == bannerContainer) {
            bannerContainer = new FrameLayout(this);
            // 将容器添加到应用的根视图中
            this.addContentView(bannerContainer, params);
        }
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams()); // 将banner视图添加到容器中
        return bv;
    }

    //设置banner广告尺寸
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        // The height keeps a 6.4 to 1 ratio: a width of 1000 gives a height of 156, and 800 gives
        // 125.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.bannerWidth, Math.round(this.bannerWidth/6.4f));
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    /**
     * Time of the last pause, compared in onResume against the 30-second splash threshold.
     */
    private long pauseTime;

    @Override
    protected void onPause() {
        super.onPause();
        // The runtime is paused together with the activity and resumed in onResume.
        pauseTime = System.currentTimeMillis();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "hjj test onResume");
        super.onResume();
        nativeAndroid.resume();
        // After a return from the payment app, the game is asked exactly once to check whether the
        // order was paid; the flag is cleared first so later resumes do not ask again.
        if(isClickPay) {
            isClickPay = false;
            String cmdString = "checkIsPaid|0";
            Log.e(TAG, "sendToJS:" + cmdString);
            nativeAndroid.callExternalInterface("sendToJS", cmdString);
        }

        // Coming back after more than 30 000 ms in the background shows the splash again, but only
        // once checkAd has set isShowSplash on a launch after the first.
        if (System.currentTimeMillis() - pauseTime > 30000 && isShowSplash)
            startActivity(getSplashActivityIntent());
    }

    private void setExternalInterfaces() {
        // Every game command is a pipe-separated string: element 0 names the command and the rest
        // are its arguments. The split uses a regex, so the pipe has to be escaped.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Native get message: " + message);
                String[] action = message.split("\\|");
                if (action[0].equals("record")) {
                    Log.e(TAG, action[0] + action[1] + action[2]);
                    // The pattern accepts only strings made entirely of digits, so a record
                    // command with a non-numeric slot index is ignored rather than parsed.
                    Pattern pattern = Pattern.compile("[0-9]*");
                        Matcher isNum = pattern.matcher(action[2]);
                        if(isNum.matches())
                    record(Integer.parseInt(action[1]), Integer.parseInt(action[2]));
                } else if (action[0].equals("screenOrientation")) {
                    Log.e(TAG, action[0] + action[1]);
                    orientationChange(Integer.parseInt(action[1]));
                } else if (action[0].equals("requestLessonInfo")) {
                    // Replies with the whole lesson file as one string, which is empty when the
                    // file does not exist.
                    nativeAndroid.callExternalInterface("sendToJS", "requestLessonInfo|" + getFileContent(lessonFile));
                } else if (action[0].equals("addOpenLesson")) {
                    Log.e(TAG, action[0] + action[1]);
                    // Each opened lesson id is appended with a trailing comma, so the file grows
                    // as a comma-terminated list.
                    writeTxtToFile(action[1] + ",", recordDir, lessonFile.getName());
                } else if (action[0].equals("showXy")) {
                    Log.e(TAG, action[0] + action[1]);
                    showXy();
                } else if (action[0].equals("closeXy")) {
                    Log.e(TAG, action[0] + action[1]);
                    closeXy();
                } else if (action[0].equals("pay")) {
                    Log.e(TAG, action[0] + action[1]);
                    // Expects the arguments goodsId, userId and token, in that order.
                    submitOrder(Integer.parseInt(action[1]), Integer.parseInt(action[2]), action[3]);
                } else if (action[0].equals("getDeviceId")) {
                    sendDeviceId();
                } else if (action[0].equals("updateGame")) {
                    // Expects a version and a zip URL; a version of "-1" removes the hot-update
                    // files instead of downloading.
                    preloadGame(action[1], action[2]);
                } else if (action[0].equals("showBannerAd")) {
                    Log.e(TAG, action[0] + action[1]);
                    showBannerAd();
                } else if (action[0].equals("closeBannerAd")) {
                    Log.e(TAG, action[0] + action[1]);
                    closeBannerAd();
                } else if (action[0].equals("showBannerAd")) {
                    Log.e(TAG, action[0] + action[1]);
                    showBannerAd();
                } else if (action[0].equals("showAd")) {
                    Log.e(TAG, action[0] + action[1]);
                    showAd();
                } else if (action[0].equals("loadIAD")) {
                    // The order matters: getIAD replaces iad, setVideoOption configures that new
                    // instance, and only then is the ad requested.
                    iad = getIAD();
                    setVideoOption();
                    iad.loadAD();
                } else if (action[0].equals("showIAD")) {
                    showIAD();
                } else if (action[0].equals("intentMarket")) {
                    intentMarket(action[1]);
                } else if (action[0].equals("bihuaWebView")) {
                    bihua(action[1], action[2]);
                } else if (action[0].equals("destroyBihuaWebView")) {
                    destroyBihuaWebView(action[1]);
                } else if (action[0].equals("writeWebView")) {
                    write(action[1]);
                } else if (action[0].equals("destroyWriteWebView")) {
                    destroyWriteWebView(action[1]);
                } else if (action[0].equals("getPermission")) {
                    getPermission();
                }else if (action[0].equals("fx")) {
                    fx();
                }  else if (action[0].equals("daili")) {
                    daili();
                } else if (action[0].equals("classDetail")){
                    classDetail(action[1]);
                }  else if (action[0].equals("copy")){
                    copyToClipboard(getApplicationContext(), action[1]);
                } else if (action[0].equals("isShowAppMarket")) {
                    // Reports 1 only when checkAd has enabled the interstitial.
                    if (isShowIADAd)
                        nativeAndroid.callExternalInterface("sendToJS", "isShowAppMarket|1");
                    else {
                        nativeAndroid.callExternalInterface("sendToJS", "isShowAppMarket|0");
                    }
                } else if (action[0].equals("closeApp")) {
                    closeApp();
                } else {
                    // Unrecognised commands are only logged.
                    Log.e(TAG, "根本读不出" + action[0]);
                }
            }
        });
    }

    public void closeApp() {
        // Kills the whole process rather than just finishing the activity, so no lifecycle
        // callbacks run afterwards.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void preloadGame(String version, String zipUrl) {
        // The hot-update folder lives under recordDir, with a name derived from gameUrl by
        // getFileDirByUrl.
        String dir = recordDir + getFileDirByUrl(gameUrl);
        Log.e(TAG, "preloadGame dir:" + dir);
        File dirFile = new File(dir);
        if (version.equals("-1")) {
            Log.e(TAG, "如果本地版本比线上版本高，就把热更的文件删除");
            try {
                // deleteFolder throws when the folder is missing, and that exception is caught
                // here, so "-1" with no prior update only logs.
                deleteFolder(dirFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //热更
            if (!dirFile.exists())
                dirFile.mkdirs();

            downloadGameRes(zipUrl, dir, version);
        }
    }

    //删除一个文件夹及其所有子目录或文件
    public void deleteFolder(File folder) throws Exception {
        // Deletes depth-first, because File.delete fails on a directory that still has children.
        if (!folder.exists()) {
            throw new Exception("文件不存在");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }

    //下载游戏更新包
    private void downloadGameRes(final String zipUrl, String targetDir, final String version) {
        // One-element arrays let the anonymous Runnable assign these locals, since captured
        // variables must be final.
        final URL[] url = {null};
        final InputStream[] inputStream = {null};
        final FileOutputStream[] outputStream = {null};
        final String tempZipFileName = targetDir + "game.zip";
        Log.e(TAG, "downloadGameRes tempZipFileName:" + tempZipFileName);
        //如果该文件存在就删除
        final File file = new File(tempZipFileName);
        // The zip is opened in append mode below, so any leftover file is deleted first; otherwise
        // new bytes would be added after old ones.
        if (file.exists()) {
            Log.e(TAG, "如果更新包game.zip存在就删除");
            file.delete();
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                boolean isDownloaded = false;
                try {
                    url[0] = new URL(zipUrl);
                    connection = (HttpURLConnection) url[0].openConnection();
                    //获得响应状态码
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 leaves isDownloaded false, so nothing is unzipped
                    // and the game receives no result message.
                    if (responseCode == 200) {
                        //获取输入流
                        inputStream[0] = connection.getInputStream();
                        //打开更新包文件
                        outputStream[0] = new FileOutputStream(file, true);
                        //建立一个4K的缓冲区
                        byte[] buffer = new byte[4096];
                        int length = -1;
                        //获取文件长度
                        int fileLength = connection.getContentLength();
                        //当前读的位置，用于计算下载进度
                        long filePos = 0;

                        //将数据写入更新包文件
                        while ((length = inputStream[0].read(buffer)) != -1) {
                            filePos += length;
                            if (fileLength > 0) {
                                // Progress is the percentage of bytes read: 2048 of 8192 gives 25.
                                // filePos is a long, so multiplying by 100 cannot overflow for
                                // large files.
                                Log.e(TAG, "下载更新包进度:" + (int) (filePos * 100 / fileLength));
                                String cmdString_range = "updateGameProgress|" + (int) (filePos * 100 / fileLength);
                                Log.e(TAG, "sendToJS:" + cmdString_range);
                                // Progress messages are sent from this download thread, while the
                                // success message in unzip is posted to the UI thread.
                                nativeAndroid.callExternalInterface("sendToJS", cmdString_range);
                            }
                            outputStream[0].write(buffer, 0, length);
                        }
                        isDownloaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Streams are closed before unzipping so the zip is complete on disk. If
                    // closing throws, the return skips the unzip.
                    try {
                        if (outputStream[0] != null)
                            outputStream[0].close();
                        if (inputStream[0] != null)
                            inputStream[0].close();
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (isDownloaded)
                    unzip(file, version);
            }
        };
        new Thread(runnable).start();
    }

    private void unzip(File file, final String version) {
        Log.e(TAG, "updateGame unzip");
        int BUFFER = 4096;
        String strEntry; //保存每个zip的条目名称
        // Entries are extracted into the zip's own folder, which is the hot-update directory, so
        // the files land beside game.zip.
        String targetDir = file.getParent() + "/";
        try {
            BufferedOutputStream dest = null; //缓冲输出流
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry; //每个zip条目的实例

            while ((entry = zis.getNextEntry()) != null) {
                try {
                    int count;
                    byte data[] = new byte[BUFFER];
                    strEntry = entry.getName();

                    File entryFile = new File(targetDir + strEntry);
                    //跳过会解压到目标目录之外的条目
                    if (!entryFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Zip directory entries end in "/" and only need their folder created.
                    if (strEntry.endsWith("/")) {
                        //在解压目录中生成对应文件夹
                        entryFile.mkdirs();
                        continue;
                    }
                    File entryDir = new File(entryFile.getParent());
                    //如果该文件目录不存在，就创建
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);

                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    zis.close();
                    if (dest != null)
                        dest.close();
                    return;
                }
            }
            zis.close();
            //删除zip压缩包;
            file.delete();

            // The success message, which carries the version that was installed, is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String cmdString = "updateGameScuccess|" + version;
                    Log.e(TAG, "sendToJS:" + cmdString);
                    nativeAndroid.callExternalInterface("sendToJS", cmdString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取文件目录
    private static String getFileDirByUrl(String urlString) {
        String url = urlString.substring(0, urlString.lastIndexOf('/') + 1)  //截取出最后一个“/”之前的部分
                .replaceFirst("://", "/")//替换第一个“://”为“/”
                .replace(":", "#0A");//替换":"为"#0A"
        return url;
    }

    //获取androidid
    public void sendDeviceId() {
        // Reply format is deviceIdRes|androidId|Android.
        String cmdString = "deviceIdRes|" + androidId + "|" + "Android";
        Log.e(TAG, cmdString);
        nativeAndroid.callExternalInterface("sendToJS", cmdString);
    }

    public void submitOrder(int goodsId, int userId, String token) {
        // The flag is set before the request is made, so onResume asks the game to check the
        // payment even when order creation fails.
        isClickPay = true;
        final String wechatPayUrl = ApiUrl + "wechatAppPay.php?userId=" + userId + "&token=" + token + "&goodsId=" + goodsId + "&appId=" + APPID;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(wechatPayUrl);
                    // This log line repeats the URL without the token.
                    Log.e(TAG, "wechatAppPayUrl:" + ApiUrl + "wechatAppPay.php?userId=" + userId + "&goodsId=" + goodsId + "&appId=" + APPID);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection(); //获取连接
                    connection.setRequestMethod("GET"); //使用get请求
                    InputStream is = connection.getInputStream(); //获取输入流，此时才真正建立链接
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    String responseText = response.toString();
                    Log.e(TAG, "submitOrder responseText:" + responseText);
                    // The server reply must hold a "data" object with all seven signing fields; a
                    // missing key throws JSONException, which is only logged, and no payment is
                    // started.
                    JSONObject resultJsons = new JSONObject(responseText);
                    JSONObject orderData = resultJsons.getJSONObject("data");
                    String appid = orderData.getString("appid");
                    String partnerid = orderData.getString("partnerid");
                    String packageX = orderData.getString("package");

                    String prepayid = orderData.getString("prepayid");
                    String noncestr = orderData.getString("noncestr");
                    String timestamp = orderData.getString("timestamp");
                    String sign = orderData.getString("sign");

                    // wechatPay is called on this background thread, not the UI thread.
                    wechatPay(appid, partnerid, prepayid, noncestr, timestamp, packageX, sign);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Copies the server-signed order fields unchanged into a PayReq and sends it through a newly
     * created API object for WXAppid.
     */
    protected void wechatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String packageX, String sign) {
        Log.e(TAG, "wechatPay :" + "appid:" + appid + "partnerid:" + partnerid + "prepayid:" + prepayid + "noncestr:" + noncestr + "timestamp:" + timestamp + "packageX:" + packageX + "sign:" + sign);
        PayReq request = new PayReq();

        IWXAPI iwxApi = WXAPIFactory.createWXAPI(this, WXAppid);

        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.packageValue = packageX;
        request.sign = sign;

        iwxApi.sendReq(request);
    }

    public void intentMarket(String appPkg) {
        // If the target app is installed, its MainActivity is launched directly by explicit
        // component. Otherwise the store matching deviceBrandName is tried first, then the first
        // installed of four known stores, and finally MarketUtils' default.
        if (MarketUtils.getTools().checkApkExist(this, appPkg)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName(appPkg, appPkg + ".MainActivity");
            intent.setComponent(cmp);
            intent.putExtra("", "");
            startActivity(intent);
        } else {
            if ("HUAWEI".equals(deviceBrandName.toUpperCase()) && MarketUtils.getTools().checkApkExist(this, "com.huawei.appmarket")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.huawei.appmarket");
            } else if ("XIAOMI".equals(deviceBrandName.toUpperCase()) && MarketUtils.getTools().checkApkExist(this, "com.xiaomi.market")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.xiaomi.market");
            } else if ("OPPO".equals(deviceBrandName.toUpperCase()) && MarketUtils.getTools().checkApkExist(this, "com.oppo.market")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.oppo.market");
            } else if ("VIVO".equals(deviceBrandName.toUpperCase()) && MarketUtils.getTools().checkApkExist(this, "com.bbk.appstore")) {
                MarketUtils.getTools().startMarket(this, appPkg, "com.bbk.appstore");
            } else {
                if (MarketUtils.getTools().checkApkExist(this, "com.huawei.appmarket")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.huawei.appmarket");
                } else if (MarketUtils.getTools().checkApkExist(this, "com.xiaomi.market")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.xiaomi.market");
                } else if (MarketUtils.getTools().checkApkExist(this, "com.oppo.market")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.oppo.market");
                } else if (MarketUtils.getTools().checkApkExist(this, "com.bbk.appstore")) {
                    MarketUtils.getTools().startMarket(this, appPkg, "com.bbk.appstore");
                } else {
                    MarketUtils.getTools().startMarket(this, appPkg); //如果没有下载应用市场
                }
            }

        }
    }

    public void showXy() {
        // The preference defaults to true, so the agreement popup is requested until closeXy
        // stores false; after that, showXy goes straight to showAd.
        SharedPreferences settings = getSharedPreferences("isShowXy", MODE_PRIVATE);
        isShowXy = settings.getBoolean("isShowXy", true);
        if (isShowXy)
            nativeAndroid.callExternalInterface("sendToJS", "popXy|1");
        else
            showAd();
    }

    public void showAd() {
        Log.e(TAG, "showAd:" + isShowAd);
        SharedPreferences settings1 = getSharedPreferences("currDate", MODE_PRIVATE);
        String date = settings1.getString("currDate", "");
        Calendar c = Calendar.getInstance();
        // Builds a day key from month plus one and the day of month; when it differs from the
        // stored key, the click count starts over.
        String nowDate = (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH);

        SharedPreferences settings2 = getSharedPreferences("adClickNum", MODE_PRIVATE);
        adClickNum = settings2.getInt("adClickNum", 0);

        Log.e(TAG, "SharedDate:" + date + "---" + "nowDate:" + nowDate);
        Log.e(TAG, "adClickNum:" + adClickNum);

        // On a new day, banners are enabled only if checkAd has already supplied an app id, and
        // both the stored day key and the click count are reset.
        if (!date.equals(nowDate)) {
            isShowAd = !bannerAppid.equals("");
            adClickNum = 0;
            SharedPreferences.Editor editor1 = settings1.edit();
            editor1.putString("currDate", nowDate);
            editor1.commit();

            SharedPreferences.Editor editor2 = settings2.edit();
            editor2.putInt("adClickNum", 0);
            editor2.commit();
        }
        else if(adClickNum < adShowNum)
            isShowAd = true;
        if(isShowAd)
            getBanner().loadAD();
    }

    public void closeXy() {
        // Writes false only when the stored value is still true, so repeated calls do not commit
        // again.
        SharedPreferences settings = getSharedPreferences("isShowXy", MODE_PRIVATE);
        isShowXy = settings.getBoolean("isShowXy", true);
        if (isShowXy) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isShowXy", false);
            editor.commit();
        }
    }

    private String getFileContent(File file) {
        // Returns an empty string for a directory, a name not ending in "txt", or a missing file.
        // Lines are joined with no separator.
        String content = "";
        if (!file.isDirectory()) {  //检查此路径名的文件是否是一个目录(文件夹)
            if (file.getName().endsWith("txt")) {//文件格式为""文件
                try {
                    InputStream instream = new FileInputStream(file);
                    if (instream != null) {
                        InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line = "";
                        //分行读取
                        while ((line = buffreader.readLine()) != null) {
                            content += line;
                        }
                        instream.close();//关闭输入流
                    }
                } catch (FileNotFoundException e) {
                    Log.e("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.e("TestFile", e.getMessage());
                }
            }
        }
        return content;
    }

    private void writeTxtToFile(String strcontent, String filePath, String fileName) {
        Log.e(TAG, "writeTxtToFile:" + strcontent);
        String strFilePath = filePath + fileName;
        // Appends by seeking to the current length. Mode "rwd" writes file content to storage
        // synchronously. filePath must end with a separator because it is joined by concatenation.
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.e("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strcontent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    // 横屏或竖屏
    public void orientationChange(int actionId) {
        // 0 locks portrait with an 800-pixel banner and 1 locks landscape with a 1000-pixel
        // banner; other values change nothing. The new width applies only to banners created
        // later.
        Log.e(TAG, "orientationChange actionId:" + actionId);
        switch (actionId) {
            case 0:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.bannerWidth = 800;
                break;
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.bannerWidth = 1000;
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last back press; a second press within 2000 ms finishes the activity, and any
     * earlier press only shows a hint.
     */
    private long exitTime = 0;
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis()-exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * These banner and interstitial callbacks are no-ops; failed or unrendered ads are ignored.
     */
    @Override
    public void onNoAD(AdError error) {
    }

    @Override
    public void onADOpened() {
    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClosed() {
    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }

    @Override
    public void onADClicked() {
        // A clicked banner is removed at once and the persisted count goes up. With a limit of 2,
        // the first click leaves banners on and the second turns them off.
        Log.e(TAG, "onADClicked");
        if (null != bv) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        SharedPreferences settings2 = getSharedPreferences("adClickNum", MODE_PRIVATE);
        adClickNum = settings2.getInt("adClickNum", 0);
        adClickNum = adClickNum + 1;
        if (adClickNum >= adShowNum && adShowNum > 0)
            isShowAd = false;
        if (adShowNum == 0)
            isShowAd = true;

        SharedPreferences.Editor editor2 = settings2.edit();
        editor2.putInt("adClickNum", adClickNum);
        editor2.commit();

        // Tells the game that an ad was clicked.
        nativeAndroid.callExternalInterface("sendToJS", "requestAd|1");

        Log.e(TAG, "adClickNum:" + adClickNum);
        Log.e(TAG, "isShowAd:" + isShowAd);
    }

    public void showBannerAd() {
        // Every call that passes the gate builds a brand-new banner through getBanner.
        Log.e(TAG, "showBannerAd:" + isShowAd);
        if (isShowAd)
            getBanner().loadAD();
    }

    public void closeBannerAd() {
        // Removes and destroys the current banner; the empty container stays attached for the next
        // one.
        Log.e(TAG, "closeBannerAd:" + isShowAd);
        if (null != bv) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
    }

    @Override
    public void onADLeftApplication() {
        Log.e(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.e(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.e(TAG, "onADCloseOverlay");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e(TAG, "onPointerCaptureChanged");
    }

    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long videoDuration) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onVideoError(AdError adError) {

    }

    @Override
    public void onVideoPageOpen() {

    }

    @Override
    public void onVideoPageClose() {

    }
}
