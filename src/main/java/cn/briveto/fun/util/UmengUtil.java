/*
 * Sends error reports to Umeng analytics through MobclickAgent, either as a Throwable's stack
 * trace text or as a ready string.
 */
package cn.briveto.fun.util;

import android.content.Context;

import com.github.snowdream.android.util.Log;
import com.umeng.analytics.MobclickAgent;

public class UmengUtil {
	/**
	 * Logs the full stack trace locally before sending the same text.
	 */
	public static void reportError(Context context, Throwable e) {
		String stackTraceString = Log.getStackTraceString(e);
		Log.e(stackTraceString);
		MobclickAgent.reportError(context, stackTraceString);
	}
	
	/**
	 * Sends the text unchanged, without local logging.
	 */
	public static void reportError(Context context, String error) {
		MobclickAgent.reportError(context, error);
	}
}
