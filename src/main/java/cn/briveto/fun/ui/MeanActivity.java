/*
 * Collects a nickname, sex, region and optional avatar for a new account, submits them to the
 * backend, then opens HomeActivity. The screen is entered either with a "cellregister" extra
 * holding Cellphone JSON, which sets type "3", or with a "registerCz" extra that prefills the
 * views from tripartitemap and sets type "1". The single click listener mclick checks the fields,
 * then routes by type to doLogin or registNew. On success it either fetches an upload token and
 * sends the bitmap through the Qiniu IO.put, or goes straight on; every successful registration
 * ends in goToNextActivity. Avatar images go from the camera or gallery to CropHeadActivity, and
 * this screen takes the result only from the MeanReceiver broadcast, which fills the shared bitmap
 * and headUrl fields.
 */
package cn.briveto.fun.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.R;
import cn.briveto.fun.adapter.ArrayWheelAdapter1;
import cn.briveto.fun.bean.Cellphone;
import cn.briveto.fun.bean.DialogCityItem;
import cn.briveto.fun.common.BitmapUtils;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.StringUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.db.DialogCityDB;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpGetData;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.account.CropHeadActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.JsonUtil;
import cn.briveto.fun.wheelview.OnWheelChangedListener;
import cn.briveto.fun.wheelview.WheelView;

import com.cocosw.bottomsheet.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.utils.InputStreamAt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 
 * @Description:第一注册界面 所需要的是 性别 地区 昵称 头像
 */
public class MeanActivity extends BaseActivity {
	@InjectView(R.id.circleImage_head_meansActivity)
	CircleImageView head_image;
	@InjectView(R.id.edit_nice)
	EditText edit_nice;
	@InjectView(R.id.edit_sex)
	TextView edit_sex;
	@InjectView(R.id.edti_area)
	TextView edti_area;
	@InjectView(R.id.mean_activity)
	RelativeLayout mean_activity;
	@InjectView(R.id.means_but)
	Button means_but;
	@InjectView(R.id.means_pic)
	Button means_pic;
	@InjectView(R.id.means_creamer)
	Button means_creamer;

	private List<DialogCityItem> countyInfo;
	/**
	 * Created fresh by each setarea call, so the wheel listeners always attach to the wheels of
	 * the dialog currently shown.
	 */
	private WheelView province;
	private WheelView city;
	/**
	 * Index i in pros and cities is the item at wheel position i; pros always has the "请选择"
	 * placeholder at index 0.
	 */
	private List<String> pros;
	private List<String> cities;
	private String sex;
	private String area;
	/**
	 * Current wheel selection, read by the region dialog's confirm button; both values persist
	 * between dialog openings.
	 */
	private String pro;
	private String ct;
	private String nice;
	private String tw;
	/**
	 * Static, so it outlives the activity within the process; false pre-checks the male button,
	 * and it flips on every checked change in the sex dialog.
	 */
	private static boolean isRegast;
	protected static final int MEDIA_TYPE_IMAGE = 1;
	protected static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Camera request code; it is also passed to DataManager.setpath to build the capture file
	 * path.
	 */
	protected static final int REQ_CREAME_IMAGE = 2014;
	protected static final int REQ_PICK_IMAGE = 1992;
	protected static final int IMAGE_CAPTURE = 3000;
	protected static final int IMAGE_SELECT = 3001;
	protected static final int IMAGE_CROP = 3002;
	/**
	 * CELLREGIN and LOGINQQANDSAIN equal the parsed values of type that setregint switches on.
	 */
	protected static final int CELLREGIN = 3;
	protected static final int LOGINQQANDSAIN = 1;

