/*
 * Shows a paged list of followers for the user whose id arrives in the "fansuserid" extra; pull
 * down reloads it and pull up loads the next page. onCreateHandledException sets up the action
 * bar, then init builds the adapter and refresh listeners, then initData sets the title and sends
 * the first request. That order matters because initData uses both actionbar and the adapter.
 * Every request goes through getFansList, whose flag tells the response callback whether to stop
 * the refresh indicator, clear the list or hide the first progress view. Tapping a row opens that
 * follower's profile.
 */
package cn.briveto.fun.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;

public class FansActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.fans_listview)
    PullToRefreshListView pullToRefresh;//粉丝列表

    @InjectView(R.id.fans_or_att_null_textview)
    TextView fansOrAttNullTextView;//粉丝为空提示用户的TextView

    private ArrayList<JsonObject> adapterData;// 粉丝列表数据

    private EasyAdapter<JsonObject> adapter;
    private String userid;
    /**
     * The 1-based page number. Pull-up increments it before its request, and a successful
     * pull-down resets it to 1.
     */
    private int index = 1;
    protected static final int FLAG_PULL_DOWN_TO_REFRESH = 0;
    protected static final int FLAG_PULL_UP_TO_REFRESH = 1;
    protected static final int FLAG_INIT = 3;

    private String taguserid;

    private ActionBar actionbar;

    private ProgressDialog dialog;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        settingActionBar();
        setContentView(R.layout.activity_fans);
        userid = SharedPrefsUtils.getStringPreference(this, "userid");
        init();
        initData();
        // The progress view is shown after initData has already sent its request, and the
        // FLAG_INIT response hides it. With no network only a toast appears, although initData has
        // still attempted the request.
        if (isNetworkAvailable(this))
            showProgressView();
        else
            ToastUtil.show(this, getResources().getString(R.string.no_http_wifi));
    }

    private AdapterView.OnItemClickListener getPullToRefreshItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because the pull-to-refresh list counts its header as position 0,
                // so adapter items start at 1.
                JsonObject object = adapter.getItem(position - 1);
                JsonObject userInfo = JsonUtil.jsonElementToJsonObject(object.get("user_info"));
                // The follower id comes from the "e_user_uuid" field of the nested "user_info"
                // object and is passed on as "target_user_uuid".
                String userid = JsonUtil
                    .jsonElementToString(userInfo.get("e_user_uuid"));
                Params params = new Params();
                params.put("target_user_uuid", userid);
                ActivityUtility.switchTo(FansActivity.this, UserInfoActivity.class,
                    params);
            }
        };
    }

    private void initData() {
        Bundle mBundle = getIntent().getExtras(); // 接收bundle数据
        userid = SharedPrefsUtils.getStringPreference(this, "userid");
        // Without extras the title stays empty and no request is sent, so the list stays empty.
        if (mBundle != null) {
            taguserid = mBundle.getString("fansuserid");
            //判断被查看的用户粉丝列表是不是自己的
            if (userid.equals(taguserid)) {
                actionbar.setTitle(getResources().getString(R.string.fans_me));
            } else {
                actionbar.setTitle(getResources().getString(R.string.fans_he));
            }
            getFansList(taguserid, FLAG_INIT);
        }
    }

    private void init() {
        adapterData = new ArrayList<>();
        adapter = new EasyAdapter<>(this, FansOrAttListViewHolder.class,
            adapterData);
        ListView listView = pullToRefresh.getRefreshableView();
        listView.setAdapter(adapter);
        pullToRefresh
            .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (isNetworkAvailable(FansActivity.this)) {
                        getFansList(taguserid, FLAG_PULL_DOWN_TO_REFRESH);
                    } else {
                        ToastUtil.show(FansActivity.this, getResources()
                            .getString(R.string.no_http_wifi));
                        // The indicator is stopped here because no response will arrive to stop
                        // it.
                        pullToRefresh.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (isNetworkAvailable(FansActivity.this)) {
                        // Advanced before the call, so the request body asks for the following
                        // page.
                        index++;
                        getFansList(taguserid, FLAG_PULL_UP_TO_REFRESH);
                    } else {
                        ToastUtil.show(FansActivity.this, getResources()
                            .getString(R.string.no_http_wifi));
                        pullToRefresh.onRefreshComplete();
                    }
                }
            });
        listView.setOnItemClickListener(getPullToRefreshItemClickListener());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the loaded items when the screen is destroyed.
        adapterData.clear();
    }

    private void getFansList(String taguserid, final int flag) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", taguserid);
        // Only pull-up sends index; the first load and pull-down always ask for page 1.
        if (FLAG_PULL_UP_TO_REFRESH == flag) {
            jsonobject.addProperty("page", index);
        } else {
            jsonobject.addProperty("page", 1);
        }

        RequestParams params = HttpUtil.buildParams("ConcernHandler.getFans",
            jsonobject);
        HttpUtil.post("http://api.example:12300", params, this,
            new AsyncHttpResponseHandlerNoDialogWrapper(this) {

                @Override
                public void onSuccessHandledException(String content) {
                    // Refresh state is settled before parsing, so the indicator stops even when
                    // the code is not a success.
                    if (FLAG_PULL_UP_TO_REFRESH == flag) {
                        pullToRefresh.onRefreshComplete();
                    } else if (FLAG_PULL_DOWN_TO_REFRESH == flag) {
                        // A pull-down clears the old rows only when its reply arrives, so they
                        // stay visible during the reload and are then replaced by page 1.
                        adapterData.clear();
                        index = 1;
                        pullToRefresh.onRefreshComplete();
                    } else if (FLAG_INIT == flag) {
                        hideProgressView();
                    }
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObjectTemp = parser.parse(content)
                        .getAsJsonObject();
                    int code = jsonObjectTemp.get("code").getAsInt();
                    if (HttpUrls.CODE_SUCCESS == code) {
                        JsonArray array = jsonObjectTemp.get("data")
                            .getAsJsonArray();
                        Iterator<JsonElement> iterator = array.iterator();
                        while (iterator.hasNext()) {
                            JsonObject item = iterator.next().getAsJsonObject();
                            // Pages are appended in the order they arrive; nothing here removes
                            // duplicates if the same page comes back twice.
                            adapter.addItem(item);
                        }
                        // Only when a successful response leaves the adapter empty: the list is
                        // hidden and the empty message shown, and nothing here shows the list
                        // again.
                        if (adapter.getCount() <= 0) {
                            fansOrAttNullTextView.setVisibility(View.VISIBLE);
                            fansOrAttNullTextView.setText(getResources()
                                .getString(R.string.no_fans_person));
                            pullToRefresh.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    // Failure cleans up the same way for every flag, hiding the progress view and
                    // stopping the refresh indicator.
                    hideProgressView();
                    pullToRefresh.onRefreshComplete();
                }
            });
    }

    private void settingActionBar() {
        actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowCustomEnabled(true);
        // The title stays empty until initData picks one.
        actionbar.setTitle("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens UserInfoActivity without parameters and closes this screen.
            case R.id.perate_ib_pre:
                ActivityUtility.switchTo(FansActivity.this, UserInfoActivity.class);
                finish();
                break;

            default:
                break;
        }
    }
}
