/*
 * Sets up app-wide services once per process start and refreshes a locally cached copy of emoticon
 * data. onCreate runs the base class setup and then init, which starts push messaging, initializes
 * ShareSDK, configures the shared image loader, enables logging and finally asks the backend for
 * emoticon data newer than the stored version. A successful, non-empty reply overwrites both the
 * stored version number and the cached JSON array in shared preferences, so the next launch sends
 * the newer version. stopSDK shuts ShareSDK down; stopAllService does that and then ends the
 * process.
 */
package cn.briveto.fun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.briveto.fun.base.BaseApplication;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.util.JsonUtil;
import cn.sharesdk.framework.ShareSDK;

import com.github.snowdream.android.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 作为单例类型，该类封装了一些项目中常用的数据，并提供了一些常用的方法。
 * @FileName FunApplication.java
 * 
 */
public class FunApplication extends BaseApplication {
    /**
     * Static, so one instance lives for the whole process and is shared by every caller; this
     * class only declares it.
     */
    public static HashMap<String, Object> map = new HashMap<String, Object>();
    public static ArrayList<String> jsonList = new ArrayList<String>();

    private boolean isExit;

    @Override
    public void onCreate() {
        // The base class setup runs before init; Application.onCreate runs once on the main thread
        // before any activity is created.
        super.onCreate();
        init();
    }

    private void init() {
        initJPush();
        ShareSDK.initSDK(this);
        // The image loader must be initialized before any displayImage or loadImage call, which is
        // why it happens here, ahead of every list holder that uses ImageLoader.getInstance().
        configUniversalImageLoader();
        configLog();

        initExpresstion();
    }

    private void configLog() {
        Log.setEnabled(true);
    }

    private void initExpresstion() {
        final Context context = getApplicationContext();

        // 初始化表情，获取最新数据。
        JsonObject requestData = new JsonObject();
        // Defaults to 0 when nothing has been stored yet, so a fresh install sends version 0.
        int expressionVersion = SharedPrefsUtils.getIntegerPreference(context,
                "expressionVersion", 0);
        requestData.addProperty("version", expressionVersion);
        RequestParams params = HttpUtil.buildParams(
                "ExpressionHandler.getExpressionDataByVersion", requestData);
        HttpUtil.get("http://api2.backend.example:12300", params, context,
                new AsyncHttpResponseHandlerNoDialogWrapper(context) {

                    @Override
                    public void onSuccessHandledException(String response) {
                        // The response body is parsed as a JSON object with code, data and version
                        // fields.
                        JsonObject jsonObject = new JsonParser().parse(response)
                                .getAsJsonObject();
                        int result = JsonUtil.jsonElementToInteger(jsonObject
                                .get("code"));
                        // Any code other than success leaves the stored version and data
                        // untouched.
                        if (result == HttpUrls.CODE_SUCCESS) {
                            JsonArray expressionArray = JsonUtil
                                    .jsonElementToArray(jsonObject.get("data"));
                            int arraysize = expressionArray.size();
                            // An empty array keeps the old values: if the reply carries version 5
                            // but no data, the stored version stays where it was, so version and
                            // data stay paired.
                            if (arraysize > 0) {
                                // 更新表情版本号
                                int expressionVersion = JsonUtil
                                        .jsonElementToInteger(jsonObject
                                                .get("version"));
                                // Version and data are written together so the cached array always
                                // matches the version sent on the next launch.
                                SharedPrefsUtils.setIntegerPreference(context,
                                        "expressionVersion", expressionVersion);
                                SharedPrefsUtils.setStringPreference(context,
                                        "expressionData",
                                        expressionArray.toString());
                            }
                        }
                    }
                });
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Push is resumed when the "jpush" preference is true or has never been set, since the
        // default passed is true.
        if (SharedPrefsUtils.getBooleanPreference(this, "jpush", true)) {
            JPushInterface.resumePush(this);
        }
    }

    /**
     * Enables analytics debug output and turns off the library's automatic per-activity duration
     * tracking.
     */
    private void initUMeng() {
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
    }

    public void stopSDK()// 停止sdk
    {
        ShareSDK.stopSDK(this);

    }

    /**
     * 停止SDK，并且杀死自身进程。
     */
    private void stopAllService() {
        // ShareSDK is stopped first because nothing after killProcess can be relied on to run.
        stopSDK();
        // 完全退出
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * 使用universalImageLoader
     */
    private void configUniversalImageLoader() {
        // These options apply to every display call that passes none of its own: RGB_565 uses 2
        // bytes per pixel instead of 4, and IN_SAMPLE_POWER_OF_2 downsamples by 2, 4, 8 and so on.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).delayBeforeLoading(0)
                .cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler())
                .build();
        // In this library memoryCacheSizePercentage sets the same limit as memoryCacheSize, so the
        // later call decides it: 13% of the max heap, e.g. about 13 MB of a 100 MB heap. Disk
        // cache is 50 MB, three loader threads run in FIFO order, and memory-cached bitmaps are
        // capped near 300×300.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).memoryCacheExtraOptions(300, 300)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);
    }
}
