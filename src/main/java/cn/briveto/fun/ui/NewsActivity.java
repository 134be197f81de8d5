/*
 * Posts a current-events request for a fixed user id as soon as the activity is created and parses
 * only the reply's code.
 */
package cn.briveto.fun.ui;

import android.os.Bundle;

import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

public class NewsActivity extends BaseActivity {

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		 getCurrentEvents("a9b0cc11-e035-461e-9f67-1536c1d1c3a4");
	}
	/**
	 * Wraps user_uuid in a JSON object, builds params under the handler name
	 * UserEventsHandler.getCurrentEvents and posts them; the callback reads the integer code
	 * field.
	 */
	private void  getCurrentEvents(String user_uuid) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", user_uuid);
        RequestParams params = HttpUtil.buildParams("UserEventsHandler.getCurrentEvents",jsonobject);
        HttpUtil.post("http://api2.app.example:12300", params,this,new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
              
                JsonObject rootObject = new JsonParser().parse(response).getAsJsonObject();
                // A reply without a code field makes get return null, so getAsInt throws.
                int code = rootObject.get("code").getAsInt();
                if (code == HttpUrls.CODE_SUCCESS) {
               
              }
            }
        });
	}
	}
