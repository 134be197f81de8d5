/*
 * Base for the app's async-http response handlers: it turns the raw success body into a String for
 * the abstract onSuccess(String) and reports failures to Umeng. Callers set httpUrl and httpParams
 * on the handler so reports can name the request; if these are never set, the report shows null. A
 * failure report needs the Context from the second constructor, a connected network and a status
 * other than 400.
 */
package cn.briveto.fun.http;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import cn.briveto.fun.base.netstate.FunNetWorkUtil;
import cn.briveto.fun.util.UmengUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 功能描述：<br>
 * ResponseHandler，带异常上传的功能
 *
 */
public abstract class BaseAsyncHttpResponseHandler extends
        AsyncHttpResponseHandler {
    protected final String TAG = this.getClass().getSimpleName();
    private String httpUrl;
    private String httpParams;
    private Context activity;

    /**
     * Leaves the context null, which makes onFailure skip all reporting.
     */
    public BaseAsyncHttpResponseHandler() {
        super();
    }

    public BaseAsyncHttpResponseHandler(Context activity) {
        super();
        this.activity = activity;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getHttpParams() {
        return httpParams;
    }

    public void setHttpParams(String httpParams) {
        this.httpParams = httpParams;
    }

    @Override
    public void onFailure(int statusCode, Header[] responseheaders, byte[] rst, Throwable error) {
        String rs = "";
        if (rst != null) {
            // Decoded with the platform default charset; a null body leaves rs as an empty string.
            rs = new String(rst);
        }
        if (this.activity != null) {
            handleFailureException(statusCode, rs, error);

        }
    }


    private void handleFailureException(int statusCode, String rs, Throwable error) {
        // 400不上报
        if (statusCode == 400) {

        } else {
            reportErrorToUmeng(error);
        }
    }


    private void reportErrorToUmeng(Throwable throwable) {
        if (FunNetWorkUtil.isNetworkConnected(activity)) {
            //获取http请求url和请求参数，记录错误到友盟后台
            String url = getHttpUrl();
            String errorString = Log.getStackTraceString(throwable);
            StringBuilder sb = new StringBuilder();
            sb.append("request url:" + url + "\n");
            if (URLUtil.isHttpUrl(url)) {
                String params = getHttpParams();
                sb.append("request params:" + params + "\n");
            }
            sb.append(errorString);
            UmengUtil.reportError(activity, sb.toString());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] rst) {
        // A null or zero-length body reaches onSuccess(String) as null, not as an empty string, so
        // subclasses must allow for null.
        if (rst != null && rst.length > 0) {
            onSuccess(new String(rst));
        } else {
            onSuccess(null);
        }
    }

    public abstract void onSuccess(String result);
}
