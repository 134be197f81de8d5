/*
 * Loads the logged-in user's block list with a single "UserBaseHandler.getBlackList" request and
 * shows it in a plain ListView using the same row holder as the follow lists. onCreate sets up the
 * action bar, layout and adapter, then sends the request. The response appends every returned
 * item, or shows the empty-state text when none come back. Tapping a row opens UserInfoActivity
 * for that row's user_info.e_user_uuid. There is no paging or refresh: the list loads once each
 * time the activity is created.
 */
package cn.briveto.fun.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.adapter.holder.FansOrAttListViewHolder;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;

public class BlackListActivity extends BaseActivity{
	private ActionBar actionbar;
	@InjectView(R.id.black_listviwe) ListView perListView;
	@InjectView(R.id.black_null_textview) TextView blackNullTextView;
	private EasyAdapter<JsonObject> adapter;
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		settingActionBar();
		// perListView and blackNullTextView are injected only after the layout is set, so the
		// adapter setup has to follow this call.
		setContentView(R.layout.activity_blacklist);
		Class<FansOrAttListViewHolder> viewHolder = FansOrAttListViewHolder.class;
		ArrayList<JsonObject> list = new ArrayList<JsonObject>();
		adapter = new EasyAdapter<JsonObject>(BlackListActivity.this, viewHolder,
				list);
		perListView.setAdapter(adapter);
		perListView.setDividerHeight(0);
		// The request is sent before the progress view is shown; both response paths hide it
		// again.
		getblacklist();
		perListView.setOnItemClickListener(getListViewItemClickListener());
		if (isNetworkAvailable(BlackListActivity.this)) {
            showProgressView();
        } else {
            ToastUtil.show(this, getResources().getString(R.string.no_http_wifi));
        }
	}
	
	private void getblacklist() {
		JsonObject jsonobject= new JsonObject();
		// The list is always fetched for the logged-in user, whose id is read from the "userid"
		// preference.
		jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(this, "userid"));
		RequestParams params = HttpUtil.buildParams("UserBaseHandler.getBlackList", jsonobject);
		HttpUtil.post("http://api2.app.example:12300", params,this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String result) {
				JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
					int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                    JsonArray data = JsonUtil.jsonElementToArray(jsonObject.get("data"));
                    // Both branches hide the progress view; a non-success code is only logged
                    // under the tag "getBlackList" and the list stays as it was.
                    switch (code) {
                        case HttpUrls.CODE_SUCCESS:
                        	hideProgressView();
                            Iterator<JsonElement> it = data.iterator();
                            while (it.hasNext()){
                                JsonObject item = it.next().getAsJsonObject();
                                adapter.addItem(item);
                            }
                            // When a successful response brings no items, the empty-state text is
                            // shown and the list is hidden.
                            if (adapter.getCount() <=0){
                            	blackNullTextView.setVisibility(View.VISIBLE);
                            	perListView.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            hideProgressView();
                            Log.d("getBlackList", code + "");
                            break;
                    }
            }
           
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // On failure only the progress view is hidden, so neither rows nor the empty-state
                // text appear.
                hideProgressView();
            }
        });
	}
	
    /**
     * 
     * @return new OnItemClickListener()
     */
    private AdapterView.OnItemClickListener getListViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A plain ListView has no header row, so position indexes the adapter directly,
                // unlike the position - 1 used with the pull-to-refresh list.
                JsonElement jsonelement = adapter.getItem(position).get("user_info");
                JsonObject userObj = JsonUtil.jsonElementToJsonObject(jsonelement);
                String userId = JsonUtil.jsonElementToString(userObj.get("e_user_uuid"));
                Params params = new Params();
                params.put("target_user_uuid", userId);
                ActivityUtility.switchTo(BlackListActivity.this, UserInfoActivity.class, params);
            }
        };
    }
	
	
	private void settingActionBar() {
		actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setTitle("黑名单");
	}

}