	/**
	 * file is the camera's output target; it is saved in onSaveInstanceState so that
	 * onActivityResult can still find it if the activity was recreated while the camera ran.
	 */
	private Uri mOutPutFileUri;
	private File file;
	/**
	 * The avatar that uploadPortrait streams; it is set either by the ImageLoader listener or by
	 * MeanReceiver.
	 */
	private Bitmap bitmap;
	/**
	 * A non-empty headUrl is what makes a successful submit go on to the avatar upload.
	 */
	private String headUrl;
	private Gson gson;
	/**
	 * If neither intent extra matches, type stays "09", which setregint parses to 9, so no request
	 * is sent.
	 */
	protected String type = "09";// 登陆的类型 初始值为 9 判断非手机 ，qq，微博登陆
	private Cellphone cellphone;
	private BroadcastReceiver receiver;
	private boolean stater;// 开关

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		// Forces the soft keyboard open when the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		settingActionBar();
		setContentView(R.layout.acyivity_means);
		// Registered before any other setup and paired with unregisterReceiver in onDestroy.
		receiver = new MeanReceiver();// 动态注册广播
		IntentFilter filter = new IntentFilter("cn.briveto.fun.meanrecevier");
		registerReceiver(receiver, filter);
		gson = new Gson();
		// Restores the camera target file when the activity is recreated, e.g. after the process
		// was killed while the camera app was in front.
		if (savedInstanceState != null) {
			file = (File) savedInstanceState.getSerializable("file");
		}
		Intent i = getIntent();
		String registerCz = i.getStringExtra("registerCz");
		String cell = i.getStringExtra("cellregister");
		// Phone path: type is first read from the Cellphone but then overwritten with "3", so this
		// path always ends in cellregin. The cellphone fields copy the views' current text.
		if (cell != null) {
			cellphone = gson.fromJson(cell, Cellphone.class);
			type = cellphone.getLogin_type();
			cellphone.setSex(edit_sex.getText().toString());
			cellphone.setLocation(edti_area.getText().toString());
			cellphone.setNick_name(edit_nice.getText().toString());
			type = "3";
		} else if (registerCz != null) {
			// QQ path: values come from tripartitemap, and the avatar is loaded by ImageLoader
			// whose listener keeps the decoded bitmap for a later upload.
			if (registerCz.equals("qq_register")) {
				type = "1";
				headUrl = (String) tripartitemap.get("qqkj_figureurl");
				nice = (String) tripartitemap.get("qqkj_nickname");
				sex = (String) tripartitemap.get("qqkj_gender");
				area = (String) tripartitemap.get("qqkj_location");
				ImageLoader.getInstance().displayImage(headUrl, head_image,
						imageLoadingListener());
				edti_area.setText(area);
				// Requires a gender string in the map; "1" shows 女 and any other value shows 男,
				// the inverse of the mapping used on submit.
				if (sex.equals("1")) {
					sex = "女";
				} else {
					sex = "男";
				}
				edit_sex.setText(sex);
				edit_nice.setText(nice);
			} else if (registerCz.equals("sina_register")) {
				type = "1";
				headUrl = (String) tripartitemap.get("weibo_profile_image_url");
				nice = (String) tripartitemap.get("weibo_screen_name");
				sex = (String) tripartitemap.get("weibo_gender");
				area = (String) tripartitemap.get("weibo_location");
				ImageLoader.getInstance().displayImage(headUrl, head_image,
						imageLoadingListener());
				edti_area.setText(area);
				if (sex.equals("1")) {
					sex = "女";
				} else {
					sex = "男";
				}
				edit_sex.setText(sex);
				edit_nice.setText(nice);
			}
		}

