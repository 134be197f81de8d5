/*
 * Shows the signed-in user's picture feed in a pull-to-refresh list. The list reloads on every
 * resume, on a pull-down, or on a local refresh broadcast, and a pull-up loads more starting from
 * the last item's date_time. Each response is merged into adapterData, the list shared with
 * HomeListAdapter, skipping entries whose user_uuid appears in FunApplication.jsonList. Scroll and
 * touch listeners track the first visible row's ViewHolder as currentPlayItem, pausing its
 * horizontal auto-scroll while the user scrolls and restarting it once the list settles. A
 * DeletePicEvent from EventBus either sends a server delete or just removes the matching item
 * locally.
 */
package cn.briveto.fun.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.adapter.HomeListAdapter;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseFragment;
import cn.briveto.fun.customview.HorizontalListView;
import cn.briveto.fun.eventbus.DeletePicEvent;
import cn.briveto.fun.eventbus.PublicPicEvent;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.model.HomeItemModel;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * Lifecycle order matters here: init and EventBus registration happen when the activity is
 * created, the broadcast receiver is registered in onStart, and all of these plus the SoundPool
 * are released in onDestroy.
 */
public class FavouriteNewFragment extends BaseFragment {
    @Inject
    LayoutInflater mInflater;

    @InjectView(R.id.pulltorefreshlistview)
    PullToRefreshListView pullToRefreshListView;

    /**
     * These flags tell search which server method to call and how to merge the response into
     * adapterData.
     */
    private static final int FLAG_INIT = 0;
    private static final int FLAG_PULL_DOWN_TO_REFRESH = 1;
    private static final int FLAG_PULL_UP_TO_REFRESH = 2;

    private ListView mlistview;
    private HomeListAdapter adapter;
    /**
     * The adapter holds this same list instance, so every change must be made on this list and
     * followed by a notify call for the rows to update.
     */
    private List<HomeItemModel> adapterData;
    private Handler mHandler = new Handler();

    private HomeActivity homeActivity;

