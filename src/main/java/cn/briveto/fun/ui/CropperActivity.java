/*
 * Loads an image from a camera capture or a gallery pick into a crop view, downsampled to fit the
 * screen. The user can rotate and crop it, and the crop comes back to the caller as a JPEG file
 * path. onCreateHandledException turns the intent URI into a file path, decodes it through
 * setImageSrc and getImageScale, and wires the buttons to onClick. Saving crops and writes the
 * file on a worker thread, then passes the File to handler, so setResult and finish run on the
 * main thread. croppedImage is shared between that thread and onDestroy, which recycles it.
 */
package cn.briveto.fun.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.briveto.fun.R;
import cn.briveto.fun.common.DensityUtils;
import cn.briveto.fun.core.BaseActivity;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import roboguice.inject.InjectView;

public class CropperActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CropperActivity";


    /** target aspect ratio values */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    @InjectView(R.id.btn_save)
    Button btnSave;

    @InjectView(R.id.btn_cancle)
    Button btnCancle;

    @InjectView(R.id.CropImageView)
    CropImageView cropImgView;

    @InjectView(R.id.imgBtn_rotate)
    ImageButton imgBtnRotate;


    /**
     * Written by the save thread and recycled in onDestroy; null until the first save.
     */
    Bitmap croppedImage;

    /** 图片URi */
    private Uri uri;

    /** 保存图片进度条 */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cropper);

        progressDialog = new ProgressDialog(CropperActivity.this);
        progressDialog.setMessage("正在保存图片，请稍后...");

        uri = getIntent().getData();
        // The "type" extra defaults to IMAGE_CAPTURE when absent. A captured URI is used through
        // getPath, while a selected one is resolved through the media provider; any other type
        // leaves path empty.
        int type = getIntent().getIntExtra("type", HomeActivity.IMAGE_CAPTURE);
        String path ="";
        switch (type) {
            case HomeActivity.IMAGE_CAPTURE:
                path = uri.getPath();
                break;
            case HomeActivity.IMAGE_SELECT:
                path = getFilePathFromContentUri(uri, getContentResolver());
                break;

            default:
                break;
        }
        cropImgView.setFixedAspectRatio(false);
        cropImgView.setGuidelines(0);
        // Both values are equal, so the ratio is 1:1; it is applied while
        // setFixedAspectRatio(false) leaves the crop box free to change shape.
        cropImgView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);

        int[] size = DensityUtils.getScreenSize(this);
        int width = size[0];
        int height = size[1];

        // The screen width and height bound the decode, so a large photo is sampled down before it
        // reaches the view.
        setImageSrc(cropImgView, path, width, height);
        btnSave.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        imgBtnRotate.setOnClickListener(this);
    }

    /**
     * 设置Image
     *
     * @param cropImgView
     *            图片展示容器
     * @param imagePath
     *            图片路径
     * @param width
     *            显示图片的宽
     * @param height
     *            显示图片的高
     */
    public static void setImageSrc(CropImageView cropImgView, String imagePath, int width, int height) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Decoding with the computed sample factor keeps the bitmap near screen size rather than
        // at full resolution.
        option.inSampleSize = getImageScale(imagePath, width, height);
        Bitmap bm = BitmapFactory.decodeFile(imagePath, option);
        cropImgView.setImageBitmap(bm);
    }

    /**
     * Finds the smallest integer divisor that makes both dimensions fit the bounds. Example: a
     * 4000x3000 image on a 1080x1920 screen gives 4000/3 = 1333, still over 1080; at 4, 4000/4 =
     * 1000 and 3000/4 = 750 both fit, so it returns 4.
     */
    private static int getImageScale(String imagePath, int width, int height) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Reads only outWidth and outHeight; no pixel memory is allocated.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, option);

        float widthResult = option.outWidth / width;
        float heightResult = option.outHeight / height;

        int scale = 1;
        // Uses integer division, and scale starts at 1, so an image already within bounds is
        // decoded at full size.
        while (option.outWidth / scale > width || option.outHeight / scale > height) {
            scale++;
        }

        return scale;
    }

    /**
     * Reads the MediaStore DATA column from the first row returned for the URI. It returns an
     * empty string when the query gives no cursor.
     */
    public String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
        String filePath = "";
        String[] filePathColumn = { MediaStore.MediaColumns.DATA };

        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
        if (cursor != null) {

            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);

            cursor.close();
        }
        return filePath;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imgBtn_rotate:
                cropImgView.rotateImage(90);
                break;

            case R.id.btn_cancle:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_save:
                // Checking isShowing keeps repeated taps from showing the dialog again. It stays
                // up until the activity finishes.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        croppedImage = cropImgView.getCroppedImage();
                        File file = null;
                        try {
                            // Creates a uniquely named file in the app cache directory, with
                            // prefix "fun", so successive saves do not overwrite each other.
                            file = File.createTempFile("fun", ".jpg", getCacheDir());
                            FileOutputStream out = new FileOutputStream(file);
                            // Quality 100 is the JPEG maximum.
                            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } catch (IOException e) {
                            // A null file is how the handler learns that the write failed.
                            file = null;
                        }
                        // Posting through handler moves the result to the main thread, where
                        // handler was created, because setResult and finish belong there.
                        handler.sendMessage(handler.obtainMessage(0, file));
                    }
                };

                thread.start();

                break;
        }
    }

    /**
     * Sets RESULT_OK whether or not saving worked. The "savedFilePath" extra holds either the
     * absolute path or a failure message, so callers must check its value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            File file = (File) msg.obj;


            Intent intent = new Intent();
            intent.putExtra("savedFilePath", file != null ? file.getAbsolutePath() : "保存失败");

            setResult(RESULT_OK, intent);
            finish();
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the cropped bitmap's pixels once the activity is gone; the guard covers the case
        // where no save happened.
        if (croppedImage != null && !croppedImage.isRecycled()) {
            croppedImage.recycle();
            croppedImage = null;
        }
        // A dialog still showing when its activity is destroyed would leak its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss ProgressDialog
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
