/*
 * Shows a paged, pull-to-refresh list of accounts returned by the "ConcernHandler.getAttentions"
 * request for a target user id taken from the Intent extras. init() wires the adapter and the
 * refresh listeners, then initData() sets the title and sends the first request. getFansList posts
 * the request with a page number from the shared index field. Its callback uses the flag to decide
 * whether to clear the rows, reset index or hide the progress view before appending the returned
 * items. Tapping a row opens UserInfoActivity for that row's user uuid.
 */
package cn.briveto.fun.ui;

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

public class AttendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Load modes passed to getFansList: they choose which page is requested and what the response
     * callback resets before it appends rows.
     */
    protected static final int FLAG_INIT = 3;
    protected static final int FLAG_PULL_DOWN_TO_REFRESH = 0;
    protected static final int FLAG_PULL_UP_TO_REFRESH = 1;
    private ArrayList<JsonObject> adapterData;
    private ActionBar actionbar;
    private String userid;
    /**
     * Page number for pull-up loading: it starts at 1, rises by one before each pull-up request
     * and returns to 1 when a pull-down response arrives.
     */
    private int index = 1;
    private String taguserid;
    private EasyAdapter<JsonObject> adapter;
    @InjectView(R.id.fans_listview) PullToRefreshListView pullToRefresh;
    @InjectView(R.id.fans_or_att_null_textview) TextView fansOrAttNullTextView;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // The layout must be set first, because the injected pullToRefresh and
        // fansOrAttNullTextView views are only filled in after it and init() and initData() both
        // use them.
        setContentView(R.layout.activity_fans);
        settingActionBar();
        //目标用户关注的所有用户
        init();
        //加载Intent带来的数据
        initData();
        // initData() has already sent the request, so this only controls the progress view; the
        // FLAG_INIT response, or a failure, hides it again.
        if (isNetworkAvailable(this)) {
            showProgressView();
        } else {
            ToastUtil.show(this, getResources().getString(R.string.no_http_wifi));
        }
    }
 
/**
 * 
 * @return mylistener
 * @note A callback method invoked when an item in this AdapterView has been clicked.
 */
    private AdapterView.OnItemClickListener getPullToRefreshItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh ListView count its header row, so position -
                // 1 maps back to the adapter index: tapping the first account gives position 1 and
                // reads item 0.
                JsonElement jsonelement = adapter.getItem(position - 1).get("user_info");
                JsonObject userObj = JsonUtil.jsonElementToJsonObject(jsonelement);
                String userId = JsonUtil.jsonElementToString(userObj.get("e_user_uuid"));
                Params params = new Params();
                params.put("target_user_uuid", userId);
                ActivityUtility.switchTo(AttendActivity.this, UserInfoActivity.class,params);
            }
        };
    }
    
/**
 * 
 * @note 读取Intent中的目标用户ID，设置标题并加载列表
 */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The logged-in user's id is compared with the target id only to pick the title, att_me
        // for one's own list and att_he otherwise.
        userid = SharedPrefsUtils.getStringPreference(this, "userid");
        // Without extras, taguserid stays null and no title is set or request sent, so the list
        // stays empty.
        if (bundle != null) {
            taguserid = bundle.getString("attsuserid");
            if (userid.equals(taguserid)) {
                actionbar.setTitle(getResources().getString(R.string.att_me));
            } else {
                actionbar.setTitle(getResources().getString(R.string.att_he));
            }
            getFansList(taguserid, FLAG_INIT);
        }
    }
    
