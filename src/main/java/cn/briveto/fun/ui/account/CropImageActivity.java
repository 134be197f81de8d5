/*
 * Loads a picture from a file path passed in the launching intent, shows it in a crop layout, and
 * on save writes the clipped region to a JPEG in the cache directory. What follows depends on the
 * intent's crop flag. Flag 1 shrinks the saved crop, fetches an upload token from the server, then
 * uploads it as the user's portrait. Flag 2 broadcasts the saved path, and any other value opens
 * PublicActivity with it. Loading samples the image down toward screen size, rotates it by the
 * angle BitmapUtils.getRotate reports, and re-encodes it under a size cap before display.
 */
package cn.briveto.fun.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.common.BitmapUtils;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.StringUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.MeanActivity;
import cn.briveto.fun.ui.MonitoredActivity;
import cn.briveto.fun.ui.PublicActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CropUtil;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.CropImageLayout;
import com.github.snowdream.android.util.Log;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.utils.InputStreamAt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import roboguice.inject.InjectView;

public class CropImageActivity extends MonitoredActivity {

    private static final String LOG_TAG = "CropImageActivity";

    /**
     * Source image path from the "extraCropName" extra; set once in setupFromIntent and reused by
     * getBitmap().
     */
    private String path;
    /**
     * Crop mode from "extraCropFlag": 1 means portrait upload and 2 means broadcast the result.
     * Any other value, including the 0 that getInt gives when the extra is absent, opens
     * PublicActivity.
     */
    private int flag;

    @InjectView(R.id.cropimagelayout)
    CropImageLayout cropImageLayout;
    @InjectView(R.id.panorama_textview)
    TextView panoramaTextView;
    @InjectView(R.id.save_textview)
    TextView saveTextView;
    @InjectView(R.id.cancel_textview)
    TextView cancelTextView;

