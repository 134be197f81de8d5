/*
 * Wraps success handling for requests that show no progress dialog. onSuccess hands the body to
 * the subclass's onSuccessHandledException; if that throws, it reports the stack trace to Umeng
 * instead of letting the exception propagate. Failure handling, and the request URL and params
 * used in the report, come from BaseAsyncHttpResponseHandler.
 */
package cn.briveto.fun.http;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import cn.briveto.fun.base.netstate.FunNetWorkUtil;
import cn.briveto.fun.util.UmengUtil;

/**
 * 功能描述：<br>
 * ResponseHandler，带异常上传并忽略异常处理的功能。
 * 成功返回 成功处理中的异常会上报友盟
 *
 */
public abstract class AsyncHttpResponseHandlerNoDialogWrapper extends
        BaseAsyncHttpResponseHandler {

    /**
     * Kept here because the base class's context field is private. reportErrorToUmeng needs it for
     * the network check and for the report.
     */
    private Context activity;

    /**
     * @param activity  当前Activity
     */
    public AsyncHttpResponseHandlerNoDialogWrapper(Context activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        try {
            onSuccessHandledException(result);
        } catch (Exception e) {
            reportErrorToUmeng(e);
        }
    }

    /**
     * 若成功消息中有异常则会被捕获，但是开发者忽略不做处理
     * 异常信息会被上报友盟
     *
     * @param result 返回的字符串
     */
    public abstract void onSuccessHandledException(String result);

    private void reportErrorToUmeng(Throwable throwable) {
        // Nothing is reported while offline, and the exception is dropped.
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


}
