/*
 * Static helpers for storage paths and photo file names, timestamp and relative-time strings, the
 * app version, screen and view sizes, Base64 decoding, upload authorisation and parameters for the
 * com.qiniu library, and a one-shot like animation. The methods share no mutable state; each one
 * reads the clock, the storage state or the given view when it is called. The path helpers fall
 * back to the CELL_SELF directory, or to null, when external storage is not mounted.
 */
package cn.briveto.fun.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.briveto.fun.R;
import cn.briveto.fun.common.ConsInterface;

import com.qiniu.auth.Authorizer;
import com.qiniu.rs.PutExtra;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DataManager implements ConsInterface {
    public static final String DEFAULT_IMAGE_PATH = "/sdcard/fun/image";
    public static final String DEFAULT_PATH = "/sdcard/fun";
    public static final String DEFAULT_PIC_PATH = DEFAULT_PATH + "/pic";
    public static final String CELL_SELF = "/data/data/fun";
    /* DES加密 */
    public static String DESencrypt(String str) throws Exception {
        // Delegates to DESUtil with a fixed key, and any exception it throws propagates to the
        // caller.
        return DESUtil.encrypt(str, "YOUR_DES_KEY");
    }

    /* 时间戳 */
    public static String getTimestamp() {
        // Counts whole seconds since the epoch; the integer division drops the milliseconds.
        Long tsLong = System.currentTimeMillis() / 1000;
        return tsLong.toString();
    }

    /**
     * return /sdcard/fun, or null if external storage is not mounted
     */
    public static String getCurrentLoaclPath(Context context) {
        String CAMERA_IMAGE_BUCKET_NAME = null;
        // Returns null when external storage is not mounted, so callers must check the result
        // before building paths from it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CAMERA_IMAGE_BUCKET_NAME = DataManager.DEFAULT_PATH;
        }
        return CAMERA_IMAGE_BUCKET_NAME;
    }

    /* 照片路径 */
    public static File setpath(int smsg, Context context) {
        String path;
        String sdStatus = Environment.getExternalStorageState();
        // Falls back to the CELL_SELF directory when external storage is not mounted. mkdirs also
        // creates missing parents, and its result is not checked.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            path = DEFAULT_PIC_PATH;
        } else {
            path = CELL_SELF;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is the given value formatted as yyyyMMddHHmmss plus .jpg, so two calls
        // with the same value give the same file.
        String newstr = setdate(smsg);
        return new File(file, newstr + ".jpg");
    }

    /* 毫秒转换成日期字符串 */
    private static String setdate(int smsg) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The int is read as milliseconds since the epoch and widened to long.
        Date mDate= new Date(smsg);
        return sDateFormat.format(mDate);
    }

    public static String millisecToDate(long l) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        long lcc_time = Long.valueOf(l);
        return sdf.format(new Date(lcc_time));
    }

    /**
     * 时间戳转换成日期格式字符串
     *
     * @param seconds 毫秒时间戳
     */
    public static String getDateFormat(long seconds) {
        // The hh pattern formats the hour on a 12-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 hh时mm分ss秒");

        return sdf.format(new Date(seconds));
    }

    /**
     * 计算时间间隔方法
     *
     * @return 向前推算时间间隔，秒，分，时，天
     */
    public static String getTimeBetween(long starTime) {
        String str = "";
        long endTime = System.currentTimeMillis();
        long disTime = endTime - starTime;
        // day and hour are whole counts of the full difference, while min and sen are remainders
        // within the hour and within the minute. For example, 90 minutes gives hour 1 and min 30.
        long day = disTime / (24 * 3600 * 1000);
        long hour = disTime / (3600 * 1000);
        long min = disTime % (3600 * 1000) / (60 * 1000);
        long sen = disTime % (60 * 1000) / 1000;
        // The checks run in order: exactly one day, then 1 to 23 hours, then minutes, then
        // seconds, then more than one day, which is shown as MM-dd. For example, 45 seconds takes
        // the just-now branch and 3 days shows the date. Differences under one second, and any
        // start time in the future, pass every branch and return the empty string.
        if (day == 1) {
            str = day + "天前";//    天前
        } else if (hour > 0 && hour < 24) {
            str = hour + "小时前";//    小时前
        } else if (day == 0 && hour == 0 && min > 0) {
            str = min + "分钟前";//    分前
        } else if (day == 0 && min == 0 && sen > 0) {
            str = "刚刚";
        } else if (day > 1) {
            str = DataManager.millisecToDate(starTime);
        }
        return str;
    }

    /**
     * 获取当前应用版本号
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static String getVersion(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Reads versionName for the calling app's own package; flag 0 requests no extra package
        // details.
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        return pi.versionName;
    }

    public static int getWidthPixels(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills the supplied DisplayMetrics object in place.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getHeightPixels(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getViewWidth(View view) {
        // UNSPECIFIED specs let the view measure at the size it wants, free of any parent limit.
        // The call overwrites the view's current measured size.
        int w = View.MeasureSpec.makeMeasureSpec(0,        View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,        View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    public static int getViewHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,        View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,        View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    //base64解码
    public static String decodeStr(String string) {
        // Decodes with the DEFAULT flags and builds the string in the platform default charset.
        // Malformed input makes Base64.decode throw IllegalArgumentException.
        byte[] decodedString = Base64.decode(string, Base64.DEFAULT);
        return new String(decodedString);
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    public static class Extra {
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    }

    public static Authorizer getAuth( String qiniu_uptoken ) {
        // Wraps the upload token in an Authorizer for the upload library.
        Authorizer auth = new Authorizer();
        auth.setUploadToken( qiniu_uptoken );
        return auth;
    }

    public static PutExtra getPutExtra( String user_id, String pic_id ) {
        PutExtra extra = new PutExtra();
        // The custom parameters use the x: prefix. The picture id is added only when it is
        // non-null, and both location values are always the string 0.
        extra.params = new HashMap<String, String>();
        extra.params.put("x:userid", user_id );
        if ( pic_id != null ) {
            extra.params.put("x:picid", pic_id );
        }
        extra.params.put("x:piclng", "0");
        extra.params.put("x:piclat", "0");
        return extra;
    }

    public static void showView(Context context, int isFa, final View publicLikeView){
        Animation animSet = AnimationUtils.loadAnimation(context, R.anim.like);
        // An isFa of 0 picks the like background, and any other value picks the unlike one.
        if(isFa==0) {
            publicLikeView.setBackgroundResource(R.drawable.home_like_bg);
        }else{
            publicLikeView.setBackgroundResource(R.drawable.home_unlike_bg);
        }
        // The listener is set after the animation starts and hides the view with GONE when it
        // ends, so the view shows only while the animation runs.
        publicLikeView.startAnimation(animSet);
        publicLikeView.setVisibility(View.VISIBLE);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                publicLikeView.setVisibility(View.GONE);
            }
        });
    }
}
