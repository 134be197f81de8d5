/*
 * Adds a modal progress dialog around a request: onStart shows it, and onFinish or onFailure
 * cancels it before passing control to the base class. Successful bodies go to the subclass's
 * onSuccessHandledException. Any exception it throws is sent to MobclickAgent.reportError and is
 * not rethrown.
 */
package cn.briveto.fun.http;

import android.app.Activity;
import android.app.ProgressDialog;

import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * 功能描述：<br>
 * ResponseHandler ，==>带dialog,异常上传的，ResponseHandler
 *
 */
public abstract class AsyncHttpResponseHandlerWrapper extends
        BaseAsyncHttpResponseHandler {

    private ProgressDialog dialog;

    /**
     * Nothing in the class sets this to true, so the user cannot dismiss the dialog with the back
     * key.
     */
    private boolean isCancelable = false;

    private String message;

    private Activity activity;

    /**
     * @param activity 当前Activity
     */
    public AsyncHttpResponseHandlerWrapper(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * @param activity 当前Activity
     * @param message  Dialog显示的消息内容
     */
    public AsyncHttpResponseHandlerWrapper(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onStart() {
        // StringUtils.isEmpty is true for both null and "", so the one-argument constructor always
        // shows the default text.
        if (StringUtils.isEmpty(message)) {
            dialog = ProgressDialog.show(activity, "", "加载中...");
        } else {
            dialog = ProgressDialog.show(activity, "", message);
        }
        dialog.setCancelable(isCancelable);
        super.onStart();
    }

    @Override
    public void onSuccess(String result) {
        try {
            onSuccessHandledException(result);
        } catch (Exception e) {
            // Unlike the no-dialog wrapper, this reports the raw exception without a network check
            // and without the request URL.
            MobclickAgent.reportError(activity, e);
        }
    }

    /**
     * @param result 返回的字符串
     */
    public abstract void onSuccessHandledException(String result);

    @Override
    public void onFinish() {
        // cancel can throw IllegalArgumentException. It is printed and ignored so that
        // super.onFinish still runs.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] responseheaders, byte[] rst, Throwable error) {
        // Cancels the dialog with the same guard as onFinish, then lets the base class decide
        // whether to report the failure.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onFailure(statusCode, responseheaders, rst, error);
    }

}