    @InjectView(R.id.fragment_favourite_textview)
    TextView fragmentFavouriteTextView;
    SoundPool sp;
    private int music;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Holds at most 10 simultaneous streams on the system audio stream; only the single
        // pull-down sound is loaded into it.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // The sound id returned here is what onPullDownToRefresh passes to play.
        music = sp.load(activity, R.raw.beginrefresh, 1);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_favourite, null);
    }

    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // init must run before registering, because both event handlers read adapterData, adapter
        // and homeActivity, which init assigns.
        init();
        EventBus.getDefault().register(this);
    }

    private void init() {
        // The cast requires the host to be HomeActivity, whose getCurrentItem decides how
        // DeletePicEvent is handled.
        homeActivity = (HomeActivity) getActivity();
        adapterData = new ArrayList<HomeItemModel>();
        adapter = new HomeListAdapter(getActivity(), adapterData);
        mlistview = pullToRefreshListView.getRefreshableView();
        mlistview.setAdapter(adapter);
        // The listener's two callbacks route to search with the pull-down or pull-up flag.
        pullToRefreshListView.setOnRefreshListener(getListViewRefreshListener());
        adapter.notifyDataSetInvalidated();
        mlistview.setDividerHeight(0);
        pullToRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any active scroll pauses the current row's horizontal list and hides its
                // comments, so moving rows do not keep animating.
                if (SCROLL_STATE_FLING == scrollState || SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    if (currentPlayItem != null && currentPlayItem.getHl_list().getVisibility() == View.VISIBLE && currentPlayItem.getHl_list().isAutoScroll()) {
                        //判断隐藏前先停歇滚动
                        currentPlayItem.getHl_list().stopAutoScroll();
                        currentPlayItem.commentGone();
                    }
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    // 获取当前滑动视图的第一个可见Item索引值
                    HomeListAdapter.ViewHolder holder = getHolderByPosition(firstVisiblePosition);
                    //holder为null说明该图全部被遮挡
                    if (holder != null) {
                        //holder!=null 判断不为空再赋值给默认正在播放条目
                        currentPlayItem = holder;
                        // Restarts only when the strip is hidden and not already scrolling, so
                        // settling on the same row twice does not restart it again.
                        if (currentPlayItem.getHl_list().getVisibility() == View.GONE) {
                            if (!currentPlayItem.getHl_list().isAutoScroll()) {
                                currentPlayItem.commentVisiable();
                                currentPlayItem.getHl_list().AutoScroll();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only stores the index; the idle branch above reads it to find the row to
                // animate.
                firstVisiblePosition = firstVisibleItem;
            }
        });
        pullToRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch only pauses auto-scroll without hiding the comments, and returning false
                // lets the ListView still handle the event.
                if (currentPlayItem != null && currentPlayItem.getHl_list().getVisibility() == View.VISIBLE && currentPlayItem.getHl_list().isAutoScroll()) {
                    currentPlayItem.getHl_list().stopAutoScroll();
                }
                return false;
            }
        });
    }

    private void initData() {
        search(FLAG_INIT);
    }

    private void pullDownToRefresh() {
        search(FLAG_PULL_DOWN_TO_REFRESH);
    }

    private void pullUpToRefresh() {
        search(FLAG_PULL_UP_TO_REFRESH);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> getListViewRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The sound plays only on pull-down, and it is on by default when the "sounds"
                // preference was never saved.
                if (SharedPrefsUtils.getBooleanPreference(activity, "sounds", true)) {
                    sp.play(music, 1, 1, 0, 0, 1);
                }
                pullDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpToRefresh();
            }
        };
    }

    private void search(final int flag) {
        // When offline, the spinner is ended first so the list does not stay stuck refreshing, and
        // no request is sent.
        if (!isNetworkAvailable(getActivity())) {
            pullToRefreshListView.onRefreshComplete();
            ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.no_http_wifi));
            return;
        }
        String uuid = SharedPrefsUtils.getStringPreference(getActivity(), "userid");
        JsonObject requestData = new JsonObject();
        requestData.addProperty("user_uuid", uuid);
        RequestParams params;
        if (flag == FLAG_PULL_UP_TO_REFRESH) {
            // Pull-up sends the last loaded item's date_time as the point to continue from. For
            // example, if the last row has date_time 1500, it sends 1500; with an empty list it
            // sends 0.
            long date_time = 0;
            if (adapter.getCount() > 0) {
                date_time = adapter.getItem(adapter.getCount() - 1).getDate_time();
            }
            requestData.addProperty("date_time", date_time);
            params = HttpUtil.buildParams("DateLineHandler.getConcerPicPrefixNew2", requestData);
        } else {
            // Initial load and pull-down both use the refresh method with only user_uuid, and
            // their results replace the list.
            params = HttpUtil.buildParams("DateLineHandler.getConcerPicReflashNew2", requestData);
        }
        HttpUtil.post("http://api.example:12300", params, getActivity(), new AsyncHttpResponseHandlerNoDialogWrapper(
                getActivity()) {
            @Override
            public void onSuccessHandledException(String content) {
                // Init and pull-down clear the list before the body is checked, so a reply with a
                // non-success code leaves the list empty. Pull-up keeps existing rows and appends
                // to them.
                switch (flag) {
                    case FLAG_INIT:
                        adapterData.clear();
                        adapter.notifyDataSetChanged();
                        break;
                    case FLAG_PULL_DOWN_TO_REFRESH:
                        adapterData.clear();
                        adapter.notifyDataSetChanged();
                        pullToRefreshListView.onRefreshComplete();
                        break;
                    case FLAG_PULL_UP_TO_REFRESH:
                        pullToRefreshListView.onRefreshComplete();
                        break;
                }
                // The body must be a JSON object carrying "code" and, on success, a "data" array
                // of feed entries.
                JsonObject jsontxt = new JsonParser().parse(content).getAsJsonObject();
                if (JsonUtil.jsonElementToInteger(jsontxt.get("code")) == HttpUrls.CODE_SUCCESS) {
                    JsonArray feedListJson = JsonUtil.jsonElementToArray(jsontxt.get("data"));
                    ArrayList<String> jsonList = FunApplication.jsonList;

                    Iterator<JsonElement> iterator = feedListJson.iterator();
                    while (iterator.hasNext()) {
                        JsonObject json = iterator.next().getAsJsonObject();
                        String user_uuid = JsonUtil.jsonElementToString(json.get("user_uuid"));
                        // Entries from users listed in the app-wide FunApplication.jsonList are
                        // dropped before conversion.
                        if (jsonList.contains(user_uuid)) {
                            continue;
                        }
                        // Every kept entry is marked isShield true before HomeItemModel reads it.
                        json.addProperty("isShield", true);

                        HomeItemModel item = new HomeItemModel();
                        item = item.fromJson(json);
                        adapterData.add(item);
                    }
                    // The empty-state text depends on the whole list after the merge, so a pull-up
                    // that returns nothing keeps it hidden while older rows remain.
                    if (adapterData.size() <= 0) {
                        fragmentFavouriteTextView.setVisibility(View.VISIBLE);
                        fragmentFavouriteTextView.setText(getResources().getString(R.string.no_att_person));
                    } else {
                        fragmentFavouriteTextView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Toast.makeText(getActivity(), "网路不好，获取数据失败", Toast.LENGTH_SHORT).show();
                // Completes the refresh through the fragment's main-thread Handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pullToRefreshListView.isRefreshing()) {
                            pullToRefreshListView.onRefreshComplete();
                        } else {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a modal progress dialog, then asks PicHandler.deletePic to delete the picture. On
     * success it removes index pos from adapterData, so pos must be this list's index for that
     * picture.
     */
    private void deletePic(final String delPicUuid, final String userId, final int pos) {
        final Activity context = getActivity();
        String tip = context.getResources().getString(R.string.user_picdelete_loading);
        final android.app.ProgressDialog mypDialog = ProgressDialog.show(context, "", tip, true);
        JsonObject requestData = new JsonObject();
        requestData.addProperty("user_uuid", userId);
        requestData.addProperty("pic_uuid", delPicUuid);
        RequestParams params = HttpUtil.buildParams("PicHandler.deletePic", requestData);
        HttpUtil.post("http://api.example:12300", params, context, new AsyncHttpResponseHandlerNoDialogWrapper(
                context) {
            @Override
            public void onSuccessHandledException(String content) {
                JsonObject jsontxt = new JsonParser().parse(content).getAsJsonObject();
                if (JsonUtil.jsonElementToInteger(jsontxt.get("code")) == HttpUrls.CODE_SUCCESS) {
                    // The dialog is dismissed on every outcome, including success, error code and
                    // network failure.
                    mypDialog.dismiss();
                    adapterData.remove(pos);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    mypDialog.dismiss();
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                mypDialog.dismiss();
                Toast.makeText(context, "网路不好，删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Delivered on the main thread. When HomeActivity's current item is 1 and the event came from
     * "home", this fragment performs the server delete. Otherwise the picture is only removed
     * locally.
     */
    public void onEventMainThread(DeletePicEvent delPicEvent) {
        String delPicUuid = delPicEvent.getPicUuid();
        String userId = delPicEvent.getUserId();
        int pos = delPicEvent.getPos();
        String source = delPicEvent.getSource();
        Gson gson = new Gson();
        if (homeActivity.getCurrentItem() == 1 && "home".equals(source)) {
            deletePic(delPicUuid, userId, pos);
        } else {
            int size = adapterData.size();
            for (int i = 0; i < size; i++) {
                // Each model is serialized with Gson and parsed back so its pic_uuid can be read
                // as JSON.
                String picUuid = JsonUtil.jsonElementToString(gson.fromJson(gson.toJson(adapterData.get(i)), JsonObject.class).get("pic_uuid"));
                if (delPicUuid.equals(picUuid)) {
                    adapterData.remove(i);
                    adapter.notifyDataSetChanged();
                    // Returning right after the first removal keeps the loop from reading past the
                    // shortened list.
                    return;
                }
            }
        }
    }

    public void onEventMainThread(PublicPicEvent picEvent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh FLAG_INIT load, which clears and replaces the list when the
        // request succeeds.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any local broadcast with this action triggers the same path as a manual pull-down,
        // without playing the sound.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(faveReceiver, new IntentFilter("FAVE_REFRESH_BROADCAST"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sp.release();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(faveReceiver);
    }

    private BroadcastReceiver faveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pullDownToRefresh();
        }
    };

    public void toTop() {
        pullToRefreshListView.getRefreshableView().setSelection(0);
    }

    /**
     * Null until the list first settles on a row whose holder is found; both listeners check for
     * null before using it.
     */
    private HomeListAdapter.ViewHolder currentPlayItem;
    private HorizontalListView firstVisibleGallery;
    /**
     * Updated on every onScroll so the idle handler uses the latest first visible index.
     */
    private int firstVisiblePosition = 0;

    /**
     * 返回可见范围内对应条目的 ViewHolder，不在可见范围内返回 null
     */
    public HomeListAdapter.ViewHolder getHolderByPosition(int position) {
        // The visible range runs from the first visible position to first plus child count,
        // inclusive. With first 3 and 4 children, positions 3 through 7 pass. A position above 0
        // looks up key position minus 1, so position 3 returns the holder stored under key 2.
        // Position 0, or a list with one child, looks up the first visible position.
        int firstListItemPosition = 0;
        int lastListItemPosition = 0;
        ListView list = pullToRefreshListView.getRefreshableView();
        firstListItemPosition = list.getFirstVisiblePosition();
        lastListItemPosition = firstListItemPosition + list.getChildCount();
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return null;
        } else {
            //子项数大于１才可以这样判断
            if (list.getChildCount() > 1 && position > 0) {
                return adapter.getCommentHolderMap().get(position - 1);
            } else {
                return adapter.getCommentHolderMap().get(firstListItemPosition);
            }
        }
    }

}
