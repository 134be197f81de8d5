/*
 * Binds home feed entries to list rows in two layouts: activity rows for pic_type 4, and common
 * picture rows with author, time, counts, a favorite button and a horizontal comment strip.
 * getView inflates or reuses a row and fills its ViewHolder. It stores the bound position in the
 * holder and tags each clickable view with that holder, so onClick, clicked and the strip
 * callbacks reach the item through holder.position. One comment at a time is overlaid on the
 * picture by parseComments and placed by showCommentsView; the strip's scroll-stop callback
 * changes which comment is shown. The running-out-of-data callback posts for older comments and
 * appends them to the item's list. Favorite toggles post to the backend and change the model and
 * button only when the response reports success.
 */
package cn.briveto.fun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.FunConstants;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.common.resource.ResourceUtil;
import cn.briveto.fun.customview.HorizontalListView;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.model.CommentModel;
import cn.briveto.fun.model.HomeItemModel;
import cn.briveto.fun.ui.PublicActivity;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.ui.action.ActionDetailActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommentViewUtils;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.DensityUtil;
import cn.briveto.fun.util.ImageUtils;
import cn.briveto.fun.util.JsonUtil;
import cn.briveto.fun.util.MyLinkedHashMap;

import com.cocosw.bottomsheet.CarouselView;
import com.cocosw.bottomsheet.CircleImageView;
import com.cocosw.bottomsheet.CustomTextView;
import com.cocosw.bottomsheet.SharePopupWindow;
import com.cocosw.bottomsheet.TouchClickImageView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

/**
 * Registers itself as the picture touch callback, the strip scroll callback and the strip
 * running-out-of-data listener, so all row interactions come back to this one instance.
 */
