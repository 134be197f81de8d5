/*
 * Reads query parameters out of an android.net.Uri, either as a set of parameter names or as a
 * list of name-value pairs.
 */
package cn.briveto.fun.common;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * URI工具类
 * 
 */
public class UriUtils {
	private static final String LTAG = UriUtils.class.getSimpleName();

	/**
	 * Private, so the class cannot be instantiated from outside and is used only through its
	 * static methods.
	 */
	private UriUtils() {

	}

	// 得到参数名set
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Set<String> getQueryParameterNames(Uri uri) {
		// Uri.getQueryParameterNames exists from Honeycomb on, so older releases fall back to the
		// parser below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return uri.getQueryParameterNames();
		} else {
			return getQueryParameterNames_10(uri);
		}
	}

	/**
	 * Splits the raw query on '&' and takes each piece up to its first '='. For "a&b=2" the '='
	 * search from 0 finds index 3, past the end (1) of the first piece, so the names are "a" then
	 * "b". LinkedHashSet keeps first-seen order and drops repeated names.
	 */
	private static Set<String> getQueryParameterNames_10(Uri uri) {
		String query = uri.getEncodedQuery();
		// No query at all gives the shared empty set rather than null.
		if (query == null) {
			return Collections.emptySet();
		}
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			// 参数分隔符(&)处理
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;

			// 参数名值分隔符(=)处理
			int separator = query.indexOf('=', start);
			if (separator > end || separator == -1) {
				separator = end;
			}

			String name = query.substring(start, separator);
			names.add(Uri.decode(name));

			// 下一个参数名位置
			start = end + 1;
		} while (start < query.length());

		return Collections.unmodifiableSet(names);
	}

	/**
	 * 得到参数名值对集合形式的参数集 <li>若为null时说明URI出错了
	 */
	public static List<NameValuePair> getQuery(Uri uri) {
		List<NameValuePair> nvps = null;
		try {
			// Re-parses the string form with java.net.URI. On a syntax error the result stays
			// null, so callers must check for null before iterating.
			nvps = URLEncodedUtils.parse(new URI(uri.toString()), "utf8");
		} catch (URISyntaxException e) {
			Log.e(LTAG, "Invalid URI format: " + uri);
		}
		return nvps;
	}
}
