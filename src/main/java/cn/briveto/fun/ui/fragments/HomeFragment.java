/*
 * Shows the home feed of pictures in a pull-to-refresh list, fetching pages from the server,
 * dropping posts by users on a block list, and caching some items in a local table. onCreate
 * registers two local broadcast receivers and loads the refresh sound;
 * onActivityCreatedHandledException shows a one-time guide, wires the list through init, then
 * requests the block list and the first page, or clears the list when offline. Every load goes
 * through search(flag), whose flag decides whether rows are replaced, appended, or replaced and
 * then scrolled to a commented picture. Published and deleted pictures arrive as EventBus events,
 * and comment refreshes arrive as broadcasts; search filters against whatever entries
 * FunApplication.jsonList holds when its response arrives.
 */
package cn.briveto.fun.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.adapter.HomeListAdapter;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseFragment;
import cn.briveto.fun.customview.HorizontalListView;
import cn.briveto.fun.db.PicListHelper;
import cn.briveto.fun.eventbus.DeletePicEvent;
import cn.briveto.fun.eventbus.PublicPicEvent;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.model.HomeItemModel;
import cn.briveto.fun.sqlite.table.HomeItemData;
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
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.PositionInfo;

/**
 * Keeps one list, adapterData, shared by the adapter and every network callback, so each mutation
 * is followed by notifyDataSetChanged.
 */
public class HomeFragment extends BaseFragment {
    public static final int REQUEST_CODE = 10;
    private HorizontalListView firstVisibleGallery;
    private HomeListAdapter adapter;
    private List<HomeItemModel> adapterData; //获取首页item的数据
    /**
     * Bound to the looper of the thread that creates the fragment; callbacks post through it so
     * that list work runs after the current layout pass.
     */
    private Handler mHandler = new Handler();
    private static final int FLAG_INIT = 0;
    private static final int FLAG_PULL_DOWN_TO_REFRESH = 1;
    private static final int FLAG_PULL_UP_TO_REFRESH = 2;
    private static final int FLAG_COMMENT_TO_REFRESH = 3;
    /**
     * Updated on every onScroll call and read when scrolling settles, to find which row's comment
     * strip should start playing.
     */
    private int firstVisiblePosition = 0;
    /**
     * Set from the pic_uuid extra of the refresh broadcast, so a comment-triggered search can find
     * that picture's row.
     */
    private String commentPicId;
    /**
     * One more than the index of the matching item in adapterData, so 0 means no match; readers
     * subtract 1 before indexing.
     */
    private int picPosition;
    private HomeActivity homeActivity;
    private ListView mlistview;
    private ProgressDialog dialog;
    /**
     * Holder of the row whose horizontal comment list was last started, so scrolling or touching
     * can stop it.
     */
    private HomeListAdapter.ViewHolder currentPlayItem;
    protected static boolean isItem;
    protected boolean all;

    @InjectView(R.id.fragment_home)
    LinearLayout greenthand;