public class HomeListAdapter extends BaseAdapter implements View.OnClickListener,
        TouchClickImageView.ImageViewCallBack, HorizontalListView.ItemScrollCallBack,
        HorizontalListView.RunningOutOfDataListener {

    /**
     * View type values returned by getItemViewType; both must stay below the count of 2 given by
     * getViewTypeCount.
     */
    private static final int COMMON_TYPE = 0;
    private static final int ACTIVITY_TYPE = 1;
    /**
     * The constructor replaces this with the caller's list reference, so entries the caller
     * changes show after notifyDataSetChanged.
     */
    private List<HomeItemModel> items = new ArrayList<HomeItemModel>();
    private int[] screenSize;
    private Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater layoutInflater;
    private final String TAG = "HomeListAdapter";
    /**
     * Picture options use a placeholder on loading, empty URI and failure; they are also used for
     * drawable bubble comments.
     */
    private DisplayImageOptions photoDisplayOptions;
    private DisplayImageOptions headDisplayOptions;
    /**
     * Emoji comment images load with no placeholder, so nothing shows until the image arrives.
     */
    private DisplayImageOptions expDisplayOptions;
    private int screenWidth;
    /**
     * Plays the favorite and unfavorite sounds; music holds the sound ID from the latest load in
     * clickPraise and is played when that request succeeds.
     */
    private SoundPool sp;
    private int music;
    /**
     * Square size string built from the screen width and appended after the thumbnail path in
     * picture URLs.
     */
    private String qiniuSuffix;
    private final Handler mHandle = new Handler();
    /**
     * Holders of common rows keyed by list position; getView writes them and the older-comments
     * response reads them to find the row now showing that position.
     */
    private Map<Integer, ViewHolder> commentHolderMap = new MyLinkedHashMap<Integer, ViewHolder>(3);
    private final int MOVE_LIMIT = 15;

    /**
     * Builds the three image option sets, reads the screen size and creates a SoundPool of up to
     * 10 streams on the system stream before the list is shown.
     */
    public HomeListAdapter(Context context, List<HomeItemModel> items) {
        this.items = items;
        this.context = context;
        photoDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img_bg)
                .showImageForEmptyUri(R.drawable.default_img_bg).showImageOnFail(R.drawable.default_img_bg)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        headDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_headload_bg)
                .showImageForEmptyUri(R.drawable.default_headload_bg).showImageOnFail(R.drawable.default_headload_bg)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        expDisplayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

        this.layoutInflater = LayoutInflater.from(context);
        // Only the first element of the returned array is used, as the screen width.
        screenSize = ImageUtils.getScreenSize(context);
        screenWidth = screenSize[0];
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

        // For a screen 1080 pixels wide this gives "1080x1080".
        this.qiniuSuffix = screenWidth + "x" + screenWidth;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public HomeItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids are not stable when entries move.
        return position;
    }

    /**
     * Lets outside code read the holders recorded by position, for example to reach a row's strip.
     */
    public Map<Integer, ViewHolder> getCommentHolderMap() {
        return commentHolderMap;
    }

    /**
     * Replacing the map drops the holders recorded so far until getView records new ones.
     */
    public void setCommentHolderMap(Map<Integer, ViewHolder> commentHolderMap) {
        this.commentHolderMap = commentHolderMap;
    }

    /**
     * Reuses the tagged holder when Android passes back a row; otherwise it inflates the layout
     * for the row's type. It then fills the views from the model and rewires every listener on
     * each bind, because a reused row may now show a different entry.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case ACTIVITY_TYPE:
                    convertView = layoutInflater.inflate(R.layout.home_list_activity_item, null);
                    holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                    holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
                    holder.tv_official = (TextView) convertView.findViewById(R.id.tv_official);
                    holder.tv_activity_detail = (TextView) convertView.findViewById(R.id.tv_activity_detail);
                    holder.iv_pic = (TouchClickImageView) convertView.findViewById(R.id.iv_pic);
                    holder.rl_item_root = convertView.findViewById(R.id.rl_item_root);

                    break;
                default:
                    convertView = layoutInflater.inflate(R.layout.home_list_item, null);
                    holder.rl_head = convertView.findViewById(R.id.rl_head);
                    holder.rl_content = convertView.findViewById(R.id.rl_content);
                    holder.v_praise = convertView.findViewById(R.id.v_praise);
                    holder.rl_head = convertView.findViewById(R.id.rl_head);
                    holder.ll_favorite = convertView.findViewById(R.id.ll_favorite);
                    holder.ll_comment = convertView.findViewById(R.id.ll_comment);
                    holder.iv_user_head = (CircleImageView) convertView.findViewById(R.id.iv_user_head);
                    holder.iv_pic = (TouchClickImageView) convertView.findViewById(R.id.iv_pic);
                    holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
                    holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_no_comment_text = (TextView) convertView.findViewById(R.id.tv_no_comment_text);
                    holder.tv_favorite_count = (TextView) convertView.findViewById(R.id.tv_favorite_count);
                    holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
                    holder.et_comment = (CustomTextView) convertView.findViewById(R.id.et_comment);
                    holder.ib_more = (ImageButton) convertView.findViewById(R.id.ib_more);
                    holder.ib_favorite = (ImageButton) convertView.findViewById(R.id.ib_favorite);
                    holder.ib_comment = (ImageButton) convertView.findViewById(R.id.ib_comment);
                    holder.hl_list = (HorizontalListView) convertView.findViewById(R.id.hl_list);
                    // Each common row gets its own strip adapter starting with an empty list; each
                    // bind then hands it the current item's comments.
                    holder.imageAdapter = new ImageAdapter(context, new ArrayList<CommentModel>());
                    holder.hl_list.setAdapter(holder.imageAdapter);
                    break;
            }

            // Storing the holder as the tag lets later binds skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HomeItemModel model = items.get(position);
        // Refreshed on every bind because all click and strip callbacks read the item through this
        // field.
        holder.position = position;
        String ImageBg = model.getBg();
        switch (type) {
            case ACTIVITY_TYPE:
                // Avatars are requested with a fixed query suffix appended to the head image URL.
                imageLoader.displayImage(model.getHead_img() + "?imageView/2/w/50/h/50", holder.iv_user_head,
                        headDisplayOptions);
                imageLoader.displayImage(model.getPic_url() + "?imageMogr/v2/thumbnail/" + qiniuSuffix, holder.iv_pic,
                        photoDisplayOptions);
                // Only a bg of "0" gives a white backdrop; any other value, including null, gives
                // black.
                if ("0".equals(ImageBg)) {
                    holder.iv_pic.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                } else {
                    holder.iv_pic.setBackgroundColor(context.getResources().getColor(android.R.color.black));
                }

                // Activity entries must carry a non-null pic_new_action for the title and
                // description.
                holder.tv_official.setText(model.getPic_new_action().getTitle());
                holder.tv_activity_detail.setText(model.getPic_new_action().getDesc());

                // The tag lets onClick and clicked find the holder and so the position.
                holder.rl_item_root.setTag(holder);
                holder.rl_item_root.setOnClickListener(this);
                holder.iv_pic.setCallBack(this);
                holder.iv_pic.setTag(holder);
                break;
            default:
                // Hands the item's comment list to the strip so appended comments appear after
                // notifyDataSetChanged.
                holder.imageAdapter.setListview(holder.hl_list);
                holder.imageAdapter.setDataSource(items.get(position).getComments());
                holder.imageAdapter.notifyDataSetChanged();
                // Both overlays start hidden so a reused row shows no stale comment; parseComments
                // shows one again only when there is a comment to show.
                holder.et_comment.setVisibility(View.GONE);
                holder.iv_comment.setVisibility(View.GONE);

                imageLoader.displayImage(model.getHead_img() + "?imageView/2/w/50/h/50", holder.iv_user_head,
                        headDisplayOptions);
                imageLoader.displayImage(model.getPic_url() + "?imageMogr/v2/thumbnail/" + qiniuSuffix, holder.iv_pic,
                        photoDisplayOptions);
                if ("0".equals(ImageBg)) {
                    holder.iv_pic.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                } else {
                    holder.iv_pic.setBackgroundColor(context.getResources().getColor(android.R.color.black));
                }
                holder.tv_user_name.setText(model.getNick_name());
                // Shows the text DataManager.getTimeBetween derives from the item's date_time.
                String disTime = DataManager.getTimeBetween(model.getDate_time());
                holder.tv_time.setText(disTime);
                holder.tv_comment_count.setText("" + model.getCommentsCount());
                holder.tv_favorite_count.setText("" + model.getFavorite());
                // 查看是不是有评论数据
                if (model.getComments() == null || model.getComments().isEmpty()) {
                    holder.tv_no_comment_text.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_no_comment_text.setVisibility(View.GONE);
                    // Index 0 overlays the first loaded comment; onScrollStop later switches to
                    // others.
                    parseComments(holder, 0);
                }
                // Zero means not yet favorited; any other value marks the button selected.
                if (model.getIsFavorite() == 0) {
                    holder.ib_favorite.setSelected(false);
                } else {
                    holder.ib_favorite.setSelected(true);
                }
                // The strip is hidden on each bind; ViewHolder.commentVisiable shows it on
                // request.
                holder.hl_list.setVisibility(View.GONE);

                holder.ll_comment.setTag(holder);
                holder.ll_comment.setOnClickListener(this);
                holder.ib_comment.setTag(holder);
                holder.ib_comment.setOnClickListener(this);
                holder.ll_favorite.setTag(holder);
                holder.ll_favorite.setOnClickListener(this);
                holder.ib_favorite.setTag(holder);
                holder.ib_favorite.setOnClickListener(this);
                holder.rl_head.setTag(holder);
                holder.rl_head.setOnClickListener(this);
                holder.ib_more.setTag(holder);
                holder.ib_more.setOnClickListener(this);
                holder.iv_pic.setCallBack(this);
                holder.iv_pic.setTag(holder);

                // Captured because the callback's own parent parameter shadows the outer one.
                final HorizontalListView tempList = holder.hl_list;
                holder.hl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The first tap only selects a strip entry; a tap on the entry already
                        // selected opens that commenter's profile.
                        if (view == tempList.getSelectedView()) {
                            Log.d("tempList", "isSelected");
                            Params params = new Params();
                            params.put("target_user_uuid", model.getComments().get(position).getUser_uuid());
                            ActivityUtility.switchTo(context, UserInfoActivity.class, params);
                        }
                        tempList.setSelection(position);
                    }
                });
                holder.hl_list.setRunningOutOfDataListener(HomeListAdapter.this, 1);

                holder.hl_list.setTag(holder);
                holder.hl_list.setScrollCallBack(this);
                // A later bind for the same position overwrites the holder stored earlier.
                this.commentHolderMap.put(position, holder);
                break;
        }
        return convertView;
    }

    // pic_type 4 marks an activity item
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getPic_type() == 4 ? ACTIVITY_TYPE : COMMON_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants, or the list recycles rows across layouts.
        return 2;
    }

    @Override
    public void onRunningOutOfData(View root) {
        // The strip is tagged with its holder in getView; an untagged strip is ignored.
        final ViewHolder h = (ViewHolder) root.getTag();
        if (h == null) {
            return;
        }
        // The position is kept here, as the strip's row may be rebound to another position
        // before the response comes.
        final int position = h.position;
        final HomeItemModel model = items.get(position);
        // Nothing is fetched when the count is zero or no comments are loaded yet, since the last
        // loaded comment's date_time is the paging cursor.
        if (model.getCommentsCount() == 0 || model.getComments().isEmpty())
            return;
        // With commentsCount 12 and 10 comments loaded a request is sent; with 10 and 10 it stops.
        if (model.getCommentsCount() <= model.getComments().size())
            return;

        JsonObject jsonobject = new JsonObject();

        jsonobject.addProperty("pic_uuid", model.getPic_uuid());
        int size = model.getComments().size();
        // The date_time of the last loaded comment tells the server where the next page starts.
        jsonobject.addProperty("date_time", model.getComments().get(size - 1).getDate_time());
        RequestParams params = HttpUtil.buildParams("DateLineHandler.getPicCommentsToLast", jsonobject);
        HttpUtil.post("http://backend.example:12300", params, context, new AsyncHttpResponseHandlerNoDialogWrapper(context) {

            @Override
            public void onSuccessHandledException(String response) {
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                // Any code other than success only shows a toast saying more comments could not be
                // loaded.
                if (JsonUtil.jsonElementToInteger(jsonObject.get("code")) != HttpUrls.CODE_SUCCESS) {
                    Toast.makeText(context, "获取更多评论失败", Toast.LENGTH_SHORT).show();
                }else{
                    // If no holder is recorded for the saved position, the new comments are
                    // discarded rather than appended.
                    ViewHolder holder = commentHolderMap.get(position);
                    if (holder != null) {
                        JsonArray data = JsonUtil.jsonElementToArray(jsonObject.get("data"));
                        for (JsonElement jsonElement : data) {
                            CommentModel commentModel = new CommentModel();
                            commentModel = commentModel.fromJson(jsonElement.getAsJsonObject());
                            // Appending to the model's own list keeps the comments for later binds
                            // of this position.
                            model.getComments().add(commentModel);
                        }
                        holder.imageAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Transport failures show a toast blaming the network; the loaded list is left as
                // it was.
                Toast.makeText(context, "网络不好，获取更多评论失败",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean clicked(View v, float x, float y) {
        boolean isClick = false;
        ViewHolder h = (ViewHolder) v.getTag();
        if (h == null) {
            return isClick;
        }
        if (items.get(h.position).getPic_type() == 4) {
            HomeItemModel model = items.get(h.position);
            Intent intent = new Intent(context, ActionDetailActivity.class);
            intent.putExtra("actionModel", model);
            this.context.startActivity(intent);
            return true;
        }
        int[] location = new int[2];
        h.iv_pic.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
        int picX = location[0];
        int picY = location[1];
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(gson.toJson(items.get(h.position)), JsonObject.class);
        jsonObject.addProperty("offsetX", x - picX);
        jsonObject.addProperty("offsetY", y - picY);
        Params paramsdata = Params.build().put("picJsonObject", jsonObject.toString());
        ActivityUtility.switchTo(context, PublicActivity.class, paramsdata);
        ((Activity) context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        return true;
    }

    @Override
    public void onScrollStop(View root, int currentItem) {
        ViewHolder h = (ViewHolder) root.getTag();
        if (h == null) {
            return;
        }
        parseComments(h, currentItem);
    }

    @Override
    public void onClick(final View v) {
        // Favorite taps use a 2000 ms double-tap window so a toggle cannot be resent before its
        // response; other taps use the CommonUtils default.
        if (v.getId() == R.id.ib_favorite || v.getId() == R.id.ll_favorite) {
            if (CommonUtils.isFastDoubleClick(v, 2000)) {
                return;
            }
        } else if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }

        ViewHolder h = (ViewHolder) v.getTag();
        if (h == null) {
            return;
        }
        // Views are told apart by id; activity rows and common rows register different ids.
        switch (v.getId()) {
            case R.id.rl_item_root:
                HomeItemModel model = items.get(h.position);
                Intent intent = new Intent(context, ActionDetailActivity.class);
                intent.putExtra("actionModel", model);
                this.context.startActivity(intent);
                break;
            case R.id.rl_head:
                String userId = items.get(h.position).getUser_uuid();
                Params params = new Params();
                params.put("target_user_uuid", userId);
                ActivityUtility.switchTo(context, UserInfoActivity.class, params);
                break;
            case R.id.ll_favorite:
            case R.id.ib_favorite:
                clickPraise(v, h, items.get(h.position));
                break;
            case R.id.ll_comment:
            case R.id.ib_comment:
                clickComment(items.get(h.position));
                break;
            case R.id.ib_more:
                clickMore(items.get(h.position), h);
                break;
            default:
                break;
        }
    }

    /**
     * Picks add or cancel from the favorite state at click time and calls DataManager.showView
     * with that state and v_praise before any response. It loads the matching sound, then posts
     * the request. Only a success response changes the count, flag and button. Responses for a
     * banned user or a blocking owner show a toast, and other codes change nothing.
     */
    public void clickPraise(View v, final ViewHolder h, final HomeItemModel model) {
        final String userId = model.getUser_uuid();
        final String picUuid = model.getPic_uuid();
        final int isFavorite = model.getIsFavorite();
        DataManager.showView(context, isFavorite, h.v_praise);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(context, "userid"));
        jsonObject.addProperty("pic_uuid", picUuid);
        RequestParams params;
        if (isFavorite == 0) { // 点赞
            // SoundPool loads asynchronously; the returned ID is kept in music and played once the
            // server confirms.
            music = sp.load(context, R.raw.admiresuccess, 1);
            // Only the add request names the owner of the picture; cancel sends just the caller
            // and picture.
            jsonObject.addProperty("target_user_uuid", userId);
            params = HttpUtil.buildParams("PicHandler.addFavorite", jsonObject);
        } else { // 取消点赞
            music = sp.load(context, R.raw.canceladmire, 1);
            params = HttpUtil.buildParams("PicHandler.cancelFavorite", jsonObject);
        }
        HttpUtil.post("http://backend.example:12300", params, context, new AsyncHttpResponseHandlerNoDialogWrapper(context) {

            @Override
            public void onSuccessHandledException(String response) {
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                if (HttpUrls.CODE_TITLE == code) {
                    // 用户已经被封
                    ToastUtil.show(context, "用户已经被封");
                } else if (HttpUrls.CODE_BLACKLISTS_USER == code) {
                    // 对方已将你屏蔽，操作失败，操作失败
                    ToastUtil.show(context, "对方已将你屏蔽，操作失败，操作失败");
                } else if (HttpUrls.CODE_SUCCESS == code) {
                    // Sound is played unless the "sounds" preference is false; it defaults to
                    // true.
                    if (SharedPrefsUtils.getBooleanPreference(context, "sounds", true))
                        sp.play(music, 1, 1, 0, 0, 1);
                    // For favorite 7 with isFavorite 0 this stores 8 and 1; the captured
                    // isFavorite decides the direction, not the model's value at response time.
                    int favorites = model.getFavorite();
                    if (isFavorite == 0) {
                        model.setFavorite(++favorites);
                        model.setIsFavorite(1);
                        h.ib_favorite.setSelected(true);
                    } else {
                        model.setFavorite(--favorites);
                        model.setIsFavorite(0);
                        h.ib_favorite.setSelected(false);
                    }
                    h.tv_favorite_count.setText("" + model.getFavorite());
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Toast.makeText(context, "点赞不成功,请检查网络或稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens PublicActivity with the item's JSON, a centre offset of half the screen width on both
     * axes (540 and 540 on a 1080-wide screen) and mscale 0.
     */
    public void clickComment(final HomeItemModel model) {
        // 跳转到添加评论界面
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(gson.toJson(model), JsonObject.class);
        jsonObject.addProperty("offsetX", Math.abs(screenWidth / 2));
        jsonObject.addProperty("offsetY", Math.abs(screenWidth / 2));
        jsonObject.addProperty("mscale", 0);
        Params paramsdata = Params.build().put("picJsonObject", jsonObject.toString());
        ActivityUtility.switchTo(context, PublicActivity.class, paramsdata);
        ((Activity) context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Treats the item as shielded unless its owner is in FunApplication.jsonList. It marks it as
     * the caller's own when the stored userid matches. Any exception while building or showing the
     * popup is printed and the tap does nothing more.
     */
    public void clickMore(HomeItemModel model, ViewHolder h) {
        final String userId = model.getUser_uuid();
        boolean isShield = true;
        if (FunApplication.jsonList.contains(userId))
            isShield = false;

        boolean isMe = true;
        String myUserId = SharedPrefsUtils.getStringPreference(context, "userid");
        if (!myUserId.equals(userId))
            isMe = false;
        try {
            SharePopupWindow sharePopup = new SharePopupWindow(context, isMe, isShield, model, h.position);
            sharePopup.setIsShield(isShield);
            // The popup is anchored to the rl_item_root view found in the Activity, at the bottom
            // centre.
            sharePopup.showAtLocation((View) ((Activity) context).findViewById(R.id.rl_item_root),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析评论数据，并显示评论
     * 
     * @param holder
     * @param position
     */
    private void parseComments(final ViewHolder holder, int position) {
        Gson gson = new Gson();
        if (!items.get(holder.position).getComments().isEmpty()) {
            JsonObject commentJson = gson.fromJson(gson.toJson(items.get(holder.position).getComments().get(position)),
                    JsonObject.class);
            String comment = JsonUtil.jsonElementToString(commentJson.get("comment"));
            int bubbleId = JsonUtil.jsonElementToInteger(commentJson.get("bubble_id"));
            JsonUtil.jsonElementToString(commentJson.get("offset"));
            String scaleStr = JsonUtil.jsonElementToString(commentJson.get("scale"));
            String locationxStr = JsonUtil.jsonElementToString(commentJson.get("pic_locationx"));
            String locationyStr = JsonUtil.jsonElementToString(commentJson.get("pic_locationy"));
            String decodeStr = DataManager.decodeStr(comment);
            if (StringUtils.isEmpty(decodeStr)) {
                // 评论内容为空
                return;
            }
            // bubble_id -3 gives index 2, bubble_id 5 gives index 4, and bubble_id 0 gives -1,
            // which the text branch resets to 0.
            int index = Math.abs(bubbleId) - 1;
            holder.et_comment.setTextColor(Color.BLACK);
            // Tested before the positive branch so 999 never becomes a drawable name.
            if (bubbleId == 999) {
                // new emoji
                String newexpre_id = JsonUtil.jsonElementToString(commentJson.get("newexpre_id"));
                // 显示新版
                holder.iv_comment.setVisibility(View.VISIBLE);
                holder.et_comment.setVisibility(View.GONE);
                imageLoader.displayImage("http://images.example/" + newexpre_id,
                holder.iv_comment, expDisplayOptions);
                holder.iv_comment.setOnClickListener(commentListener(commentJson, items.get(holder.position).getUser_uuid(),
                        items.get(holder.position).getNick_name(), holder));
                // The location and scale fields must hold numeric strings for Double.valueOf.
                showCommentsView(Double.valueOf(locationxStr), Double.valueOf(locationyStr), Double.valueOf(scaleStr), false, holder);

            } else if (bubbleId > 0) {
                holder.iv_comment.setVisibility(View.VISIBLE);
                holder.et_comment.setVisibility(View.GONE);
                // Decoded text "abc" with bubble_id 3 looks up the drawable named "abc2".
                String drawableName = decodeStr + index;
                int resId = ResourceUtil.getDrawableId(context, drawableName);
                Log.e("", drawableName + "," + resId);
                // A zero id means no drawable has that name, and the image view keeps whatever it
                // showed before.
                if (resId != 0) {
                    // Wrapping the resource id in the drawable scheme lets ImageLoader load it
                    // like a URL.
                    String imageUrl = ImageDownloader.Scheme.DRAWABLE.wrap("" + resId);
                    imageLoader.displayImage(imageUrl, holder.iv_comment, photoDisplayOptions);
                }
                holder.iv_comment.setOnClickListener(commentListener(commentJson, items.get(holder.position).getUser_uuid(),
                        items.get(holder.position).getNick_name(), holder));
                showCommentsView(Double.valueOf(locationxStr), Double.valueOf(locationyStr), Double.valueOf(scaleStr), false, holder);
            } else if (bubbleId <= 0) {

                // Out-of-range styles and bubble_id 0 fall back to the first text style; negative
                // ids always give an index of zero or more.
                if (bubbleId == 0 || index >= FunConstants.textCommentsStrIds.length) {
                    index = 0;
                }
                holder.et_comment.setOnClickListener(commentListener(commentJson, items.get(holder.position).getUser_uuid(),
                        items.get(holder.position).getNick_name(), holder));
                holder.et_comment.setVisibility(View.VISIBLE);
                holder.iv_comment.setVisibility(View.GONE);
                holder.et_comment.setText(decodeStr);
                // When both CommonUtils.repleyFirstIndex and repleyLastIndex find a range, that
                // range is greyed; this local sp shadows the SoundPool field.
                int firstIndex = CommonUtils.repleyFirstIndex(decodeStr);
                if (firstIndex != -1) {
                    int lastIndex = CommonUtils.repleyLastIndex(decodeStr);
                    if (lastIndex != -1) {
                        Spannable sp = holder.et_comment.getText();
                        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_time_grey)),
                                firstIndex, lastIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.et_comment.setText(sp);
                    }
                }
                String drawableName = FunConstants.textCommentsStrIds[index];
                // Styles whose name begins with "black" get white text so it stays readable; all
                // others get black.
                if (drawableName.startsWith("black")) {
                    holder.et_comment.setTextColor(Color.WHITE);
                }else{
                    holder.et_comment.setTextColor(Color.BLACK);
                }
                // The background comes from the table at the same index as the style name, so both
                // tables must stay in step.
                int resId = FunConstants.textCommentsIds[index];
                if (resId != 0) {
                    holder.et_comment.setBackgroundResource(resId);
                }
                showCommentsView(Double.valueOf(locationxStr), Double.valueOf(locationyStr), Double.valueOf(scaleStr), true, holder);
            }
        }
    }

    /**
     * Gets RelativeLayout params from CommentViewUtils.showCommentsViewForRL, using the screen
     * width, the stored picture location and the scale. It then shows exactly one of the two
     * overlays with those params. The text bubble also gets 20 dp of padding on every side.
     */
    public void showCommentsView(double locationx, double locationy, double scale, boolean isText, ViewHolder holder) {
        RelativeLayout.LayoutParams commentViewLayoutParams = CommentViewUtils.showCommentsViewForRL(screenWidth,
                locationx, locationy, scale);

        if (isText) {
            // dip2px turns 20 dp into pixels for the current screen density.
            int basePading = DensityUtil.dip2px(context, 20);
            int right = (int)(basePading*scale);
            int bottom = (int) (basePading * scale);
            holder.et_comment.setPadding(basePading, basePading, basePading, basePading);
            holder.et_comment.setLayoutParams(commentViewLayoutParams);
            holder.et_comment.setVisibility(View.VISIBLE);
            holder.iv_comment.setVisibility(View.GONE);
        } else {
            holder.iv_comment.setLayoutParams(commentViewLayoutParams);
            holder.et_comment.setVisibility(View.GONE);
            holder.iv_comment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a shown comment first broadcasts the stop signal. It then opens PublicActivity for a
     * result with request code 10, passing the comment's JSON with picUuid, qiniuKey, picUserId
     * and replyNickName added under the key coommentJsonObject.
     */
    private View.OnClickListener commentListener(final JsonObject jsonObject, final String picUserId, final String replyNickName, final ViewHolder h) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps closer together than the CommonUtils window are ignored.
                if (!CommonUtils.isFastDoubleClick(v)) {
                    // 评论时跳转到添加评论界面

                    sendStopCycleBroadcast();

                        // picUuid and qiniuKey come through h.position at tap time, while
                        // picUserId and replyNickName were captured when the listener was built;
                        // adding the same property again on a later tap replaces the value.
                        jsonObject.addProperty("picUuid", items.get(h.position).getPic_uuid());
                        jsonObject.addProperty("qiniuKey", items.get(h.position).getQiniu_key());
                        jsonObject.addProperty("picUserId", picUserId);
                        jsonObject.addProperty("replyNickName", replyNickName);
                        Params params = Params.build().put("coommentJsonObject", jsonObject.toString());
                        ActivityUtility.switchTo((Activity) context, PublicActivity.class, params, 10);
                        ((Activity) context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

                }
            }
        };
    }

    /**
     * Only receivers registered with LocalBroadcastManager in this process get the
     * STOP_CYCLE_BROADCAST action.
     */
    public void sendStopCycleBroadcast() {
        Intent intent = new Intent("STOP_CYCLE_BROADCAST");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Inner class, not static, so its methods can reach items and parseComments; activity rows
     * fill only a subset of these fields.
     */
    public class ViewHolder {
        View rl_item_root;
        View rl_head;
        View rl_content;
        CircleImageView iv_user_head;
        TouchClickImageView iv_pic;
        TextView tv_user_name;
        TextView tv_favorite_count;
        TextView tv_comment_count;
        ImageButton ib_favorite;
        ImageButton ib_more;
        View ll_favorite;
        View ll_comment;
        ImageButton ib_comment;
        ImageAdapter imageAdapter;
        CarouselView carendarview;
        TextView tv_official;
        TextView tv_activity_detail;
        TextView tv_time;
        HorizontalListView hl_list;
        ImageView iv_comment;
        CustomTextView et_comment;
        View v_praise;
        TextView tv_no_comment_text;
        /**
         * The list position last bound to this row, used to look up the model when a callback
         * fires.
         */
        int position;

        public ViewHolder() {
        }

        public HorizontalListView getHl_list() {
            return hl_list;
        }

        /**
         * Shows the strip and overlays the first comment when the item has any.
         */
        public void commentVisiable() {
            this.hl_list.setVisibility(View.VISIBLE);
            if (!items.get(position).getComments().isEmpty()) {
                parseComments(this, 0);
            }
        };

        /**
         * Hides the strip and both overlays, undoing commentVisiable.
         */
        public void commentGone() {
            this.hl_list.setVisibility(View.GONE);
            this.iv_comment.setVisibility(View.GONE);
            this.et_comment.setVisibility(View.GONE);
        };

    }

}
