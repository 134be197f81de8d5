/*
 * Sends HTTP requests through two shared loopj clients, one asynchronous and one synchronous, and
 * builds DES-encrypted request parameters. Every get or post first runs configAsyncHttpClient,
 * which records the URL and parameters on the response handler and resets timeouts and retries on
 * the shared client. HTTPS URLs also get a custom SSL socket factory. Exceptions are printed and
 * swallowed, so post may return a null RequestHandle.
 */
package cn.briveto.fun.http;

import android.content.Context;
import android.webkit.URLUtil;

import cn.briveto.fun.base.http.CustomSSLSocketFactory;
import cn.briveto.fun.util.DESUtil;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpUtil {



	/**
	 * In milliseconds: 5 s to connect and 20 s for the whole request, reapplied on every call.
	 */
	private static int CONNECT_TIME_OUT = 5*1000;
	private static int TIME_OUT = 20*1000;


	/**
	 * Headers are passed as null, so only the client's defaults are sent.
	 */
	public static void get(String url, RequestParams params, Context context, BaseAsyncHttpResponseHandler responseHandler) {
		try {
			configAsyncHttpClient(asyncHttpClient, url, params, context, responseHandler);
			asyncHttpClient.get(context, url, null, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when setup or sending throws, so callers must expect a null handle.
	 */
	public static RequestHandle post(String url, RequestParams params, Context context, BaseAsyncHttpResponseHandler responseHandler) {
		RequestHandle requestHandle = null;
		try {
			configAsyncHttpClient(asyncHttpClient, url, params, context, responseHandler);
			// A null content type lets RequestParams choose the body encoding.
			requestHandle = asyncHttpClient.post(context, url, null, params, null, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestHandle;
	}

	/**
	 * Uses the synchronous client, so the handler's callbacks run before this method returns.
	 */
	public static void syncGet(String url, RequestParams params, Context context, BaseAsyncHttpResponseHandler responseHandler) {
		try {
			configAsyncHttpClient(syncHttpClient, url, params, context, responseHandler);
			syncHttpClient.get(context, url, null, params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static RequestHandle syncPost(String url, RequestParams params, Context context, BaseAsyncHttpResponseHandler responseHandler) {
		RequestHandle requestHandle = null;
		try {
			configAsyncHttpClient(syncHttpClient, url, params, context, responseHandler);
			requestHandle = syncHttpClient.post(context, url, null, params, null, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestHandle;
	}


	/**
	 * Mutates the shared client passed in, so every setting here affects all later requests on
	 * that client.
	 */
	public static void configAsyncHttpClient(AsyncHttpClient client, String url, RequestParams params, Context context, BaseAsyncHttpResponseHandler responseHandler) {
		try {

			// Only URLs with the https scheme install the socket factory; plain http skips it.
			if(URLUtil.isHttpsUrl(url)) {
				setSSLSocketFactory(responseHandler);

			}
			responseHandler.setHttpUrl(url);
			// Null params throw here; the catch prints the error and the timeout settings below
			// are skipped for this call.
			responseHandler.setHttpParams(params.toString());
			client.setConnectTimeout(CONNECT_TIME_OUT); // 设置连接超时
			client.setTimeout(TIME_OUT); // 设置请求超时
			// With 3 retries at 20 s each, a failing request can take well over a minute before
			// onFailure runs.
			client.setMaxRetriesAndTimeout(3,TIME_OUT); // 设置请求超时后的重试次数和超时时间
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * asynchttpclient 为https 请求设置SSLSocketFactory
	 *
	 * @param responseHandler
	 * @throws KeyStoreException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 */
	private static void setSSLSocketFactory(BaseAsyncHttpResponseHandler responseHandler) throws KeyStoreException, IOException,
			NoSuchAlgorithmException, CertificateException, KeyManagementException, UnrecoverableKeyException {

		// An empty key store of the platform's default type is created and loaded with no stream
		// or password.
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);

		// The factory from CustomSSLSocketFactory is built on that empty store, and the
		// browser-compatible hostname check is applied.
		SSLSocketFactory sf = new CustomSSLSocketFactory(trustStore);
		// 校验主机名
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		asyncHttpClient.setSSLSocketFactory(sf);
	}

	/**
	 * Cancels requests tied to this context on both clients and interrupts ones already running.
	 */
	public static void cancelAllRequest(Context context) {
		cancelAllRequest(context, true);
	}

	public static void cancelAllRequest(Context context, boolean mayInterruptIfRunning) {
		asyncHttpClient.cancelRequests(context, mayInterruptIfRunning);
		syncHttpClient.cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * Static singletons shared by all callers; configuration and cancellation act on these same
	 * instances.
	 */
	public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	public static SyncHttpClient syncHttpClient = new SyncHttpClient();

	/**
	 * Same as buildParams but takes data as a ready string; sid and data are DES-encrypted, t is
	 * sent as is, and a null argument omits its key.
	 */
	public static RequestParams getParams(String sid, String data, String t) {
		RequestParams params = new RequestParams();
		try {
			if(sid!=null)
				params.put("sid", DESUtil.DESencrypt(sid));
			if(data!=null)
				params.put("data", DESUtil.DESencrypt(data));
			if(t!=null)
				params.put("t", t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static RequestParams buildParams(String sid, JsonObject data) {
		return buildParams(sid, data, null);
	}

	public static RequestParams buildParams(String sid, JsonObject data, String t) {
		RequestParams params = new RequestParams();
		// Any encryption failure is silently ignored, returning only the keys added before the
		// failure.
		try {
			if(sid!=null)
				params.put("sid", DESUtil.DESencrypt(sid));
			if(data!=null)
				params.put("data", DESUtil.DESencrypt(data.toString()));
			if(t!=null)
				params.put("t", t);
		} catch (Exception e) {
		}
		return params;
	}

}