    @Inject
    LayoutInflater mInflater;
    private SoundPool sp;
    private int music;
    @InjectView(R.id.pulltorefreshlistview)
    PullToRefreshListView pullToRefreshListView;

    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    public void onCreate(Bundle paramBundle) {
        // Receivers are registered here and unregistered in onDestroy; both calls must stay paired
        // or the manager keeps a reference to this fragment.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.registerReceiver(refreshReciver,
                new IntentFilter("HOME_REFRESH_BROADCAST"));
        mLocalBroadcastManager.registerReceiver(stopCycle,new IntentFilter("STOP_CYCLE_BROADCAST"));
        super.onCreate(paramBundle);
        //初始化下拉刷新音效
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        // The returned sound id is what play() needs later; up to 10 streams on the system stream,
        // and the sound is played only when the "sounds" preference allows.
        music = sp.load(activity, R.raw.beginrefresh, 1);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflating with a null parent means the root's layout_ attributes from XML are ignored.
        return mInflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
        // Defaults to true, so the guide appears until the user taps it once, which stores false.
        boolean isChecked = SharedPrefsUtils.getBooleanPreference(activity, "my_greent_head_home", true);
        if (isChecked) {
            ImageView greenthandsre = new ImageView(activity);
            greenthandsre.setBackgroundResource(R.drawable.greenhands3);
            final PopupWindow popWindow = new PopupWindow(greenthandsre,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // A fully transparent background, so only the guide image is visible over the screen.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popWindow.setBackgroundDrawable(dw);
            popWindow.update();
            popWindow.showAtLocation(greenthand, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Tapping hides the image, closes the popup and records the flag, so the guide is
            // never shown again on this device.
            greenthandsre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    greenthandsre.setVisibility(View.GONE);
                    popWindow.dismiss();
                    //保存记录
                    SharedPrefsUtils.setBooleanPreference(activity, "my_greent_head_home", false);
                }
            });
        }
        // init must run before any load, because search and getDataFromDB write into the adapter
        // and list it creates.
        init();
        // Online, the block list and the first page are requested at the same time with no
        // ordering between their responses.
        if (isNetworkAvailable(getActivity())) {
            homeActivity.showProgressView();
            getBlackList();
            initData();
        } else {
            ToastUtil.show(getActivity(), "未连接网络！！！");
            getDataFromDB();
        }
        // Registers for the DeletePicEvent and PublicPicEvent handlers below; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }


    /**
     * 获得黑名单
     */
    private void getBlackList() {
        // Sends the current user id and, on success, appends the e_user_uuid of each blocked user
        // to the application-wide list that search checks.
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(activity, "userid"));
        RequestParams params = HttpUtil.buildParams("UserBaseHandler.getBlackList", jsonobject);
        HttpUtil.post("http://api.example:12300", params, activity, new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
            @Override
            public void onSuccessHandledException(String StrResult) {
                JsonObject object = new JsonParser().parse(StrResult).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(object.get("code"));
                JsonArray jsonArray = JsonUtil.jsonElementToArray(object.get("data"));
                // A non-success code is only logged, leaving the shared list unchanged.
                if (code != HttpUrls.CODE_SUCCESS) {
                    Log.d("getBlackList", code + "");
                } else {
                    ArrayList<String> jsonList = FunApplication.jsonList;
                    for (JsonElement elements : jsonArray) {
                        JsonObject jsonObject = elements.getAsJsonObject();
                        JsonObject userInfo = JsonUtil.jsonElementToJsonObject(jsonObject.get("user_info"));
                        String e_user_uuid = JsonUtil.jsonElementToString(userInfo.get("e_user_uuid"));
                        jsonList.add(e_user_uuid);
                    }
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws rows when the fragment becomes visible again, since other screens may have
        // changed item state.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound pool and undoes the EventBus and receiver registrations made in
        // onCreate and onActivityCreatedHandledException.
        sp.release();
        EventBus.getDefault().unregister(this);
        mLocalBroadcastManager.unregisterReceiver(refreshReciver);
        mLocalBroadcastManager.unregisterReceiver(stopCycle);
    }

    private void init() {
        // Cast is only valid while the fragment is hosted by HomeActivity; later code calls its
        // progress and pager methods.
        homeActivity = (HomeActivity) getActivity();
        PositionInfo p = new PositionInfo();
        int position = SharedPrefsUtils.getIntegerPreference(homeActivity, "position", 0);
        p.setPosition(position);
        mlistview = pullToRefreshListView.getRefreshableView();
        adapterData = new ArrayList<>();
        adapter = new HomeListAdapter(getActivity(), adapterData);
        mlistview.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();
        mlistview.setDividerHeight(0);
        pullToRefreshListView.setOnRefreshListener(getListViewRefreshListener());
        // Starts and stops the auto-scrolling comment strip of one row depending on list movement.
        pullToRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the user drags or flings, the playing strip is stopped and its comments
                // hidden so it does not animate during scrolling.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState ||
                        AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
                    if (currentPlayItem != null && currentPlayItem.getHl_list().getVisibility() == View.VISIBLE && currentPlayItem.getHl_list().isAutoScroll()) {
                        currentPlayItem.getHl_list().stopAutoScroll();
                        currentPlayItem.commentGone();
                    }
                } else if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    // Once scrolling settles, the row at the last reported first visible position
                    // becomes the playing row, and it restarts only if its strip is hidden and
                    // idle.
                    HomeListAdapter.ViewHolder holder = getHolderByPosition(firstVisiblePosition);
                    if (holder != null) {
                        currentPlayItem = holder;
                        if (currentPlayItem.getHl_list().getVisibility() == View.GONE && !currentPlayItem.getHl_list().isAutoScroll()) {
                            currentPlayItem.commentVisiable();
                            currentPlayItem.getHl_list().AutoScroll();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisiblePosition = firstVisibleItem;
            }

        });
        // Any touch on the list stops the playing strip; returning false leaves the touch for the
        // list itself, so scrolling still works.
        pullToRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (currentPlayItem != null && currentPlayItem.getHl_list().getVisibility() == View.VISIBLE && currentPlayItem.getHl_list().isAutoScroll()) {
                    currentPlayItem.getHl_list().stopAutoScroll();
                }
                return false;
            }
        });

    }

    /**
     * Returns the on-screen row for pos when it is visible; otherwise asks the adapter for a new
     * view that is not attached to the list.
     */
    private View getViewByPosition(int pos, ListView listView) {

        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // Example: first visible 3 with 4 children gives a visible range of 3 to 6, so pos 5 maps
        // to child index 2 and pos 8 builds a new view.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Pull down plays the refresh sound when enabled and reloads from the top; pull up loads the
     * next older page.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> getListViewRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean sounds = SharedPrefsUtils.getBooleanPreference(activity, "sounds", true);
                if (sounds) {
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

    private void initData() {
        search(FLAG_INIT);
    }

    private void pullDownToRefresh() {
        search(FLAG_PULL_DOWN_TO_REFRESH);
    }

    private void pullUpToRefresh() {
        search(FLAG_PULL_UP_TO_REFRESH);
    }

    /**
     * Builds the request for one of the four flags and, in the response, updates the list, the
     * local cache and the scroll position according to that flag.
     */
    private void search(final int flag) {
        // Offline, the refresh indicator is closed right away so a pull gesture does not stay
        // spinning.
        if (!isNetworkAvailable(getActivity())) {
            pullToRefreshListView.onRefreshComplete();
            ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.no_http_wifi));
            return;
        }
        String userid = SharedPrefsUtils.getStringPreference(getActivity(), "userid");
        JsonObject data = new JsonObject();
        data.addProperty("user_uuid", userid);
        RequestParams params;
        // Paging uses the date_time of the last loaded item as a cursor; with an empty list the
        // cursor is 0.
        if (flag == FLAG_PULL_UP_TO_REFRESH) {
            long dateTime = 0;
            if (adapter.getCount() > 0) {
                dateTime = adapter.getItem(adapter.getCount() - 1).getDate_time();
            }
            data.addProperty("date_time", dateTime);
            params = HttpUtil.buildParams("DateLineHandler.getPicPrefixNew2", data, null);
        } else {
            params = HttpUtil.buildParams("DateLineHandler.getPicReflashNew2", data, null);
        }
        HttpUtil.post("http://api.example:12300", params, getActivity(), new AsyncHttpResponseHandlerNoDialogWrapper(getActivity()) {
            @Override
            public void onSuccessHandledException(String responseString) {
                // The first load clears the cached home items before the loop saves the new ones;
                // pull-down and comment refreshes replace the rows, while pull-up keeps them and
                // appends.
                if (flag == FLAG_INIT) {
                    homeActivity.hideProgressView();
                    PicListHelper.getInstance().clearHomeItems();
                } else if (flag == FLAG_PULL_DOWN_TO_REFRESH || flag == FLAG_COMMENT_TO_REFRESH) {
                    adapterData.clear();
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                } else if (flag == FLAG_PULL_UP_TO_REFRESH) {
                    pullToRefreshListView.onRefreshComplete();
                }
                JsonObject object = new JsonParser().parse(responseString).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(object.get("code"));
                if (code == HttpUrls.CODE_SUCCESS) {
                    JsonArray jsonArray = JsonUtil.jsonElementToArray(object.get("data"));
                    ArrayList<String> jsonList = FunApplication.jsonList;
                    // Reset for each response, so a stale match from an earlier load cannot drive
                    // the comment scroll.
                    picPosition = 0;
                    for (JsonElement elements : jsonArray) {
                        JsonObject json = elements.getAsJsonObject();
                        String user_uuid = JsonUtil.jsonElementToString(json.get("user_uuid"));
                        int pos = 0;
                        // Posts whose author is in the block list are skipped without any other
                        // effect.
                        if (!jsonList.contains(user_uuid)) {
                            String pic_uuid = JsonUtil.jsonElementToString(json.get("pic_uuid"));
                            int type = JsonUtil.jsonElementToInteger(json.get("pic_type"));
                            boolean isExit = PicListHelper.getInstance().itemIsExitByPicIdInHome(pic_uuid);
                            // A type 2 item already in the local table is skipped for this
                            // response.
                            if (isExit && type == 2) {
                                continue;
                            }
                            // Every accepted item gets isShield set to true in its JSON before it
                            // is turned into a model or saved.
                            json.addProperty("isShield", true);
                            HomeItemModel homeData = new HomeItemModel();
                            homeData = homeData.fromJson(json);
                            // Only the first load and pull-down write to the local table; pull-up
                            // and comment refreshes just append to the list.
                            if (flag == FLAG_INIT || flag == FLAG_PULL_DOWN_TO_REFRESH) {
                                // 更新数据
                                if (type == 4) {
                                    // Type 4 items are shown but never saved to the local table.
                                    adapterData.add(homeData);
                                } else {
                                    HomeItemData item = new HomeItemData();
                                    item.fromJson(json);
                                    // When the item is already cached it is deleted and saved
                                    // again, so the row holds the latest JSON.
                                    if(isExit){
                                        item.delete();
                                    }
                                    item.save();
                                    // pos is 0 here, so type 2 items go to the head; two type 2
                                    // items A then B end up ordered B, A, before the other items.
                                    if (type == 2) {
                                        adapterData.add(pos, homeData);
                                    } else {
                                        adapterData.add(homeData);
                                    }
                                }
                            } else {
                                adapterData.add(homeData);
                            }
                            // Recording the size right after adding gives a 1-based position for
                            // items appended at the end.
                            if (pic_uuid.equals(commentPicId)) {
                                picPosition = adapterData.size();
                            }
                            Log.d("homeActivity", "type : " + type);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // For a comment refresh, once the new rows are laid out, the list jumps to the
                    // commented picture and its comment strip moves to index commentsCount.
                    if (flag == FLAG_COMMENT_TO_REFRESH && picPosition > 0) {
                        // 评论刷新
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshListView.getRefreshableView().setSelection(HomeFragment.this.picPosition);
                                // The adapter's holder map is keyed by item index, hence the
                                // subtraction; the strip is only moved when that row's holder
                                // exists.
                                HomeItemModel item = adapterData.get(HomeFragment.this.picPosition - 1);
                                if (item != null && adapter.getCommentHolderMap().get(HomeFragment.this.picPosition - 1) != null)
                                    adapter.getCommentHolderMap().get(HomeFragment.this.picPosition - 1).getHl_list().setSelection((int) item.getCommentsCount());
                            }
                        });
                    }
                    // After a first load or pull-down, waits 500 ms for the rows to be built, then
                    // starts auto-scrolling the strip of the view at index 1 if it has more than
                    // one entry.
                    if (flag == FLAG_INIT || flag == FLAG_PULL_DOWN_TO_REFRESH) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View firstVisibleChildView = getViewByPosition(1, pullToRefreshListView.getRefreshableView());
                                // Stored so stopAutoCycle can reset this same strip later.
                                firstVisibleGallery = (HorizontalListView) firstVisibleChildView.findViewById(R.id.hl_list);
                                if (firstVisibleGallery != null) {
                                    int count = firstVisibleGallery.getAdapter().getCount();
                                    if (count > 1) {
                                        // 首页循环代码入口
                                        firstVisibleGallery.AutoScroll();
                                    }
                                }
                            }
                        }, 500);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the progress view and refresh indicator are closed on the handler,
                // and a first load or pull-down empties the list rather than keep old rows.
                super.onFailure(statusCode, headers, responseBody, error);
                ToastUtil.show(homeActivity, "连接失败");
                Log.d("homeActivity", "onFailure   " + pullToRefreshListView.isRefreshing());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        homeActivity.hideProgressView();
                        if (pullToRefreshListView.isRefreshing()) {
                            pullToRefreshListView.onRefreshComplete();
                        } else {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }
                });
                if (flag == FLAG_INIT || flag == FLAG_PULL_DOWN_TO_REFRESH) {
                    adapterData.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /*
     * 无网络时清空列表并隐藏加载框
     */
    public void getDataFromDB() {
        // No cached rows are read back, so offline the feed starts empty.
        adapterData.clear();
        adapter.notifyDataSetChanged();
        // Posted so the progress view is hidden after the current setup finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                homeActivity.hideProgressView();
            }
        });
    }

    /**
     * Asks the server to delete the picture and, on success, removes the row at pos, so pos must
     * still point at the same item when the response comes back.
     */
    private void deletePic(String picUuid, String user_uuid , int pos) {
        Activity context = getActivity();
        // The indeterminate dialog blocks the screen until the response arrives and is dismissed
        // on every path, success, error code or failure.
        ProgressDialog dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.user_picdelete_loading), true);
        JsonObject data = new JsonObject();
        data.addProperty("user_uuid", user_uuid);
        data.addProperty("pic_uuid", picUuid);
        RequestParams params = HttpUtil.buildParams("PicHandler.deletePic", data);
        HttpUtil.post("http://api.example:12300", params, context, new AsyncHttpResponseHandlerNoDialogWrapper(context) {
            @Override
            public void onSuccessHandledException(String responseString) {
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(responseString).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(object.get("code"));
                if (code != HttpUrls.CODE_SUCCESS) {
                    dialog.dismiss();
                    Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    adapterData.remove(pos);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dialog.dismiss();
            }
        });
    }

    /**
     * Called by EventBus on the main thread. When the home tab is showing and the event came from
     * "home", this fragment performs the server delete; otherwise the picture was deleted
     * elsewhere and only the matching row is removed here.
     */
    public void onEventMainThread(DeletePicEvent event) {
        String delPicUuid = event.getPicUuid();
        String user_uuid = event.getUserId();
        final int pos = event.getPos();
        String source = event.getSource();
        Gson gson = new Gson();
        if (homeActivity.getCurrentItem() == 0 && "home".equals(source)) {
            deletePic(delPicUuid, user_uuid,pos);
        } else {
            int size = adapterData.size();
            for (int i = 0; i < size; i++) {
                // Each model is converted to JSON to read its pic_uuid field; only the first
                // matching row is removed, and the loop stops there.
                JsonObject jsonObject = gson.fromJson(gson.toJson(adapterData.get(i)), JsonObject.class);
                String picUuid = JsonUtil.jsonElementToString(jsonObject.get("pic_uuid"));
                if (delPicUuid.equals(picUuid)) {
                    adapterData.remove(i);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    BroadcastReceiver stopCycle = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /*
     * 停止循环代码入口
     */
    public void stopAutoCycle(){
        // Does nothing before the first delayed auto-scroll has stored a strip; otherwise moves
        // that strip back to its first entry.
        if(firstVisibleGallery != null){
            firstVisibleGallery.setSelection(0);
        }
    }

    /*
     * 发表照片刷新
     */
    public void onEventMainThread(PublicPicEvent event) {
        // A newly published picture reloads the feed exactly as a pull-down would, including
        // replacing the cached items.
        pullDownToRefresh();
    }

    /**
     * 刷新数据
     */
    BroadcastReceiver refreshReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "OK_refresh");
            // Stored before reloading so search can locate the commented picture; a missing extra
            // leaves it null and no row matches.
            commentPicId = intent.getStringExtra("pic_uuid");
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                // When the pager shows page 1 the refresh is passed on as FAVE_REFRESH_BROADCAST
                // and this list is not reloaded.
                if (homeActivity.getPager().getCurrentItem() == 1) {
                    Intent it = new Intent("FAVE_REFRESH_BROADCAST");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);
                } else {
                    search(FLAG_COMMENT_TO_REFRESH);
                }
            } else {
                search(FLAG_COMMENT_TO_REFRESH);
            }
        }
    };

    /**
     * 根据position 获得复杂的viewHolder
     */
    public HomeListAdapter.ViewHolder getHolderByPosition(int position) {
        // Returns the comment holder for a list position when that position lies in the visible
        // range, else null.
        HomeListAdapter.ViewHolder holder = null;
        final ListView listView = pullToRefreshListView.getRefreshableView();
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // The upper bound is one past the last visible row. Example: first visible 3 with 4
        // children accepts 3 to 7, and position 3 looks up holder key 2.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount();
        if (position >= firstListItemPosition && position <= lastListItemPosition) {
            // With a single child or position 0, the key is the first visible position instead of
            // position - 1.
            if (listView.getChildCount() > 1 && (position > 0)) {
                holder = adapter.getCommentHolderMap().get(position - 1);
            } else {
                holder = adapter.getCommentHolderMap().get(firstListItemPosition);
            }
        }
        return holder;
    }

    /**
     * 点击 点击 tabbottom 首页 回到顶部
     */
    public void toTop() {
        // Jumps without animation to the first row of the list.
        pullToRefreshListView.getRefreshableView().setSelection(0);
    }
}
