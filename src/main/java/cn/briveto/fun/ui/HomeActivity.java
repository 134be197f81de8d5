/*
 * Runs the app's main screen: a three-page ViewPager with home, favourite and trends fragments
 * under a tab indicator, and a custom action bar with a camera button and a profile button. The
 * camera button opens a sheet with two choices: shoot a photo or pick one from the gallery. Both
 * return through onActivityResult, which resolves a file path and starts CropImageActivity with
 * it. The camera target file is kept in the field file and saved in the instance state, so a
 * result that arrives after recreation still finds it. A local broadcast registered in onStart
 * jumps to the favourite tab, and exiting takes two back presses within two seconds.
 */
package cn.briveto.fun.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.adapter.HomePageViewAdapter;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.BitmapUtils;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.ui.account.CropImageActivity;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.ui.fragments.FavouriteFragment;
import cn.briveto.fun.ui.fragments.FavouriteNewFragment;
import cn.briveto.fun.ui.fragments.HomeFragment;
import cn.briveto.fun.ui.fragments.TrendsFragment;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.GetpersonpicReflash;
import cn.briveto.fun.viewpager.indicator.TabPageIndicator;

import com.cocosw.bottomsheet.ActionSheet;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Implements ActionSheet.ActionSheetListener so the photo-source sheet reports its button presses
 * to onOtherButtonClick and onDismiss.
 */
