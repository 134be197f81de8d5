/*
 * Shows one activity's detail page: a banner, title and introduction fetched once, plus a grid of
 * submitted photos that is loaded on entry, replaced on pull-down or on a local
 * "refresh_action_detail" broadcast, and extended on pull-up. The activity id comes from the
 * HomeItemModel extra when present, otherwise from the plain "actionId" string extra. The items
 * list is created here and shared by reference with ActionGridAdapter, so each change to it is
 * followed by notifyDataSetChanged. Tapping the camera icon can play a click sound, then opens an
 * action sheet; the captured or picked image path is sent to CropImageActivity together with the
 * activity id.
 */
package cn.briveto.fun.ui.action;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.R;
import cn.briveto.fun.common.BitmapUtils;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.customview.GridViewForScrollView;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.model.HomeItemModel;
import cn.briveto.fun.ui.account.CropImageActivity;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.ImageUtils;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.ActionSheet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/** 活动详情页 */
public class ActionDetailActivity extends FragmentActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * Root container from base_view; the page layout is added into it at index 0 so the progress
     * ViewStub declared in base_view is drawn above the content.
     */
    private FrameLayout baseView;
    private View progressView;
    private String actionId;
    private TextView tv_activity_introduce_title;
    private TextView tv_activity_title;
    private ImageView iv_activity_pic;
    private TextView tv_activity_introduce_content;
    // 请求码
    protected static final int REQ_PICK_IMAGE = 1992;
    /**
     * Request code for the camera capture, matched in onActivityResult; the captured image is read
     * from the file field, not from the result intent.
     */
    protected static final int REQ_CREAME_IMAGE = 2014;
    private ImageView iv_photo;
    private GridViewForScrollView gv_photo;

    private ActionGridAdapter gridAdapter;
    private List<HomeItemModel> items;
    private Uri mOutPutFileUri;
    /**
     * Camera output file. It is saved in onSaveInstanceState and restored in onCreate because the
     * activity can be recreated while the camera app is in front, and onActivityResult reads its
     * path afterwards.
     */
    private File file;
    private Handler mHandler = new Handler();
    private SoundPool sp;
    private Scroller mScroller;
    private int music;
    private ImageView iv_back;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions photoDisplayOptions;
    private PullToRefreshScrollView action_scrollview;
    private int disMode = 0;
    /**
     * Values passed as the flag of getActionPicFlow: 0 loads on entry and appends, 1 clears and
     * reloads, 2 pages onward from the last item.
     */
    private static final int FLAG_INIT = 0x000;
    private static final int FLAG_PULL_DOWN_TO_REFRESH = 0x001;//下拉刷新
    private static final int FLAG_PULL_UP_TO_REFRESH = 0x002;//上拉刷新
    private View v_action_guide;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with baseView as parent but attachToRoot false keeps the layout params of the
        // page; adding at index 0 keeps it under the progress overlay.
        baseView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.base_view, null);
        baseView.addView(LayoutInflater.from(this).inflate(R.layout.activity_detail_activity, baseView, false), 0);
        setContentView(baseView);
        // Restores the pending camera file, if any, so a result arriving after recreation still
        // has a path.
        if (savedInstanceState != null) {
            file = (File) savedInstanceState.getSerializable("file");
        }
        // The model extra wins; the string extra is only read when no model was passed, so one of
        // the two must be present for the requests to carry an id.
        HomeItemModel model = (HomeItemModel) getIntent().getSerializableExtra("actionModel");
        if (model == null) {
            actionId = getIntent().getStringExtra("actionId");
        } else {
            actionId = model.getPic_new_action().getActid();
        }

        // SoundPool with up to 10 streams on the system stream; load is asynchronous and returns
        // the sound id kept in music for play in onClick.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(ActionDetailActivity.this,
                R.raw.camerabtntouch, 1);
        initView();
        // The photo flow and the detail info are two independent requests; either may finish
        // first, and each only touches its own views.
        getActionPicFlow(actionId, FLAG_INIT);
        getActionDetail(actionId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any local broadcast with action "refresh_action_detail" triggers a full reload of the
        // photo grid while the receiver is registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReciver,
                new IntentFilter("refresh_action_detail"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sp.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReciver);
    }

    private BroadcastReceiver refreshReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same path as a pull-down: the list is cleared on success and refilled with the first
            // page.
            getActionPicFlow(actionId, FLAG_PULL_DOWN_TO_REFRESH);
        }
    };

    public void initView() {
        items = new ArrayList<>();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_activity_pic = (ImageView) findViewById(R.id.iv_activity_pic);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_activity_pic.getLayoutParams();
        // Banner spans the screen width with a 2:1 ratio, e.g. 1080 px wide gives 540 px high.
        lp.width = ImageUtils.getScreenSize(this)[0];
        lp.height = lp.width / 2;
        iv_activity_pic.setLayoutParams(lp);
        tv_activity_introduce_title = (TextView) findViewById(R.id.tv_activity_introduce_title);
        tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_activity_introduce_content = (TextView) findViewById(R.id.tv_activity_introduce_content);
        // The adapter keeps this same list object, so items must be mutated in place and never
        // reassigned.
        gridAdapter = new ActionGridAdapter(this, items);
        gv_photo = (GridViewForScrollView) findViewById(R.id.gv_photo);
        gv_photo.setAdapter(gridAdapter);
        action_scrollview = (PullToRefreshScrollView) findViewById(R.id.action_scrollview);
        action_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getActionPicFlow(actionId, FLAG_PULL_DOWN_TO_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getActionPicFlow(actionId, FLAG_PULL_UP_TO_REFRESH);
            }
        });
        // Placeholder shown while loading, for an empty URL and on failure; RGB_565 uses two bytes
        // per pixel, and images are down-sampled by powers of two to fit the view.
        photoDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_img_bg)
                .showImageForEmptyUri(R.drawable.default_img_bg)
                .showImageOnFail(R.drawable.default_img_bg).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        disMode = FLAG_INIT;
        iv_back.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        v_action_guide = findViewById(R.id.v_action_guide);
        // The guide overlay defaults to shown, so it appears until the user taps it once.
        if(SharedPrefsUtils.getBooleanPreference(this,"action_detail_guide",true)) {
            v_action_guide.setVisibility(View.VISIBLE);
        }
        v_action_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persisting false hides the guide on every later visit.
                SharedPrefsUtils.setBooleanPreference(ActionDetailActivity.this,"action_detail_guide",false);
                v_action_guide.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the activity id; on a success code it fills title, introduction and banner, on another
     * code it leaves the views unchanged, and on network failure it shows a toast.
     */
    private void getActionDetail(String actionId) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("actid", actionId);
        RequestParams params = HttpUtil.buildParams("ActivityHandler.getActivityInfo", jsonobject);
        HttpUtil.post("http://api.sample-host.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                JsonObject jo = new JsonParser().parse(response).getAsJsonObject();
                if (JsonUtil.jsonElementToInteger(jo.get("code")) == HttpUrls.CODE_SUCCESS) {
                    String picUrl = JsonUtil.jsonElementToString(jo.get("activity_banner"));
                    String activity_title = JsonUtil.jsonElementToString(jo.get("activity_title"));
                    String activity_content = JsonUtil.jsonElementToString(jo.get("activity_content"));
                    tv_activity_title.setText(activity_title);
                    tv_activity_introduce_content.setText(activity_content);
                    imageLoader.displayImage(picUrl, iv_activity_pic, photoDisplayOptions);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Toast.makeText(ActionDetailActivity.this, "网络不好,获取活动信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取活动集 flag 0 为刚进页面 1为下拉刷新 2为上拉分页
     */
    private void getActionPicFlow(String actionId, final int flag) {
        // The user id is read from the "userid" preference and sent with every page request.
        String userId = SharedPrefsUtils.getStringPreference(this, "userid");
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("actid", actionId);
        jsonobject.addProperty("user_uuid", userId);
        RequestParams params = null;
        // Pull-up pages by cursor: it sends the date_time of the last item held, so with an empty
        // list it loads the first page instead.
        if (flag == FLAG_PULL_UP_TO_REFRESH && items.size() > 0) {
            jsonobject.addProperty("date_time", items.get(items.size() - 1).getDate_time());
            params = HttpUtil.buildParams("ActivityHandler.getActivityPicPrefix", jsonobject);
        } else {
            params = HttpUtil.buildParams("ActivityHandler.getActivityPicReflash", jsonobject);
        }

        // On success the progress view is hidden and the refresh spinner completed; a pull-down
        // clears the list first so the response replaces it, while entry and pull-up append. E.g.
        // with 30 items a pull-up sends the date_time of item 29 and the returned photos follow
        // it.
        HttpUtil.post("http://api.sample-host.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                hideProgressView();
                action_scrollview.onRefreshComplete();
                if (flag == FLAG_PULL_DOWN_TO_REFRESH) {
                    items.clear();
                    gridAdapter.notifyDataSetChanged();
                    action_scrollview.onRefreshComplete();
                } else if (flag == FLAG_PULL_UP_TO_REFRESH) {
                    action_scrollview.onRefreshComplete();
                }
                JsonObject jo = new JsonParser().parse(response).getAsJsonObject();
                if (JsonUtil.jsonElementToInteger(jo.get("code")) == HttpUrls.CODE_SUCCESS) {
                    hideProgressView();
                    JsonArray data = JsonUtil.jsonElementToArray(jo.get("data"));
                    Iterator<JsonElement> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        JsonObject item = iterator.next().getAsJsonObject();
                        // Each item is tagged with isShield true before it is turned into a model.
                        item.addProperty("isShield", true);
                        HomeItemModel model = new HomeItemModel();
                        // fromJson returns the model that is stored, so the result is reassigned.
                        model = model.fromJson(item);
                        items.add(model);
                    }
                    // One notify after the whole batch is added, so the grid redraws once per
                    // response.
                    gridAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Toast.makeText(ActionDetailActivity.this, "网络不好,获取活动集失败", Toast.LENGTH_SHORT).show();
                // Resetting the pull-to-refresh state is posted to the main thread. A spinner
                // still refreshing is completed; otherwise onRefreshComplete() leaves the header as it is.
                mHandler.post(new Runnable() {
                    // Runs on the thread the Handler was created on, the main thread, where views
                    // may be changed.
                    public void run() {
                        hideProgressView();
                        if (action_scrollview.isRefreshing()) {
                            action_scrollview.onRefreshComplete();
                        } else {
                            action_scrollview.onRefreshComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept in progressView and
     * reused on later calls.
     */
    private View getProgressView() {
        if (progressView == null) {
            ViewStub stub = (ViewStub) baseView.findViewById(R.id.progress_view);
            progressView = stub.inflate();
        }
        return progressView;
    }

    public void hideProgressView() {
        getProgressView().setVisibility(View.GONE);
    }

    /**
     * The message text is replaced only for a non-empty tip; otherwise the previous text stays.
     */
    public void showProgressView(String tip) {
        View progressView = getProgressView();
        if (StringUtils.isNotEmpty(tip)) {
            TextView textView = (TextView) progressView.findViewById(R.id.msg_textview);
            textView.setText(tip);
        }
        progressView.setVisibility(View.VISIBLE);
    }

    public void onClick(View v) {
        // Ignores a rapid second tap on the same view so the sheet or finish is not triggered
        // twice.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_photo:
                if (SharedPrefsUtils.getBooleanPreference(this, "sounds", true)) {
                    sp.play(music, 1, 1, 0, 0, 1);
                }
                // The theme is set before the sheet is built so the ActionSheet takes its style
                // from it.
                setTheme(R.style.ActionSheetStyleIOS7);
                // Button order fixes the indexes seen in onOtherButtonClick: 0 is camera, 1 is
                // gallery.
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "相册")
                        .setCancelableOnTouchOutside(true).setListener(this).show();
                break;

        }
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == REQ_PICK_IMAGE) {
                // The gallery returns a content URI, which BitmapUtils turns into a file path for
                // the crop screen.
                Uri uri = data.getData();
                String path = BitmapUtils.getRealPath(this, uri);
                goToCropImageActivity(path);
            } else if (reqCode == REQ_CREAME_IMAGE) {
                // The camera branch proceeds only with external storage mounted, then passes the
                // path of the file chosen before the capture.
                if (!Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(this, "检测sd不可用", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    goToCropImageActivity(file.getPath());
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", file);
    }

    /**
     * Hands the image path and the activity id to the crop screen; it is started without expecting
     * a result.
     */
    private void goToCropImageActivity(String path) {
        Intent cropIntent = new Intent(ActionDetailActivity.this, CropImageActivity.class);
        cropIntent.putExtra("extraCropName", path);
        cropIntent.putExtra("action_crop_id", actionId);
        startActivity(cropIntent);
    }

    /**
     * Only a cancel dismisses the sheet explicitly here.
     */
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        if (isCancel) {
            actionSheet.dismiss();
        }
    }

    /**
     * Index 0 builds the output file from DataManager and passes its URI as EXTRA_OUTPUT, so the
     * camera writes the full image there and onActivityResult reads the file instead of data;
     * index 1 picks from the external images collection.
     */
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                Intent creame = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                file = new File(DataManager.setpath(REQ_CREAME_IMAGE, getApplicationContext()).getAbsolutePath());
                mOutPutFileUri = Uri.fromFile(file);
                creame.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                startActivityForResult(creame, REQ_CREAME_IMAGE);
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_PICK_IMAGE);
                break;
        }
    }
}
