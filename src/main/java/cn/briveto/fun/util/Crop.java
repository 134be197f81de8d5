/*
 * Builds the intent that opens CropImageActivity. The constructor sets the source image as the
 * intent data, the chained setters add extras, and start launches the activity for a result under
 * REQUEST_CROP. getOutput and getError read the output Uri and any error back from the intent that
 * comes back.
 */
package cn.briveto.fun.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import cn.briveto.fun.ui.account.CropImageActivity;

public class Crop {
    private Intent cropIntent;//裁剪界面的Intent
    public static final int REQUEST_CROP = 6709;

    interface Extra {
        public static final String MAX_WIDTH = "max_width";
        public static final String ERROR = "error";
    }
    /**
     * Each setter writes into the same intent and returns this, so calls can be chained before
     * start.
     */
    public Crop setimagpath(String value) {
        cropIntent.putExtra("imagpath", value);
        return this;
    }
    public Crop(Uri source){
        Log.i("LoginActivity", "crop:" + source.toString());
        cropIntent = new Intent();
        cropIntent.setData(source);
    }
    //输出的路径
    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }
    //最大宽度
    public Crop withWidth(int width) {
        cropIntent.putExtra(Extra.MAX_WIDTH, width);
        return this;
    }
    //启动裁剪界面
    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }
    //指向裁剪界面
    private Intent getIntent(Context context) {
        // The target class is set only at launch, so starting again reuses the same intent with
        // every extra set so far.
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * Casts the serializable extra stored under the error key. It yields null when no error was
     * put.
     */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(Extra.ERROR);
    }


}