		// Every clickable view shares mclick, which switches on the view id.
		head_image.setOnClickListener(mclick);// 拍照上传头像
		edit_nice.setOnClickListener(mclick);// 输入昵称
		edti_area.setOnClickListener(mclick);// 选择地区
		edit_sex.setOnClickListener(mclick);// 选择性别
		means_but.setOnClickListener(mclick);// 提交
		means_pic.setOnClickListener(mclick);// 相册
		means_creamer.setOnClickListener(mclick);// 照相
	}

	/** 图片加载监视 */
	private ImageLoadingListener imageLoadingListener() {
		// Only onLoadingComplete acts. It stores the loaded image in bitmap so uploadPortrait can
		// send it; failure or cancel leaves bitmap unchanged.
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				bitmap = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};
	}

	/** 设置标题栏 */
	private void settingActionBar() {
		// Shows the up arrow and hides the title text.
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
	}

	private View.OnClickListener mclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.means_but: // 提交信息，注册登陆
				setToactivity();
				break;
			// The camera writes the full-size photo to file through EXTRA_OUTPUT; onActivityResult
			// then reads file.getPath() for the REQ_CREAME_IMAGE result.
			case R.id.circleImage_head_meansActivity: // 上传头像
				Intent creamehead = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				file = new File(DataManager.setpath(REQ_CREAME_IMAGE,
						getApplicationContext()).getAbsolutePath());
				mOutPutFileUri = Uri.fromFile(file);
				creamehead.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(creamehead, REQ_CREAME_IMAGE);
				break;
			case R.id.edit_nice: // 输入昵称
				// Only clears the hint; typing is left to the EditText.
				edit_nice.setHint(null);
				break;
			case R.id.edit_sex: // 选择性别
				final View view = LayoutInflater.from(MeanActivity.this)
						.inflate(R.layout.sex_layout, null);
				Button b = (Button) view.findViewById(R.id.cancl);
				final RadioButton r = (RadioButton) view
						.findViewById(R.id.radioMale);
				final RadioButton m = (RadioButton) view
						.findViewById(R.id.radioFemale);
				// Pre-checking happens before the checked-change listener is attached below, so it
				// does not flip isRegast.
				if (!isRegast) {
					r.setChecked(true);
					m.setChecked(false);
				} else {
					r.setChecked(false);
					m.setChecked(true);
				}

				RadioGroup group = (RadioGroup) view
						.findViewById(R.id.radioGroup);
				final AlertDialog dialog = new AlertDialog.Builder(
						MeanActivity.this).create();
				dialog.setView(view);
				dialog.show();
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
				// Any change toggles isRegast, copies the checked button's label into edit_sex and
				// closes the dialog. Example: first open shows male checked; tapping female sets
				// isRegast true, so the next open pre-checks female.
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup paramRadioGroup,
							int paramInt) {
						int radioButtonId = paramRadioGroup
								.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) view
								.findViewById(radioButtonId);
						isRegast=!isRegast;
						rb.setChecked(true);
						edit_sex.setText(rb.getText());
						dialog.dismiss();

					}
				});

				break;
			case R.id.edti_area: // 选择地区
				setarea();
				break;
			case R.id.means_creamer: // 照相上传图片
				// Same flow as tapping the head image: capture into file, then crop.
				Intent creame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				file = new File(DataManager.setpath(REQ_CREAME_IMAGE,
						getApplicationContext()).getAbsolutePath());
				mOutPutFileUri = Uri.fromFile(file);
				creame.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(creame, REQ_CREAME_IMAGE);
				break;
			case R.id.means_pic:// 相册
				// Picks from the external image store; the result arrives as REQ_PICK_IMAGE with a
				// content Uri.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQ_PICK_IMAGE);
				break;
			}
		}

		/**
		 * 设置地区
		 */
		public void setarea() {

			// The wheels must be assigned to the fields before initPickPro, which sets the
			// province adapter on them.
			View view = LayoutInflater.from(MeanActivity.this).inflate(
					R.layout.dialog_layout_meanactivity, null);
			province = (WheelView) view.findViewById(R.id.province);
			city = (WheelView) view.findViewById(R.id.city);
			initPickPro();
			Button but_ensure = (Button) view.findViewById(R.id.but_ensure);
			final AlertDialog dialog = new AlertDialog.Builder(
					MeanActivity.this).create();
			dialog.setView(view);
			dialog.show();

			// An empty ct becomes "", so the text is "province city" or "province ". An empty pro
			// clears the field and keeps the dialog open. Example: pro "A", ct "B" gives "A B".
			but_ensure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (StringUtils.isEmpty(ct)) {
						ct = "";
					}
					String content = pro + " " + ct;
					if (StringUtils.isEmpty(pro)) {
						edti_area.setText("");
					} else {
						edti_area.setText(content);
						dialog.dismiss();
					}

				}
			});
		}

		/** 确认提交事件监听 */
		private void setToactivity() {

			// Checks run in order: empty nickname, forbidden character, length over 20, empty sex,
			// empty region. Only when all pass is the progress view shown and the request sent.
			if ("".equals(edit_nice.getText().toString())) {
				ToastUtil.show(MeanActivity.this, "昵称不能为空！！");
				hideProgressView();
			} else {

				// The class matches single characters. Inside it, "%-*" is a range from % to *, so
				// & ' ( ) are rejected as well. Because find() is used, one such character
				// anywhere, as in "ab#c", fails the check.
				String eL = "[`@／：；（）¥「」＂、\\[\\]{}#%-*+=\\|~＜＞$€^•'@#$%^&*()+'\"【】]"; // 要判断的字符集
				Pattern p = Pattern.compile(eL);
				Matcher m = p.matcher(edit_nice.getText().toString());
				if (m.find()) {
					ToastUtil.show(MeanActivity.this, "昵称之中不能有特殊字符");
				} else if (edit_nice.getText().toString().length() > 20) {
					ToastUtil.show(MeanActivity.this, "昵称不能超过20字符");
				} else if ("".equals(edit_sex.getText().toString())) {
					ToastUtil.show(MeanActivity.this, "性别不能为空！！");
					hideProgressView();
				} else if ("".equals(edti_area.getText().toString())) {
					ToastUtil.show(MeanActivity.this, "地区不能为空！！");
					hideProgressView();
				} else {
					showProgressView("正在加载中，请稍后。。。");
					setregint();
				}
			}
		}

		/** 选择登陆类型进行提交 */
		private void setregint() {
			// "1" goes to loginQqAndSain and "3" to cellregin; any other parsed value matches no
			// case and sends nothing.
			switch (Integer.parseInt(type)) {
			case LOGINQQANDSAIN: // qq微博处理
				loginQqAndSain();
				break;
			case CELLREGIN: // 手机登陆
				cellregin();
				break;

			}
		}

		/** QQ微博登陆 */
		private void loginQqAndSain() {
			// Without a Cellphone the credentials are sent as empty strings.
			if (cellphone == null) {
				tripartitemap.put("cellphone", "");
				tripartitemap.put("pswd", "");
			} else {
				tripartitemap.put("cellphone", cellphone.getCellphonenum());
				tripartitemap.put("pswd", cellphone.getCellpass());
			}
			// login_type in the map must be an Integer because of the cast. 1 writes the weibo_
			// gender and location keys, 2 writes the qqkj_ keys, and 男 maps back to "0" with
			// anything else mapping to "1".
			int type = (Integer) tripartitemap.get("login_type");
			if (type == 1) {
				if ("男".equals(edit_sex.getText().toString())) {
					tripartitemap.put("weibo_gender", "0");
				} else {
					tripartitemap.put("weibo_gender", "1");
				}
				tripartitemap.put("weibo_location", edti_area.getText()
						.toString());
			} else if (type == 2) {
				if ("男".equals(edit_sex.getText().toString())) {
					tripartitemap.put("qqkj_gender", "0");
				} else {
					tripartitemap.put("qqkj_gender", "1");
				}
				tripartitemap.put("qqkj_location", edti_area.getText()
						.toString());
			}
			tripartitemap.put("nick_name", edit_nice.getText().toString());
			// The whole map, including the values edited on this screen, is serialized by Gson as
			// the doLogin payload.
			String data = gson.toJson(tripartitemap);
			RequestParams params = HttpUtil.getParams("UserBaseHandler.doLogin",
					data, null);
			HttpUtil.post("http://api.app-backend.example:12300",params,
					MeanActivity.this, new AsyncHttpResponseHandlerNoDialogWrapper(
							MeanActivity.this) {
						public void onSuccessHandledException(String response) {
							JsonObject jsonObject = new JsonParser().parse(
									response).getAsJsonObject();
							int code = JsonUtil.jsonElementToInteger(jsonObject
									.get("code"));
							// The nickname is added to the response object before it goes to
							// HttpGetData.getPersonalInfor.
							if (code == HttpUrls.CODE_SUCCESS) {
								JsonUtil.jsonElementToString(jsonObject.get("user_uuid"));
								jsonObject.addProperty("nick_name",
										edit_nice.getText().toString());
								HttpGetData
										.getPersonalInfor(MeanActivity.this, jsonObject);
								ToastUtil.show(MeanActivity.this,"注册成功，正在加载数据。。。");
								
								// The null-safe "".equals check lets this condition handle a null
								// headUrl. An exception thrown while starting the token request
								// still moves on to the home screen.
								if (!"".equals(headUrl) && headUrl != null) {// 判定上传头像是否存在
									try {
										getHeadUptoken();
									} catch (Exception e) {

										hideProgressView();
										goToNextActivity();
									}
								} else {
									hideProgressView();
									goToNextActivity();
								}
							} else {
								ToastUtil.show(MeanActivity.this, "登陆失败");
								hideProgressView();
							}
						}

						// Hides the progress view but stays on this screen, so the user can submit
						// again.
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							hideProgressView();
						}
					});

		}

		/** 手机登陆或注册 */
		private void cellregin() {
			// Requires cellphone, which only the "cellregister" branch of onCreate sets; sex uses
			// the same 男 to "0" mapping as the third-party path.
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("cellphone", cellphone.getCellphonenum());
			jsonObject.addProperty("pswd", cellphone.getCellpass().toString());
			jsonObject.addProperty("device_info",
					ActivityUtility.getHandSetInfo());
			jsonObject.addProperty("device_id",
					ActivityUtility.getDerviceIds(MeanActivity.this)); // 设备唯一标识码
			jsonObject.addProperty("version",
					ActivityUtility.getVersionName(MeanActivity.this)); // 版本号
			jsonObject.addProperty("nick_name", edit_nice.getText().toString());
			jsonObject.addProperty("login_type", "3");
			if ("男".equals(edit_sex.getText().toString())) {
				jsonObject.addProperty("sex", "0");
			} else {
				jsonObject.addProperty("sex", "1");
			}
			jsonObject.addProperty("location", edti_area.getText().toString());
			RequestParams params = HttpUtil.buildParams(
					"UserBaseHandler.registNew", jsonObject, null);
			HttpUtil.post("http://api.app-backend.example:12300",
							params, MeanActivity.this,
							new AsyncHttpResponseHandlerNoDialogWrapper(
									MeanActivity.this) {
								public void onSuccessHandledException(
										String response) {
									JsonObject jsonObject = new JsonParser()
											.parse(response).getAsJsonObject();
									int code = JsonUtil
											.jsonElementToInteger(jsonObject
													.get("code"));
									// Stores user_uuid under "userid". getHeadUptoken,
									// uploadPortrait and goToNextActivity read it back from there.
									if (code == HttpUrls.CODE_SUCCESS) {
										String userid = JsonUtil
												.jsonElementToString(jsonObject
														.get("user_uuid"));

										SharedPrefsUtils.setStringPreference(
												MeanActivity.this, "userid",
												userid);

										ToastUtil.show(MeanActivity.this,
												"注册成功，正在加载数据。。。");

										if (!"".equals(headUrl)
												&& headUrl != null) {// 判定上传头像是否存在
											try {
												getHeadUptoken();
											} catch (Exception e) {

												hideProgressView();
												goToNextActivity();
											}
										} else {
											hideProgressView();
											goToNextActivity();
										}
									} else {
										ToastUtil.show(MeanActivity.this, "登陆失败");
										hideProgressView();
									}
								}

								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									super.onFailure(statusCode, headers, responseBody, error);
									hideProgressView();
								}
							});
		}
	};

	@Override
	protected void onDestroy() { // 销毁动态注册广播
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);

	}

	/** 设置广播接收器以便设置头像 */
	class MeanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getExtras().getString("path");

			bitmap = getThumbnail(path);
			headUrl = path;

			head_image.setImageBitmap(bitmap);
		}

	}

	/** 获取 七牛上传toke 头像 作用 */
	private void getHeadUptoken() {
		// Sends the stored userid to QiniuHandler.getHeadUptoken. A qiniu_uptoken in a successful
		// reply starts the upload; any other code or a network failure skips the upload and goes
		// to the home screen.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("user_uuid",
				SharedPrefsUtils.getStringPreference(this, "userid"));
		RequestParams params = HttpUtil.buildParams("QiniuHandler.getHeadUptoken",
				jsonObject);
		HttpUtil.post("http://api.app-backend.example:12300",
				params, MeanActivity.this,
				new AsyncHttpResponseHandlerNoDialogWrapper(MeanActivity.this) {
					public void onSuccessHandledException(String response) {
						JsonObject jsonObject = new JsonParser().parse(
								response).getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(jsonObject
								.get("code"));
						if (code == HttpUrls.CODE_SUCCESS) {
							String qiniu_uptoken = JsonUtil
									.jsonElementToString(jsonObject
											.get("qiniu_uptoken"));
							uploadPortrait(qiniu_uptoken);

						} else {
							hideProgressView();
							goToNextActivity();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						hideProgressView();
						goToNextActivity();
					}

				});
	}

	/** 上传头像 */
	private void uploadPortrait(String qiniu_uptoken) {
		// The token is the only credential. UNDEFINED_KEY leaves the object key unset by the
		// client, and the custom x:userid parameter carries the user id with the upload.
		Authorizer auth = new Authorizer();
		auth.setUploadToken(qiniu_uptoken);
		String key = IO.UNDEFINED_KEY;
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		extra.params.put("x:userid",
				SharedPrefsUtils.getStringPreference(this, "userid"));
		// A missing or recycled bitmap skips the upload with a toast and continues. An IOException
		// while building the stream only prints the stack trace.
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				InputStream inputStream = BitmapUtils
						.convertToInputStream(bitmap);
				InputStreamAt input = InputStreamAt.fromInputStream(this,
						inputStream);
				IO.put(auth, key, input, extra, new CallBack() {

					@Override
					public void onProcess(long current, long total) {
					}

					@Override
					public void onSuccess(UploadCallRet ret) {

						ToastUtil.show(MeanActivity.this, "上传图像成功");
						hideProgressView();
						goToNextActivity();
					}

					@Override
					public void onFailure(CallRet ret) {
						hideProgressView();
						ToastUtil.show(MeanActivity.this, "设置图片失败,请重新上传");
						// Writes "userid" back with the value it already holds, then continues to
						// the home screen despite the failed upload.
						SharedPrefsUtils.setStringPreference(
								MeanActivity.this, "userid",
								SharedPrefsUtils.getStringPreference(
										MeanActivity.this, "userid"));
						goToNextActivity();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(MeanActivity.this, "图片上传失败");
			goToNextActivity();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void goToNextActivity() {
		// On HONEYCOMB and later, NEW_TASK with CLEAR_TASK empties the task so Back cannot return
		// to registration; older versions only get CLEAR_TOP. The push alias and the first-use
		// hint flags are set before switching, and finish closes this screen.
		Intent intent = new Intent(this, HomeActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		setAlias(SharedPrefsUtils.getStringPreference(
				MeanActivity.this, "userid"));
		setGreenhands();
		ActivityUtility.switchTo(this, intent);
		finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Wraps getOutputMediaFile, which returns null when storage is unavailable.
	 */
	public Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * 返回外部存储上自定义存储目录对应的File对象
	 * 
	 * @param type
	 */
	private File getExternalStorageMediaDirectory(int type) {
		// Returns null when external storage is not mounted or the directory cannot be created.
		// Images go to a dot-prefixed ".funImage" folder under Pictures and videos to ".funVideo"
		// under Movies.
		File mediaStorageDir = null;
		// 判断外部存储媒体（SDCard）是否可用
		String sDCardStatus = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(sDCardStatus)) {
			switch (type) {
			case MEDIA_TYPE_IMAGE:
				mediaStorageDir = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						".funImage");
				break;
			case MEDIA_TYPE_VIDEO:
				mediaStorageDir = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
						".funVideo");
				break;
			}
			// 若自定义存储目录还不存在，则先创建
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.e("BaseActivity", "创建目录失败");
					return null;
				}
			}
		}
		return mediaStorageDir;
	}

	/** 设置初次登陆引导提示 都为真 */
	private void setGreenhands() {
		// Sets the three first-use hint flags to true, so the home screens show their hints.
		SharedPrefsUtils.setBooleanPreference(MeanActivity.this,
				"my_greent_head_coment", true);
		SharedPrefsUtils.setBooleanPreference(MeanActivity.this,
				"my_greent_head_creame", true);
		SharedPrefsUtils.setBooleanPreference(MeanActivity.this,
				"my_greent_head_home", true);
	}

	/**
	 * 打开系统图库，选择一张图片
	 * 
	 * @param activity
	 * @param reqCode
	 */
	public void selectImage(Activity activity, int reqCode) {

		// Generic image picker started through ActivityUtility.switchTo with the caller's request
		// code.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		ActivityUtility.switchTo(activity, intent, reqCode);
	}

	/**
	 * 创建该app自定义的File对象
	 * 
	 * @param type
	 */
	@SuppressLint("SimpleDateFormat")
	private File getOutputMediaFile(int type) {
		// Names follow IMG_yyyyMMdd_HHmmss with .jpg for images and .mp4 for video; two calls
		// within the same second produce the same path.
		File mediaFile = null;
		File mediaStorageDir = getExternalStorageMediaDirectory(type);

		if (mediaStorageDir != null) {
			switch (type) {
			case MEDIA_TYPE_IMAGE:
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_" + timeStamp + ".jpg");
				break;
			case MEDIA_TYPE_VIDEO:

				timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());

				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_" + timeStamp + ".mp4");
				break;
			}
		}
		return mediaFile;
	}

	/** 获取图片回调 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. A gallery Uri is turned into a file path through
		// BitmapUtils.getRealPath, while a camera result reuses file, so both routes end in the
		// crop screen.
		super.onActivityResult(reqCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (reqCode == REQ_PICK_IMAGE) {
				Uri uri = data.getData();
				String realPathFromURI = BitmapUtils.getRealPath(this, uri);
				goToCropImageActivity(realPathFromURI);
			}
			if (reqCode == REQ_CREAME_IMAGE) {
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(MeanActivity.this, "检测sd不可用", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					goToCropImageActivity(file.getPath());

				}
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("file", file);
	}

	/** 裁剪头像界面 */
	private void goToCropImageActivity(String mUri) {
		// RESULT_OK is -1, and a negative request code delivers no result to onActivityResult, so
		// this screen learns of the avatar only through MeanReceiver.
		Intent cropIntent = new Intent(this, CropHeadActivity.class);
		cropIntent.putExtra("extraCropFlag", 2);
		cropIntent.putExtra("extraCropName", mUri);
		startActivityForResult(cropIntent, RESULT_OK);
	}

	/** 取出相对较小的图片，减小内存占用 */
	private Bitmap getThumbnail(String path) {
		// Reads the source size and computes a sample size that fits it inside 320×320 without
		// forcing powers of two. For example, 1280×960 gives max(4,3)=4, which decodes to about
		// 320×240. The image is then rotated by the angle BitmapUtils.getRotate returns. It writes
		// the bitmap field directly; on an exception it returns whatever that field held before.
		try {
			int[] sizes = BitmapUtils.getImageSize(path);
			int width = sizes[0];
			int height = sizes[1];
			ImageSize srcSize = new ImageSize(width, height);
			ImageSize targetSize = new ImageSize(320, 320);
			int in = ImageSizeUtils.computeImageSampleSize(srcSize, targetSize,
					ViewScaleType.FIT_INSIDE,
					false);
			int degree = BitmapUtils.getRotate(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = in;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (degree != 0) {
				Matrix matrix = new Matrix();
				// A 180-degree turn rotates about the origin, and other angles about a pivot;
				// createBitmap with the matrix then builds the rotated copy with filtering.
				if (degree == 180) {
					matrix.setRotate(degree);
				} else {
					matrix.setRotate(degree, (float) bitmap.getWidth() / 2,
							(float) bitmap.getWidth() / 2);
				}
				// 用旋转matrix创建新的bitmap
				bitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/** 一级标题监听 */
	private class ProListener implements OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Index 0 is the placeholder, so moving back to it keeps the previous pro and city
			// list.
			if (newValue != 0) {
				pro = pros.get(newValue);
				initPickCity(pro);
			}
		}
	}

	/** 下一级标题监听 */
	private class CityListener implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// ct follows the city wheel whenever it moves.
			ct = cities.get(newValue);

		}
	}

	/** 选择地区省 */
	private void initPickPro() {
		// The placeholder is inserted at 0, so real provinces start at wheel position 1 and map
		// straight to pros.get(newValue).
		pros = DialogCityDB.getAllProInfoStr(this);
		pros.add(0, "请选择");
		province.setAdapter(new ArrayWheelAdapter1(pros));
		province.addChangingListener(new ProListener());
	}

	/** 选择地区市 */
	public void initPickCity(String pro) {
		// Requires at least one city. The middle item is preselected and written to ct directly,
		// because setCurrentItem runs before the listener is added. Example: 5 cities select index
		// 2. Each province change adds another CityListener to the same wheel, and all of them
		// perform the same assignment.
		cities = DialogCityDB.getCityInfoStr(this, pro);
		city.setAdapter(new ArrayWheelAdapter1(cities));
		city.setCurrentItem(cities.size() / 2);
		ct = cities.get(cities.size() / 2);
		city.addChangingListener(new CityListener());
	}

	/*** 头像加载完成 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new UpdataImage();
		}
	};

	/**
	 * run requests an upload token, which starts the same token-then-upload chain as a successful
	 * registration.
	 */
	class UpdataImage implements Runnable {

		@Override
		public void run() {
			getHeadUptoken();

		}

	}

}
