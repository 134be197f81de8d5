/*
 * Loads a picture from the path named in the launching intent, shrinks it, rotates it and
 * recompresses it for the crop layout. On save, it writes the clipped region to a JPEG temp file
 * in the cache directory. The integer flag from the intent decides what happens next: flag 1 turns
 * the file into a thumbnail, asks the app server for an upload token for the stored user id, and
 * uploads the thumbnail with the com.qiniu IO API, opening the profile screen on success; flag 2
 * broadcasts the file path and closes. setupFromIntent sets path and flag before any click can
 * happen, and the bitmap field carries the thumbnail from saveOutput to the upload.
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

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 对头像进行裁剪，并上传七牛
 * 
 */
public class CropHeadActivity extends MonitoredActivity {
	private static final String LOG_TAG = "CropHeadActivity";
	@InjectView(R.id.cropimagelayout)
	CropImageLayout cropImageLayout;
	@InjectView(R.id.save_textview)
	TextView saveTextView;
	@InjectView(R.id.cancel_textview)
	TextView cancelTextView;
	/**
	 * The file path from the extra "extraCropName"; if it is empty, the activity closes during
	 * setup.
	 */
	private String path;
	/**
	 * getThumbnail decodes straight into this field and also returns it, so it holds the last
	 * thumbnail, or an older value if decoding threw.
	 */
	private Bitmap bitmap;
	/**
	 * Read from "extraCropFlag"; getInt gives 0 when the extra is absent, and then neither the
	 * flag 1 nor the flag 2 branch runs.
	 */
	private int flag;

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		// The injected views can only be used after the content view is set, so the listeners are
		// attached after this call.
		setContentView(R.layout.activity_camera);

		saveTextView.setOnClickListener(getSaveTextViewClickListener());
		cancelTextView.setOnClickListener(getCancelTextViewClickListener());

