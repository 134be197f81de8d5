/*
 * Base for the app's screens: it locks portrait and wraps each content view in a shared frame that
 * also holds a lazily inflated progress overlay. It runs the subclass's setup inside
 * onCreateHandledException, so failures are reported and shown as a toast. Across the process it
 * keeps the signed-in user's profile text in the static personInfo, fetched once when a stored
 * userid exists and cleared on logout. It also forwards resume and pause to the push and analytics
 * SDKs, cancels this screen's HTTP requests on destroy, reads intent extras leniently, and
 * registers a push alias with a one-minute retry.
 */
package cn.briveto.fun.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.base.FunActivity;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.account.GuideActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.GetpersonpicReflash;
import cn.briveto.fun.util.UmengUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * ###############Activity基类#################
 * 
 */
public abstract class BaseActivity extends FunActivity {
	/**
	 * Message codes for mHandler; only MSG_SET_ALIAS has a case in its switch.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	protected static final String TAG = BaseActivity.class.getSimpleName();
	public FunApplication mFunApplication;
	/** 获取个人信息 */
	public static String personInfo;
	private View progressView;

	/** 填充的视图 */
	private View mContentView;
	/** 基础视图 */
	private FrameLayout baseView;
	/**
	 * Static, so one map is shared by every activity for the life of the process.
	 */
	public static HashMap<String, Object> tripartitemap = new HashMap<String, Object>();
	public static String jpushdata; // 推送数据
	/**
	 * Receives the profile result requested in onCreate and stores msg.obj as personInfo. It is
	 * built with the activity on the main thread, so it runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			personInfo = (String) msg.obj;
		};

	};

	/**
	 * Operations that can be performed on the Activity
	 *
	 */
	private enum Operation {
		START, STOP
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// Set before super.onCreate, ahead of any layout work.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(bundle);
		// Fetches the profile only when a userid is stored and personInfo is still null, so this
		// happens once per process until exitLogin resets it. The result arrives later through
		// handler, so personInfo may still be null while the first screen is built.
		if (!"".equals(SharedPrefsUtils.getStringPreference(BaseActivity.this, "userid"))) {
			if (personInfo == null) {
				GetpersonpicReflash.getPersonInfo(SharedPrefsUtils.getStringPreference(BaseActivity.this, "userid"),
						this, handler);
			}
		}
		// Only warns; the screen still opens without a network.
		if (!isNetworkAvailable(this)) {
			ToastUtil.show(this, getResources().getString(R.string.no_http_wifi));
		}
		mFunApplication = (FunApplication) getApplication();
		// baseView must exist before onCreateHandledException runs, because the subclass's
		// setContentView calls go through addContentViewToBaseView, which adds to it.
		baseView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.base_view, null);
		// Any exception from the subclass's setup is reported to analytics and shown as a generic
		// error toast. The activity is not finished, so it stays on screen with whatever was
		// built.
		try {
			onCreateHandledException(bundle);
		} catch (Exception e) {
			UmengUtil.reportError(this, e);
			ToastUtil.show(this, R.string.error_normal);
		}
	}

	/**
	 * Subclasses put their onCreate work here; it runs after baseView exists.
	 */
	protected abstract void onCreateHandledException(Bundle bundle);

	/**
	 * Both overloads install baseView, not the given view, as the window content, with the
	 * caller's view placed inside it.
	 */
	@Override
	public void setContentView(int view_id) {
		View contentView = addContentViewToBaseView(view_id);
		super.setContentView(contentView);
	}

	@Override
	public void setContentView(View view) {
		View contentView = addContentViewToBaseView(view);
		super.setContentView(contentView);
	}

	/**
	 * Empty hooks; subclasses override them to show or hide their own no-network UI.
	 */
	protected void hideNoNetView() {
	}

	protected void showNoNetView() {
	}

	public void showProgressView() {
		showProgressView(null);
	}

	/**
	 * A null or empty msg leaves the overlay's text as it was, so text from an earlier call stays.
	 */
	public void showProgressView(String msg) {
		final View view = getProgressView();
		if (StringUtils.isNotEmpty(msg)) {
			TextView txtView = (TextView) view.findViewById(R.id.msg_textview);
			txtView.setText(msg);
		}
		view.setVisibility(View.VISIBLE);

	}

	/**
	 * 进度条是否显示
	 * 
	 * @return true 显示
	 */
	public boolean isShowProgressView() {
		final View view = getProgressView();
		// isShown is true only when the overlay and all its ancestors are visible and attached to
		// a window, so it is false before setContentView.
		return view.isShown();
	}

	protected void showMsgView() {
		final View view = getProgressView();
		if (!view.isShown()) {
			// bringToFront moves the overlay above the content view, which sits at index 0 of
			// baseView.
			view.bringToFront();
			view.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A ViewStub can be inflated only once, so the inflated overlay is cached in progressView and
	 * every later call reuses it. The stub is looked up in baseView, so this needs onCreate to
	 * have run.
	 */
	private View getProgressView() {
		if (progressView == null) {
			ViewStub viewStub = (ViewStub) baseView.findViewById(R.id.progress_view);
			progressView = viewStub.inflate();
		}
		return progressView;
	}

	public void hideProgressView() {

		final View view = getProgressView();
		view.setVisibility(View.GONE);
	}

	protected void showContentView() {
		if (mContentView != null && !mContentView.isShown()) {
			mContentView.setVisibility(View.VISIBLE);
			mContentView.bringToFront();
		}
	}

	protected void hideContentView() {
		if (mContentView != null && mContentView.isShown()) {
			mContentView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels this activity's pending requests through HttpUtil before the super call.
		HttpUtil.cancelAllRequest(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		// The action-bar home/up button closes this screen; other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * The cast is unchecked: E is inferred from the caller's target type, e.g. TextView t =
	 * getView(id).
	 */
	public final <E extends View> E getView(int id) {
		try {
			return (E) findViewById(id);
		} catch (ClassCastException ex) {
			UmengUtil.reportError(this, ex);
			throw ex;
		}
	}

	public final <E extends View> E getView(View vie, int id) {
		try {
			return (E) vie.findViewById(id);
		} catch (ClassCastException ex) {
			UmengUtil.reportError(this, ex);
			throw ex;
		}
	}

	public View addContentViewToBaseView(View view) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Index 0 puts the content below every other child of the frame, including the progress
		// overlay once inflated, so the overlay draws on top. Each call adds another child, and
		// mContentView points to the newest.
		baseView.addView(view, 0, layoutParams);
		mContentView = view;
		return baseView;
	}

	/**
	 * 添加内容视图到基础视图
	 * 
	 * @param view_id
	 * @return
	 */
	public View addContentViewToBaseView(int view_id) {
		// Inflated with a null parent, so the layout root's own layout params are dropped and
		// replaced by the MATCH_PARENT params of the View overload.
		View view = LayoutInflater.from(this).inflate(view_id, null);
		return addContentViewToBaseView(view);
	}

	public FunApplication getFunApplication() {
		return mFunApplication;
	}

	@Override
	public void onResume() {
		// Session hooks for the push and analytics SDKs run before super.onResume, and onPause
		// mirrors them.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Tries the stored type first. If the extra has another type, its string form is used, so
	 * anything other than the text "true" gives false, e.g. a String "TRUE" or an Integer 1. A
	 * missing key makes get return null, which leaves defaultValue.
	 */
	public boolean getBooleanExtra(String name, boolean defaultValue) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			Boolean p = null;
			try {
				p = (Boolean) extras.get(name);
			} catch (ClassCastException ex) {
				String val = extras.get(name).toString();
				p = "true".equals(val) ? true : false;
			}
			defaultValue = (p == null ? defaultValue : p);
		}
		return defaultValue;
	}

	public int getIntegerExtra(String name, int defaultValue) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			Integer p = null;
			try {
				p = (Integer) extras.get(name);
			} catch (ClassCastException ex) {
				// A non-Integer extra is parsed from its string form: a String "42" gives 42,
				// while "4.2" or "abc" throws NumberFormatException to the caller. The long,
				// double and float readers below follow the same pattern.
				p = Integer.parseInt(extras.get(name).toString());
			}
			defaultValue = (p == null ? defaultValue : p);
		}
		return defaultValue;
	}

	public long getLongExtra(String name, long defaultValue) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			Long p = null;
			try {
				p = (Long) extras.get(name);
			} catch (ClassCastException ex) {
				p = Long.parseLong(extras.get(name).toString());
			}
			defaultValue = (p == null ? defaultValue : p);
		}
		return defaultValue;
	}

	public String getStringExtra(String name, String defaultValue) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// getString returns null both for a missing key and for a non-String value, so both
			// cases give defaultValue.
			String p = extras.getString(name);
			defaultValue = (p == null ? defaultValue : p);
		}
		return defaultValue;
	}

	public double getDoubleExtra(String name, double defaultValue) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			Double p = null;
			try {
				p = (Double) extras.get(name);
			} catch (ClassCastException ce) {
				p = Double.parseDouble(extras.get(name).toString());
			}
			defaultValue = (p == null ? defaultValue : p);
		}
		return defaultValue;
	}

	public float getFloatExtra(String name, float defaultValue) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			Float p = null;
			try {
				p = (Float) extras.get(name);
			} catch (ClassCastException ce) {
				p = Float.parseFloat(extras.get(name).toString());
			}
			defaultValue = (p == null ? defaultValue : p);
		}
		return defaultValue;
	}

	/**
	 * 设置极光推送别名
	 * 
	 * @param alias
	 *            别名
	 */
	public void setAlias(String alias) {
		// Empty or pattern-failing aliases are rejected with a toast, and nothing is sent.
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isValidTagAndAlias(alias)) {
			Toast.makeText(this, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// 调用JPush API设置Alias
		String aliasname = alias.replaceAll("-", "");
		// The JPush call is made from mHandler, so a retry can be re-posted the same way with a
		// delay.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, aliasname));
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Tags are passed as null and only the alias is set; the result comes back in
				// mAliasCallback.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:// 执行逻辑
				logs = "Set tag and alias success";
				Log.i(TAG, logs);

				break;
			// For 6002, which the log reports as a timeout, the same alias is re-posted after 1000
			// * 60 = 60000 ms if a network is connected. With no connection it is dropped and not
			// retried.
			case 6002:// 执行逻辑
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}// switch

		}// gotResult
	};

	/**
	 * Unlike isNetworkAvailable, which tests isAvailable, this requires an actual connection.
	 */
	private boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private boolean isValidTagAndAlias(String s) {
		// Accepts CJK ideographs U+4E00 to U+9FA5, digits, ASCII letters, underscore and hyphen.
		// The pattern also matches an empty string, but setAlias has already rejected that case.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	// 退出账号方法。
	public void exitLogin() {
		// 置空用户id
		SharedPrefsUtils.setStringPreference(this, "userid", null);
		// 清空页面数据
		FunApplication.jsonList.clear();
		// Clearing personInfo makes the next BaseActivity.onCreate with a stored userid fetch the
		// profile again.
		personInfo = null;
		Platform[] platforms = ShareSDK.getPlatformList();
		for (int i = 0; i < platforms.length; i++) {
			Platform platform = platforms[i];
			// Only platforms holding a valid authorization have their stored account removed.
			if (platform.isValid()) {
				platform.removeAccount();
			}
		}
		Intent intent = new Intent(this, GuideActivity.class);
		// From Honeycomb on, NEW_TASK with CLEAR_TASK starts GuideActivity in a fresh task with
		// the old back stack gone. Older releases only get CLEAR_TOP, which clears activities
		// above an existing GuideActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		ActivityUtility.switchTo(this, intent);
		finish();
	}

	/**
	 * Static, so code without an activity instance can use it; available here does not mean
	 * connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