/**
 * @note
 *       给适配器设置adapter、，pulltofresh，初始化 数据。
 
 */
    private void init() {
        // adapterData is handed to the adapter; pull-down responses clear it directly before the
        // new items are added through the adapter.
        adapterData = new ArrayList<JsonObject>();
        adapter = new EasyAdapter<JsonObject>(
                this, FansOrAttListViewHolder.class, adapterData);
        ListView listview = pullToRefresh.getRefreshableView();
        listview.setDividerHeight(0);
        listview.setAdapter(adapter);
        // OnRefreshListener2 gives separate callbacks for pulling down (reload page 1) and pulling
        // up (load the next page).
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isNetworkAvailable(AttendActivity.this)) {
                    getFansList(taguserid, FLAG_PULL_DOWN_TO_REFRESH);
                } else {
                    ToastUtil.show(AttendActivity.this, 
                            getResources().getString(R.string.no_http_wifi));
                    // With no network no request callback will run, so the refresh indicator has
                    // to be stopped here.
                    pullToRefresh.onRefreshComplete();
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isNetworkAvailable(AttendActivity.this)) {
                    // index is raised before the request so a pull-up asks for the following page;
                    // after the first load of page 1, the first pull-up requests page 2.
                    index++;
                    getFansList(taguserid, FLAG_PULL_UP_TO_REFRESH);
                } else {
                    ToastUtil.show(AttendActivity.this, 
                            getResources().getString(R.string.no_http_wifi));
                    pullToRefresh.onRefreshComplete();
                }
            }
        });
        listview.setOnItemClickListener(getPullToRefreshItemClickListener());
    }
   
/**
 * 
 * @param tag   用户ID
 * @param flag  加载属性
 * @note
 *      请求HTTP数据
 */
    private void getFansList(String tag, final int flag) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", tag);
        // Only pull-up sends index; the initial load and pull-down always ask for page 1.
        if (flag == FLAG_PULL_UP_TO_REFRESH) {
            jsonobject.addProperty("page", Integer.valueOf(index));
        } else {
            jsonobject.addProperty("page", Integer.valueOf(1));
        }
        RequestParams params = HttpUtil.buildParams(
                "ConcernHandler.getAttentions", jsonobject);
        HttpUtil.post("http://api2.app.example:12300", params, this,
                new AsyncHttpResponseHandlerNoDialogWrapper(this) {
                    @Override
                    public void onSuccessHandledException(String response) {
                        // This flag-specific state is reset before the body is parsed, so the
                        // refresh indicator or progress view stops even when the code is not a
                        // success.
                        if (flag == FLAG_PULL_UP_TO_REFRESH) {
                            pullToRefresh.onRefreshComplete();
                        } else if (flag == FLAG_PULL_DOWN_TO_REFRESH) {
                            // Pull-down replaces the rows rather than appending, and resets index
                            // so the next pull-up requests page 2 again.
                            adapterData.clear();
                            index = 1;
                            pullToRefresh.onRefreshComplete();
                        } else if (flag == FLAG_INIT){
                            hideProgressView();
                        }
                        JsonObject object = new JsonParser().parse(response)
                                .getAsJsonObject();
                        // A code other than HttpUrls.CODE_SUCCESS leaves the list unchanged and
                        // shows nothing to the user.
                        int code = object.get("code").getAsInt();
                        if (HttpUrls.CODE_SUCCESS == code) {
                            JsonArray data = object.get("data").getAsJsonArray();
                            Iterator<JsonElement> iterator = data.iterator();
                            while (iterator.hasNext()) {
                                JsonObject item = iterator.next().getAsJsonObject();
                                adapter.addItem(item);
                            }
                            // The empty-state text replaces the list only when the rows are still
                            // empty after a successful response, for example when the first load
                            // returns an empty data array.
                            if (adapter.getCount() <= 0){
                                fansOrAttNullTextView.setVisibility(View.VISIBLE);
                                pullToRefresh.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Failure stops both the progress view and the refresh indicator whatever
                        // the flag was, leaving the existing rows in place.
                        super.onFailure(statusCode, headers, responseBody, error);
                        hideProgressView();
                        pullToRefresh.onRefreshComplete();
                    }
                });
    }

/**
 * @note
 *      初始化设置titlebar。
 */
    private void settingActionBar() {
        actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowCustomEnabled(true);
        // The title starts empty; initData() replaces it once the target id is known.
        actionbar.setTitle("");
    }
   
    /**
     * 
     * @note 返回按钮点击，跳转到用户信息页面
     */
    @Override
    public void onClick(View v) {
        // perate_ib_pre opens UserInfoActivity without parameters and closes this screen; other
        // ids are ignored.
        switch(v.getId()){
           case R.id.perate_ib_pre:
               ActivityUtility.switchTo(this, UserInfoActivity.class);
               finish()  ;
               break;
        }
        
    }
}