		setupFromIntent();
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
		path = intent.getExtras().getString("extraCropName");
		flag = intent.getExtras().getInt("extraCropFlag");
		// Without a path there is nothing to decode, so the activity closes before any bitmap
		// work.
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
	 * Re-encodes as JPEG, lowering quality by 10 each round until the bytes are at most 100 KB or
	 * quality drops to 10, then decodes the bytes into a new Bitmap. The first loop pass repeats
	 * quality 100, then tries 90, 80 and so on. The lowest quality tried is 20, because the loop
	 * is only entered while options is above 10.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100 && options > 10) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Decodes in two passes. The first reads only the dimensions, so the sample factor can be
	 * chosen before any pixels are allocated. The image is then turned by the angle
	 * BitmapUtils.getRotate reports for the file and passed through compressImage.
	 */
	private Bitmap getBitmap(final String path) {

		// 防止OOM,进行二次采样
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
		// The flag must be cleared, or the second decodeFile would again return only bounds and no
		// pixels.
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float hh = dm.heightPixels;
		float ww = dm.widthPixels;
		int be = 1;
		// Landscape and square images are measured by width against the screen width, portrait
		// by height against the screen height. For example, a 4000x3000 photo on a 1080-wide
		// screen gives 4000 / 1080 = 3.
		if (w >= h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		// The decoder treats inSampleSize as a power of two and rounds it down, so a factor of 3
		// decodes at half size.
		newOpts.inSampleSize = be;// 设置缩放比例

		bitmap = BitmapFactory.decodeFile(path, newOpts);

		// 旋转角度的问题
		int rotate = BitmapUtils.getRotate(path);
		Matrix matrix = new Matrix();
		if (rotate != 0) {
			if (rotate == 180)
				matrix.setRotate(rotate);
			else
				matrix.setRotate(rotate, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
		}
		// When rotate is 0 the matrix stays identity, so this step only produces the decoded image
		// unturned.
		Bitmap sizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return compressImage(sizeBitmap);
	}

	/**
	 * The flag dispatch runs on success, and after any Throwable but an IOException (then
	 * rethrows); an IOException closes the activity with a message. Flag 1 uploads a thumbnail and
	 * flag 2 broadcasts the file path and closes. Any other flag leaves the activity open.
	 */
	private void saveOutput() {
		// The temp file is created before clipping, so both catch branches and the flag dispatch
		// can refer to its path.
		File file = getTempFile(CropHeadActivity.this);
		try {
			Bitmap bitmap = cropImageLayout.clip();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The clip is always saved at JPEG quality 40, whatever compressImage did to the
			// displayed image.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			FileOutputStream fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			CropUtil.closeSilently(fo);
			CropUtil.closeSilently(bytes);
		} catch (IOException e) {

			finish();
			ToastUtil.show(this, "程序出现小问题，上传图片失败");
			return;
		} catch (Throwable e) {
			if (flag == 1) {
				this.bitmap = getThumbnail(file.getAbsolutePath());
				showProgressView();
				getHeadUptoken(SharedPrefsUtils.getStringPreference(CropHeadActivity.this, "userid"), this.bitmap);
			} else if (flag == 2) {
				Intent intent = new Intent("cn.briveto.fun.meanrecevier");
				intent.putExtra("path", file.getAbsolutePath());
				sendBroadcast(intent);
				finish();
			}
			throw e;
		}

		if (flag == 1) {
			// The thumbnail is read back from the file just written, not from the clipped bitmap,
			// so the upload starts from the quality 40 JPEG.
			this.bitmap = getThumbnail(file.getAbsolutePath());
			showProgressView();
			getHeadUptoken(SharedPrefsUtils.getStringPreference(CropHeadActivity.this, "userid"), this.bitmap);
		} else if (flag == 2) {
			Intent intent = new Intent("cn.briveto.fun.meanrecevier");
			intent.putExtra("path", file.getAbsolutePath());
			sendBroadcast(intent);
			finish();
		}

	}

	/**
	 * Computes a sample factor that fits the image inside 360x360 without rounding to a power of
	 * two. For example, a 1080x1080 file gives 1080 / 360 = 3 and decodes to 360x360. Any
	 * exception is only printed, and the method returns whatever the bitmap field holds.
	 */
	private Bitmap getThumbnail(String path) {
		try {
			int[] srcImageSize = BitmapUtils.getImageSize(path);
			int width = srcImageSize[0];
			int height = srcImageSize[1];
			ImageSize srcSize = new ImageSize(width, height);
			ImageSize targetSize = new ImageSize(360, 360);
			int sampleSize = ImageSizeUtils.computeImageSampleSize(srcSize, targetSize, ViewScaleType.FIT_INSIDE,
					false);
			int rotate = BitmapUtils.getRotate(path);

			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inSampleSize = sampleSize;
			bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
			if (rotate != 0) {
				Matrix matrix = new Matrix();
				if (rotate == 180)
					matrix.setRotate(rotate);
				else
					matrix.setRotate(rotate, (float) bitmap.getWidth() / 2, (float) bitmap.getWidth() / 2);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Posts the method name "QiniuHandler.getHeadUptoken" with the user id. On a success code, the
	 * returned token goes straight to uploadPortrait. Every failure path hides the progress view
	 * that saveOutput showed.
	 */
	private void getHeadUptoken(final String userid, final Bitmap image) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("user_uuid", userid);
		RequestParams params = HttpUtil.buildParams("QiniuHandler.getHeadUptoken", jsonObject);
		HttpUtil.post("http://api.app.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String content) {
				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObject = jsonParser.parse(content).getAsJsonObject();
				int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
				// 9000000 is the only code treated as success. Any other code hides the progress
				// view and shows a toast.
				if (code == HttpUrls.CODE_SUCCESS) {
					String qiniu_uptoken = JsonUtil.jsonElementToString(jsonObject.get("qiniu_uptoken"));
					uploadPortrait(userid, qiniu_uptoken, image);
				} else {
					hideProgressView();
					ToastUtil.show(CropHeadActivity.this, "上传图像失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The wrapper's own failure handling runs first, then the progress view is hidden
				// and a toast is shown.
				super.onFailure(statusCode, headers, responseBody, error);
				hideProgressView();
				ToastUtil.show(CropHeadActivity.this, "上传图像失败");
			}
		});
	}

	/**
	 * Authorizes the upload with the server token and attaches the user id as the custom parameter
	 * "x:userid". If the image is null or recycled, nothing is uploaded and no callback runs.
	 */
	private void uploadPortrait(final String userid, String qiniu_uptoken, final Bitmap image) {
		Authorizer auth = new Authorizer();
		auth.setUploadToken(qiniu_uptoken);
		String key = IO.UNDEFINED_KEY;
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		extra.params.put("x:userid", userid);

		if (image != null && !image.isRecycled()) {
			InputStream inputStream;
			try {
				inputStream = BitmapUtils.convertToInputStream(image);
				InputStreamAt input = InputStreamAt.fromInputStream(this, inputStream);
				IO.put(auth, key, input, extra, new CallBack() {
					@Override
					public void onProcess(long current, long total) {
					}

					@Override
					public void onSuccess(UploadCallRet ret) {
						hideProgressView();
						ToastUtil.show(CropHeadActivity.this, "上传图像成功");
						if (flag == 1) {
							Intent intent = new Intent(CropHeadActivity.this, ProfileActivity.class);
							// CLEAR_TOP reuses a ProfileActivity already in the task and removes
							// the activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ActivityUtility.switchTo(CropHeadActivity.this, intent);
						} else if (flag == 2) {
							Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, null,
									null));
							String path = ActivityUtility.getRealPathFromURI(CropHeadActivity.this, uri);
							Intent intent = new Intent(CropHeadActivity.this, MeanActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("pathD", path);
							ActivityUtility.switchTo(CropHeadActivity.this, intent);
						}
						finish();
					}

					@Override
					public void onFailure(CallRet ret) {
						hideProgressView();
						ToastUtil.show(CropHeadActivity.this, "设置图片失败,请重新上传");
						finish();
						// After a failed upload, the user id passed in is written back to
						// preferences under "userid".
						SharedPrefsUtils.setStringPreference(CropHeadActivity.this, "userid", userid);
					}
				});
			} catch (IOException e) {
				finish();
				ToastUtil.show(this, "程序出现小问题，上传图片失败");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call creates a new uniquely named "fun…jpg" file in the cache directory, and returns
	 * null if creation throws.
	 */
	public File getTempFile(Context context) {
		File file = null;
		try {
			file = File.createTempFile("fun", ".jpg", this.getCacheDir());
		} catch (IOException e) {
		}
		return file;
	}

	public File getAlbumStorageDir(Context context) {
		return getAlbumStorageDir(context, "Fun");
	}

	/**
	 * Builds a folder under the app's external Pictures directory. mkdirs also returns false when
	 * the folder already exists, so the log line alone does not show that creation failed.
	 */
	public File getAlbumStorageDir(Context context, String albumName) {
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
		if (!file.mkdirs()) {
			Log.e(LOG_TAG, "Directory not created");
		}
		return file;
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable, so read-only media gives false.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		return false;
	}

	/**
	 * Returning true marks every touch event that reaches the activity as handled.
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