@SuppressLint("InflateParams")
public class HomeActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
	/**
	 * 主界面上的viewPager
	 */
	@InjectView(R.id.pager)
	private ViewPager pager;
	/**
	 * 主界面上的indicator tab
	 */
	@InjectView(R.id.indicator)
	private TabPageIndicator indicator;

	private ActionBar actionbar;
	private List<Fragment> fragments;
	/**
	 * Starts at 0, so the first back press always shows the exit hint rather than exiting.
	 */
	private long backPressTime;// 点击返回键的时间
	/**
	 * Sound id returned by sp.load for the camera button click and passed to sp.play.
	 */
	private int music;
	private SoundPool sp;// 照相按钮音效
	// 选择图片的请求码
	protected static final int REQ_PICK_IMAGE = 1992;
	// 创建图片的请求码
	protected static final int REQ_CREAME_IMAGE = 2014;
	/**
	 * Camera output file: set when the capture intent starts, read back in onActivityResult, and
	 * carried across recreation under the "file" key.
	 */
	private File file;
	private Uri mOutPutFileUri;
	public static final int MEDIA_TYPE_IMAGE = 1;// 创建媒体文件的媒体类型标识
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int IMAGE_CAPTURE = 3000;// activity调用码——图片拍照
	public static final int IMAGE_SELECT = 3001;// activity调用码——从相册中选择
	public static final int IMAGE_CROP = 3002;// activity调用码——图片剪切
	@Inject
	LayoutInflater inflater;
	private HomeFragment homeFragment;
	private FavouriteNewFragment favouriteFragment;

	public ViewPager getPager() {
		return pager;
	}

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		settingActionBar();
		setContentView(R.layout.activity_home);
		Log.d("homeactivity", SharedPrefsUtils.getStringPreference(
				HomeActivity.this, "userid"));
		// The click sound is loaded once here and the pool is released in onDestroy.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(this, R.raw.camerabtntouch, 1);
		// Restores the camera target after recreation so a pending capture result can still be
		// mapped to its path.
		if (savedInstanceState != null)
			file = (File) savedInstanceState.getSerializable("file");
		init();
		// 友盟检测更新
		UmengUpdateAgent.update(this);

		// When the launching intent carries scheme_picid, the picture is fetched for the stored
		// user id.
		String picId = this.getIntent().getStringExtra("scheme_picid");
		if (!TextUtils.isEmpty(picId)) {
			GetpersonpicReflash.getPersonPic(SharedPrefsUtils
					.getStringPreference(HomeActivity.this, "userid"), picId,
					this);
		}

	}

	/**
	 * 初始化fragment
	 */
	private void init() {
		// Page order fixes tab positions: 0 home, 1 favourite, 2 trends. The reselect listener,
		// the tab-switch receiver and getFavoAdapter all rely on these indexes.
		fragments = new ArrayList<Fragment>();
		FragmentManager fm = getSupportFragmentManager();
		homeFragment = new HomeFragment();
		favouriteFragment = new FavouriteNewFragment();
		fragments.add(homeFragment);
		fragments.add(favouriteFragment);
		fragments.add(new TrendsFragment());
		HomePageViewAdapter pagerAdapter = new HomePageViewAdapter(fm,
				fragments);
		pager.setAdapter(pagerAdapter);
		// A limit of 4 is more than the three pages, so once created, no fragment is torn down
		// when the user switches tabs.
		pager.setOffscreenPageLimit(4);
		indicator.setViewPager(pager);
		pager.setCurrentItem(0);
		// Tapping the tab that is already selected scrolls home or favourite back to the top;
		// reselecting trends does nothing.
		indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

			@Override
			public void onTabReselected(int position) {
				if (position == 0) {
					if (homeFragment != null)
						homeFragment.toTop();
				} else if (position == 1) {
					if (favouriteFragment != null)
						favouriteFragment.toTop();
				}
			}
		});
	}

	/**
	 * 设置actionBar
	 * 
	 */
	private void settingActionBar() {
		// Turns off the standard home, title and logo areas and shows only the custom layout, from
		// which the camera and profile buttons are then looked up.
		actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setCustomView(R.layout.custom_action_bar);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);
		View homeBtn = getSupportActionBar().getCustomView().findViewById(
				R.id.main_ib_camera);
		View myBtn = getSupportActionBar().getCustomView().findViewById(
				R.id.main_ib_me);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click sound plays only when the sounds preference is true, which is also the
				// value used when it was never set.
				if (SharedPrefsUtils.getBooleanPreference(HomeActivity.this,
						"sounds", true)) {
					// 播放拍照的按钮音效
					sp.play(music, 1, 1, 0, 0, 1);
				}
				// Switches the activity theme to the sheet style before the sheet is built. Its
				// buttons reach onOtherButtonClick as index 0 (拍照, camera) and 1 (相册, gallery).
				setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet
						.createBuilder(HomeActivity.this,
								getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("拍照", "相册")
						.setCancelableOnTouchOutside(true)
						.setListener(HomeActivity.this).show();
			}
		});
		myBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the profile screen with target_user_uuid set to the logged-in user's own
				// id.
				Params params = new Params();
				params.put("target_user_uuid", SharedPrefsUtils
						.getStringPreference(HomeActivity.this, "userid"));
				ActivityUtility.switchTo(HomeActivity.this, UserInfoActivity.class,params );
			}
		});
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		// The sheet is dismissed explicitly only when the dismissal came from cancelling.
		if (isCancel) {
			actionSheet.dismiss();
		}

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent;
		switch (index) {
		case 0: {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The output path is created before launch and passed as EXTRA_OUTPUT. The result path
			// is therefore read from this field, not from the returned intent.
			file = new File(DataManager.setpath(REQ_CREAME_IMAGE,
					getApplicationContext()).getAbsolutePath());
			mOutPutFileUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(intent, REQ_CREAME_IMAGE);
			break;
		}
		case 1: {
			// Gallery pick; the chosen item comes back as a content Uri in data.
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQ_PICK_IMAGE);
			break;
		}
		default:
			break;
		}

	}

	/***
	 * 获取用于存储媒体文件的Uri
	 * 
	 * @param type
	 *            (MEDIA_TYPE_IMAGE/MEDIA_TYPE_VIDEO)
	 */
	public Uri getOutputMediaFileUri(int type) {
		// Passes on whatever getOutputMediaFile returns, which is null when storage is
		// unavailable.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/***
	 * 获取外部存储中指定媒体类型的目录
	 */
	private File getExternalStorageMediaDirectory(int type) {
		// Result is null when external storage is not mounted or the folder cannot be created.
		// Otherwise it is a dot-prefixed folder under the public Pictures or Movies directory.
		File mediaDirectory = null;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			switch (type) {
			case MEDIA_TYPE_IMAGE:// 图片
				mediaDirectory = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						".funImage");
				break;

			case MEDIA_TYPE_VIDEO:// 视频
				mediaDirectory = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
						".funVideo");
				break;
			}
			// 若指定的目录并不存在，则（新）建该目录，并返回
			if (!mediaDirectory.exists()) {
				if (!mediaDirectory.mkdirs()) {
					com.github.snowdream.android.util.Log.e("BaseActivity", "创建目录失败");
					return null;
				}
			}
		}
		return mediaDirectory;
	}

	/***
	 * 创建用于存储媒体文件的File
	 * 
	 * @param type
	 *            (MEDIA_TYPE_IMAGE/MEDIA_TYPE_VIDEO)
	 */
	@SuppressLint("SimpleDateFormat")
	private File getOutputMediaFile(int type) {
		// 获取外部存储中指定媒体类型的目录
		File mediaStorageDir = getExternalStorageMediaDirectory(type);

		if (null != mediaStorageDir) {
			// 创建媒体文件名
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			File mediaFile = null;
			switch (type) {

			case MEDIA_TYPE_IMAGE:// 图片,命名规则：IMG_时间.后缀
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_" + timeStamp + ".jpg");
				break;

			// Videos also use the IMG_ prefix; only the .mp4 suffix tells them apart.
			case MEDIA_TYPE_VIDEO:// 视频，命名规则：IMG_时间.后缀
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_" + timeStamp + ".mp4");
				break;

			}

			return mediaFile;
		}
		return null;
	}

	/**
	 * Starts a pick of any image type; the result goes to the given activity's onActivityResult
	 * under requestCode.
	 */
	public void selectImage(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		ActivityUtility.switchTo(activity, intent, requestCode);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Results that are not RESULT_OK are ignored. A gallery pick is resolved from its Uri to a
		// real path. A camera capture uses the file chosen before launch, once storage is
		// confirmed still mounted.
		if (resultCode == RESULT_OK) {
			if (reqCode == REQ_PICK_IMAGE) {
				Uri uri = data.getData();
				String path = BitmapUtils.getRealPath(this, uri);
				goToCropImageActivity(path);
			} else if (reqCode == REQ_CREAME_IMAGE) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "检测sd不可用", Toast.LENGTH_SHORT).show();
					return;
				} else {
					String extraCropName = file.getPath();
					goToCropImageActivity(extraCropName);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target across recreation; onCreateHandledException reads the same key
		// back.
		outState.putSerializable("file", file);
	}

	/**
	 * Passes the path as extraCropName and starts the crop screen without waiting for a result.
	 */
	private void goToCropImageActivity(String path) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("extraCropName", path);

		startActivity(intent);
	}

	/**
	 * Returns the list adapter of the fragment at page index 1.
	 */
	public EasyAdapter<JsonObject> getFavoAdapter() {
		return ((FavouriteFragment) fragments.get(1)).getAdapter();

	}

	/**
	 * 跳转tab栏action的监听
	 */
	private BroadcastReceiver changTabReceiver = new BroadcastReceiver() {

		// First sends FAVE_REFRESH_BROADCAST so the favourite list reloads, then moves the pager
		// to page 1 after 500 ms.
		@Override
		public void onReceive(Context context, Intent intent) {
			LocalBroadcastManager.getInstance(
					HomeActivity.this).sendBroadcast(
					new Intent("FAVE_REFRESH_BROADCAST"));
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pager.setCurrentItem(1);
				}
			}, 500);

		}
	};

	@Override
	protected void onStart() {
		// The tab-switch receiver listens only on the local broadcast manager, so only broadcasts
		// from inside the app reach it.
		super.onStart();
		// 跳转tab栏action的监听
		LocalBroadcastManager.getInstance(this).registerReceiver(
				changTabReceiver,
				new IntentFilter("HOME_SWITCH_TAB_BROADCAST"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool and empties the shared FunApplication.jsonList together with this
		// screen.
		sp.release();
		FunApplication.jsonList.clear();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				changTabReceiver);
	}

	public int getCurrentItem() {
		return this.pager.getCurrentItem();
	}

	public void setCurrentItem(int i) {
		this.pager.setCurrentItem(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: with backPressTime 0, a press at t=10000 shows the hint and stores 10000. A
			// press at 11500 (1500 ms later) exits, while one at 12500 shows the hint again.
			// Returning true keeps default back handling from finishing the activity.
			if ((System.currentTimeMillis() - backPressTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				backPressTime = System.currentTimeMillis();
			} else {
				CommonUtils.exitApp(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