    /**
     * Shared by saveOutput, getThumbnail and the upload: getThumbnail assigns and returns it, and
     * saveOutput stores that value here before handing it to getHeadUptoken.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // The content view is set before the injected views are touched, and the tag starts at 0
        // so the panorama listener's Integer cast always finds a value.
        setContentView(R.layout.activity_camera);
        panoramaTextView.setTag(0);
        panoramaTextView.setOnClickListener(getPanoramaTextViewClickListener());
        saveTextView.setOnClickListener(getSaveTextViewClickListener());
        cancelTextView.setOnClickListener(getCancelTextViewClickListener());

        setupFromIntent();
    }

    private View.OnClickListener getPanoramaTextViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag between 0 and 1 and swaps the button label; nothing else in the
                // shown code reads this tag.
                int tag = (Integer) panoramaTextView.getTag();
                if (tag == 0) {
                    panoramaTextView.setTag(1);
                    panoramaTextView.setText("还原");
                } else if (tag == 1) {
                    panoramaTextView.setTag(0);
                    panoramaTextView.setText("全景");
                }
            }
        };
    }

    private View.OnClickListener getCancelTextViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    private View.OnClickListener getSaveTextViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOutput();
            }
        };
    }

    private void setupFromIntent() {
        Intent intent = getIntent();
        // getExtras() is used without a null check, so the activity expects to be started with
        // extras.
        path = intent.getExtras().getString("extraCropName");
        flag = intent.getExtras().getInt("extraCropFlag");
        // Without a source path there is nothing to crop, so the activity closes before any
        // decoding.
        if (StringUtils.isEmpty(path)) {
            finish();
            return;
        }
        Bitmap bitmam = getBitmap(path);
        cropImageLayout.setImageBitmap(bitmam);
    }

    private Bitmap getBitmap() {
        return getBitmap(path);
    }

    /**
     * Re-encodes as JPEG, lowering quality by 10 per pass while the data is above 100 KB. Passes
     * run at 100, 90, ... 20 and stop once options reaches 10, so 20 is the lowest quality tried.
     * The bytes are decoded again, so the returned bitmap keeps its pixel size but carries the
     * compression loss.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        int maxSizeKb = 100;
        // Lower the JPEG quality step by step until the data is at most 100 KB
        while (baos.toByteArray().length / 1024 > maxSizeKb && options > 10) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    private Bitmap getBitmap(String path) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight; no pixels are returned.
        newOpts.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float hh = dm.heightPixels;
        float ww = dm.widthPixels;

        // The sample factor is the integer ratio of the image's longer side to the matching screen
        // side. For example, a 4000x3000 image on a 1080x1920 screen gives (int)(4000/1080) = 3,
        // while images that already fit keep 1.
        int be = 1;
        if (w >= h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(path, newOpts);

        // Turns the pixels upright: 180 rotates about the origin and other angles about the
        // centre, and createBitmap shifts the mapped result back to the origin either way.
        int rotate = BitmapUtils.getRotate(path);
        Matrix matrix = new Matrix();
        if (rotate != 0) {
            if (rotate == 180) {
                matrix.setRotate(rotate);
            } else {
                matrix.setRotate(rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            }
        }
        // Runs even when rotate is 0, giving an identity-matrix copy that compressImage then caps
        // in size.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap = compressImage(bitmap);
        return bitmap;
    }

    private void saveOutput() {
        // createTempFile picks a unique name, so each save gets its own file and earlier crops are
        // not overwritten.
        File file = getTempFile(this);
        try {
            // clip() returns the region currently framed in the crop layout; it is written at full
            // JPEG quality, unlike the capped preview.
            Bitmap bitmap = cropImageLayout.clip();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            CropUtil.closeSilently(fo);
            CropUtil.closeSilently(bytes);
        } catch (IOException e) {
        } finally {
            // Hand the temp file on even when writing it failed
            if (flag == 1) {
                // Flag 1 uploads a shrunk copy rather than the file: getThumbnail decodes it near
                // 360x360. The progress view stays up until the upload callbacks hide it.
                bitmap = getThumbnail(file.getAbsolutePath());
                showProgressView();
                getHeadUptoken(SharedPrefsUtils.getStringPreference(this, "userid"), bitmap);
            } else if (flag == 2) {
                // Flag 2 hands the path to whatever receiver listens for this action and closes
                // without uploading.
                Intent intent = new Intent("cn.briveto.fun.meanrecevier");
                intent.putExtra("path", file.getAbsolutePath());
                sendBroadcast(intent);
                finish();

            } else {
                Intent intent = new Intent(this, PublicActivity.class);
                intent.putExtra("path", file.getAbsolutePath());

                // The action id is forwarded only when the launcher supplied a non-empty one.
                String actionId = getIntent().getStringExtra("action_crop_id");
                if (!TextUtils.isEmpty(actionId)) {
                    intent.putExtra("action_crop_id", actionId);
                }
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Chooses a sample size with the image loader's FIT_INSIDE rule for a 360x360 target, decodes
     * in ARGB_8888, and rotates by the reported angle. On any exception it logs and returns the
     * bitmap field as it stands at that point.
     */
    private Bitmap getThumbnail(String path) {
        try {
            int[] originSize = BitmapUtils.getImageSize(path);
            int width = originSize[0];
            int height = originSize[1];

            ImageSize srcSize = new ImageSize(width, height);
            ImageSize targetSize = new ImageSize(360, 360);

            int sampleSize = ImageSizeUtils.computeImageSampleSize(srcSize,
                    targetSize, ViewScaleType.FIT_INSIDE, false);

            int rotate = BitmapUtils.getRotate(path);

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = sampleSize;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                if (rotate == 180) {
                    matrix.setRotate(rotate);
                } else {
                    matrix.setRotate(rotate, bitmap.getWidth() / 2f, bitmap.getWidth() / 2f);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Requests an upload token for this user through the "QiniuHandler.getHeadUptoken" method.
     * Only a success code leads on to uploadPortrait; any other code shows a failure toast.
     */
    private void getHeadUptoken(final String userid, final Bitmap bitmap) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_uuid", userid);

        RequestParams params = HttpUtil.buildParams("QiniuHandler.getHeadUptoken", jsonObject);

        HttpUtil.post("http://api2.service.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                if (code == HttpUrls.CODE_SUCCESS) {
                    String qiniu_uptoken = JsonUtil.jsonElementToString(jsonObject.get("qiniu_uptoken"));
                    uploadPortrait(userid, qiniu_uptoken, bitmap);
                } else {
                    ToastUtil.show(CropImageActivity.this, "上传图像失败");
                }
            }
        });
    }

    /**
     * Uploads the bitmap under IO.UNDEFINED_KEY with the user id attached as the custom parameter
     * "x:userid". Both callbacks hide the progress view: success routes by flag, and failure
     * closes the activity. A null or recycled bitmap skips the upload entirely.
     */
    private void uploadPortrait(final String userid, final String qiniu_uptoken, final Bitmap bitmap) {
        Authorizer auth = new Authorizer();
        auth.setUploadToken(qiniu_uptoken);
        final String key = IO.UNDEFINED_KEY;
        PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        extra.params.put("x:userid", userid);
        if (bitmap != null && !bitmap.isRecycled()) {

            try {
                InputStream inputStream = BitmapUtils.convertToInputStream(bitmap);
                InputStreamAt input = InputStreamAt.fromInputStream(this, inputStream);
                IO.put(auth, key, input, extra, new CallBack() {
                    @Override
                    public void onProcess(long current, long total) {
                    }

                    @Override
                    public void onSuccess(UploadCallRet ret) {
                        hideProgressView();
                        ToastUtil.show(CropImageActivity.this, "上传图像成功");
                        if (flag == 1) {
                            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing ProfileActivity in
                            // the task and drops the screens above it.
                            Intent intent = new Intent(CropImageActivity.this, ProfileActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityUtility.switchTo(CropImageActivity.this, intent);
                        } else if (flag == 2) {

                            // Inserts the bitmap into the media store and turns the returned
                            // content URI into a file path for MeanActivity's "pathD" extra.
                            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                            String path = ActivityUtility.getRealPathFromURI(CropImageActivity.this, uri);

                            Intent intent = new Intent(CropImageActivity.this, MeanActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("pathD", path);
                            ActivityUtility.switchTo(CropImageActivity.this, intent);
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(CallRet ret) {
                        hideProgressView();
                        ToastUtil.show(CropImageActivity.this, "设置图片失败,请重新上传");
                        finish();
                        SharedPrefsUtils.setStringPreference(CropImageActivity.this, "userid", userid);
                    }
                });
            } catch (IOException e) {

                // Reached when converting the bitmap to a stream fails; the activity closes and
                // shows a toast.
                finish();
                ToastUtil.show(this, "程序出现小问题，上传图片失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no temp file can be created in the activity's cache directory.
     */
    public File getTempFile(Context context) {
        File file = null;
        try {
            file = File.createTempFile("fun", ".jpg", getCacheDir());
        } catch (IOException e) {
        }
        return file;
    }

    public File getAlbumStorageDir(Context context) {
        return getAlbumStorageDir(context, "Fun");
    }

    /**
     * Builds a subdirectory of the app's external Pictures directory and returns it whether or not
     * mkdirs succeeded; a false result is only logged.
     */
    public File getAlbumStorageDir(Context context, String albumName) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e(LOG_TAG, "Directory not created");
        }
        return file;
    }

    /**
     * True only for the fully mounted state; every other storage state gives false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * The superclass still sees every event, and every touch is then reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
        }
        return true;
    }
}
