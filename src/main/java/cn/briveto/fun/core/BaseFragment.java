/*
 * Base for the app's fragments: it records the host activity, names the page for analytics, warns
 * when offline, and runs subclass setup inside a guard that reports exceptions instead of
 * crashing.
 */
package cn.briveto.fun.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import cn.briveto.fun.R;
import cn.briveto.fun.base.FunFragment;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.common.resource.ResourceReader;
import cn.briveto.fun.common.resource.ResourceUtil;
import cn.briveto.fun.util.UmengUtil;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends FunFragment {

	protected String TAG = getClass().getSimpleName();

	protected Activity activity;
	/**
	 * Stays null when the host is not a BaseActivity.
	 */
	protected BaseActivity mBaseActivity;

	private String pageTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		if (activity instanceof BaseActivity) {
			mBaseActivity = (BaseActivity) activity;
		}
		// The page name comes from a string resource whose name equals the class's simple name.
		// When no such resource exists (id 0), the class name itself is used.
		String fragmentName = getClass().getSimpleName();
		int resourceId = ResourceUtil.getStringId(activity, fragmentName);
		if (resourceId == 0) {
			pageTag = fragmentName;
		} else {
			pageTag = ResourceReader.readString(activity, resourceId);
		}
		if (!isNetworkAvailable(mBaseActivity)) {
			ToastUtil.show(mBaseActivity, "网络没有连接");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Subclass setup runs before super.onActivityCreated. An exception is reported and
		// toasted, and super still runs.
		try {
			onActivityCreatedHandledException(savedInstanceState);
		} catch (Exception e) {
			ToastUtil.show(activity, R.string.error_normal);
			UmengUtil.reportError(activity, e);
		}
		super.onActivityCreated(savedInstanceState);
	}

	protected abstract void onActivityCreatedHandledException(Bundle savedInstanceState);

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume opened under the same pageTag.
		MobclickAgent.onPageEnd(pageTag);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageTag);
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();

	}
}
