/*
 * Shows a single picture post and its comments as a one-item list backed by an EasyAdapter. The
 * post arrives as JSON in the "item" extra and gets "isShield" set when its author is not in
 * FunApplication.jsonList. refreshDetail fetches the post again and replaces the list content when
 * the screen is opened from a push or when a local "DETAIL_SEND_COMMENT_BROADCAST" reports a new
 * comment. DeletePicEvents with source "detai" trigger a server delete that closes the screen on
 * success. The receiver and the EventBus subscription are both removed in onDestroy.
 */
package cn.briveto.fun.ui.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.adapter.holder.HomeListViewHolder;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.eventbus.DeletePicEvent;
import cn.briveto.fun.eventbus.PublicPicEvent;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;



public class DetailedActivity extends BaseActivity {

    @InjectView(R.id.detailed_listview)
    ListView detailedListView;

    /**
     * Parsed post from the launching intent; the same object becomes the list's first item.
     */
    private JsonObject jsonObject;
    EasyAdapter<JsonObject> adapter;
    /**
     * Holds at most one post. refreshDetail clears it before adding the fresh item, and the
     * adapter reads this list directly, so changes need notifyDataSetChanged.
     */
    ArrayList<JsonObject> list = new ArrayList<>();

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {

        // Configures the action bar to show the up arrow and a custom view and to hide the title.
        settingactionbar();
        setContentView(R.layout.activity_detailed);
        // Registered here so a comment sent while the screen is open triggers a refresh;
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(sendCommentReceiver,
                new IntentFilter("DETAIL_SEND_COMMENT_BROADCAST"));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String item = bundle.getString("item");
            if (!StringUtils.isEmpty(item)) {
                jsonObject = new JsonParser().parse(item).getAsJsonObject();
                final String userId = JsonUtil.jsonElementToString(jsonObject.get("user_uuid"));
                ArrayList<String> jsonList = FunApplication.jsonList;
                // Posts whose author is not in the shared jsonList are flagged with "isShield" =
                // true, a value the row holder can read.
                if (!jsonList.contains(userId)) {
                    jsonObject.addProperty("isShield", true);
                }
                list.add(jsonObject);
            }
            // The adapter and EventBus subscription are set up whenever extras exist, even if
            // "item" was empty, which leaves an empty list for refreshDetail to fill.
            adapter = new EasyAdapter<>(DetailedActivity.this, HomeListViewHolder.class, list);
            detailedListView.setAdapter(adapter);
            EventBus.getDefault().register(this);

            // A push supplies only the picture id, so the full post is loaded from the server with
            // an empty comment selection.
            boolean isFromPush = getIntent().getBooleanExtra("fromPush", false);
            if (isFromPush) {
                String UserId = SharedPrefsUtils.getStringPreference(this, "userid");
                String picUuid = getIntent().getStringExtra("picId");

                refreshDetail(picUuid, UserId,"");
            }

        }
    }

    private void settingactionbar() {
        ActionBar actionbar = getSupportActionBar();

        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Refreshes with the comment id from the broadcast, so the rebuilt item records it under
     * "selection".
     */
    private BroadcastReceiver sendCommentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("sendCommentReceiver", "receiver do");
            String pic_uuid = intent.getStringExtra("pic_uuid");
            String comment_uuid = intent.getStringExtra("comment_uuid");
            String user_uuid = SharedPrefsUtils.getStringPreference(DetailedActivity.this, "userid");

            refreshDetail(pic_uuid, user_uuid,comment_uuid);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendCommentReceiver);
    }

    public void onEventMainThread(DeletePicEvent event) {
        String delPicUuid = event.getPicUuid();
        String userId = event.getUserId();
        int position = event.getPos();
        String source = event.getSource();

        // Only events tagged with source "detai" are handled, so deletes requested elsewhere do
        // not close this screen.
        if ("detai".equals(source)) {
            deletePic(delPicUuid, userId, position);
        }
    }

    public void onEventMainThread(PublicPicEvent event) {

    }

    /**
     * Shows a blocking progress dialog, sends "PicHandler.deletePic", and dismisses the dialog on
     * every outcome. Only a success code closes the activity; a non-success code or a transport
     * failure just shows a toast.
     */
    private void deletePic(String picUuid, String userId, int pos) {
        String refreshing = getResources().getString(R.string.user_picdelete_loading);
        final ProgressDialog dialog = ProgressDialog.show(this, "", refreshing, true);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_uuid", userId);
        jsonObject.addProperty("pic_uuid", picUuid);

        RequestParams params = HttpUtil.buildParams("PicHandler.deletePic", jsonObject);

        HttpUtil.post("http://api2.service.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                if (code != HttpUrls.CODE_SUCCESS) {
                    dialog.dismiss();
                    Toast.makeText(DetailedActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DetailedActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                super.onFailure(statusCode, headers, responseBody, error);
                dialog.dismiss();
                Toast.makeText(DetailedActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-fetches the post and its comments through "DateLineHandler.getEventPicCommentsNormal" and
     * rebuilds the single list item from them, storing comment_uuid as the item's "selection". The
     * progress dialog is dismissed whether the call succeeds or fails.
     */
    public void refreshDetail(String picUuid, String userId,final String comment_uuid) {

        String refreshing = getResources().getString(R.string.is_loadding);
        final ProgressDialog dialog = ProgressDialog.show(this, "", refreshing, true);

        JsonObject jo = new JsonObject();
        jo.addProperty("user_uuid", userId);
        jo.addProperty("pic_uuid", picUuid);

        RequestParams params = HttpUtil.buildParams("DateLineHandler.getEventPicCommentsNormal", jo);

        HttpUtil.post("http://api2.service.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                dialog.dismiss();
                JsonObject jo = new JsonParser().parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(jo.get("code"));
                JsonObject data = JsonUtil.jsonElementToJsonObject(jo.get("data"));
                // Code -99999 is reported as the picture being deleted or the detail fetch
                // failing, and the list is left unchanged.
                if (code == -99999) {
                    ToastUtil.show(DetailedActivity.this, "该图片已被删除或者获取详情失败，请稍后再试");
                } else if (code == HttpUrls.CODE_SUCCESS) {

                    JsonObject picdatas = JsonUtil.jsonElementToJsonObject(data.get("pic_datas"));

                    String pic_uuid = JsonUtil.jsonElementToString(picdatas.get("pic_uuid"));
                    // An empty pic_uuid leaves the current item in place.
                    if (!TextUtils.isEmpty(pic_uuid)) {

                        // Copies the listed fields from pic_datas one by one and attaches the
                        // comments array from data under "comments".
                        JsonObject item = new JsonObject();
                        item.add("commentsCount", picdatas.get("commentsCount"));
                        item.add("date_time", picdatas.get("date_time"));
                        item.add("favorite", picdatas.get("favorite"));
                        item.add("head_img", picdatas.get("head_img"));
                        item.add("isFavorite", picdatas.get("isFavorite"));
                        item.add("nick_name", picdatas.get("nick_name"));
                        item.add("pic_action", picdatas.get("pic_action"));
                        item.add("pic_type", picdatas.get("pic_type"));
                        item.add("qiniu_key", picdatas.get("qiniu_key"));
                        item.add("user_uuid", picdatas.get("user_uuid"));

                        item.add("comments", data.get("comments_data"));
                        item.add("pic_uuid", picdatas.get("pic_uuid"));
                        item.addProperty("selection",comment_uuid);
                        // The old item is dropped first, so the list never holds more than the one
                        // refreshed post.
                        list.clear();
                        list.add(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dialog.dismiss();
                Toast.makeText(DetailedActivity.this, "网路不好，获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
