/*
 * Lets the user publish a new photo, comment on someone's picture, or reply to a comment, by
 * placing a text bubble or a picture sticker over a square copy of the picture. The intent extras
 * decide the mode: a file path means publishing, "picJsonObject" means commenting, and
 * "coommentJsonObject" means replying. onCreate reads those extras, sizes and places the comment
 * views, wires the touch and click listeners, and loads the sticker categories from cache or from
 * the server. On submit, comment modes post straight to the comments handler. Publish mode first
 * fetches an upload token, uploads the bitmap through the Qiniu SDK, and then either posts the
 * placed comment or broadcasts success and finishes. The flags isRelease, isComment, isrecomment
 * and type, together with the enabled state of submitItem, are shared by all these paths and
 * decide which branch each listener takes.
 */
package cn.briveto.fun.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.briveto.fun.R;
import cn.briveto.fun.adapter.holder.StickerGalleryGridViewHolder;
import cn.briveto.fun.common.Base64Utils;
import cn.briveto.fun.common.BitmapUtils;
import cn.briveto.fun.common.FunConstants;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommentViewUtils;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.DensityUtil;
import cn.briveto.fun.util.DensityUtils;
import cn.briveto.fun.util.GetpersonpicReflash;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.CustomTextView;
import com.github.snowdream.android.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.utils.InputStreamAt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * 先请求getuptoken,再上传头像
 *
 */
@SuppressWarnings("deprecation")
public class PublicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  /**
   * Square picture view, sized to the screen width in onCreate; its on-screen position is the
   * origin that comment coordinates are measured from.
   */
  @InjectView(R.id.pic_imageview)
  ImageView picImageView;

  /**
   * Wrapper around both sticker pickers; the type buttons show it, and choosing a bubble or a
   * sticker hides it again.
   */
  @InjectView(R.id.sticky_gridview_wrapper)
  View stickyGridviewWrapper;

  /**
   * Text bubble; its FrameLayout margins are its position over the picture, and its tag holds the
   * chosen bubble strId, which setCommentMessage later splits on "_".
   */
  @InjectView(R.id.comment_edittext)
  CustomTextView commentEditText;

  /**
   * Picture-sticker view; its tag holds the picUuid of the chosen sticker, and its margins are its
   * position over the picture.
   */
  @InjectView(R.id.comment_imageview)
  ImageView commentImageView;

  /**
   * Switches the comment form to picture stickers.
   */
  @InjectView(R.id.show_image_comment_button)
  Button showImageCommentButton;

  /**
   * Switches the comment form to text bubbles.
   */
  @InjectView(R.id.show_text_comment_button)
  Button showTextCommentButton;

  /**
   * Horizontal picker of bubble styles, filled from textEmoticonTwoWayGridViewAdapterData.
   */
  @InjectView(R.id.text_emoticon_twowaygridview)
  TwoWayGridView textEmoticonTwoWayGridView;

  /**
   * Created in setListener; setDefaultComments and switchCommentType read item 0 from it, so it
   * must exist before either of them runs.
   */
  private EasyAdapter<JsonObject> textEmoticonTwoWayGridViewAdapter;
  /**
   * One JsonObject per bubble style, pairing a drawable id ("id") with its string key ("strId"),
   * built in initData.
   */
  private List<JsonObject> textEmoticonTwoWayGridViewAdapterData;
  /**
   * Built in initData from the picture comment id arrays, in the same shape as the text list.
   */
  private List<JsonObject> picEmoticonTwoWayGridViewAdapterData;

  /**
   * Parsed JSON of the picture or comment this screen answers; stays null in publish mode.
   */
  private JsonObject jsondata;

  /**
   * Storage key of the target picture; passed with picUuid to GetpersonpicReflash.loadPublicImage
   * to show it.
   */
  private String qiniuKey;
  /**
   * Owner of the picture (comment mode) or author of the comment (reply mode); sent as
   * target_user_uuid.
   */
  private String targetUserId;
  /**
   * Picture the comment is attached to; in publish mode the uploaded picture's id is used instead.
   */
  private String picUuid;
  /**
   * True in both comment modes, so submit posts a comment without any upload.
   */
  private boolean isComment;
  /**
   * True only in reply mode; positions the bubble from the stored scale and refills it with the
   * reply prefix.
   */
  private boolean isrecomment;

  /**
   * Bubble anchor read from the intent: integers from the picture JSON in comment mode, numeric
   * strings in reply mode.
   */
  private double offsetX, offsetY;
  /**
   * Stored scale of the comment being replied to; passed to CommentViewUtils.showCommentsView.
   */
  private double scaleStr;

  /**
   * Screen width in pixels; refreshed on each photo touch, and used as the drag bound because the
   * picture is square.
   */
  private int screenWidth;

  /**
   * Bitmap decoded from the publish path; uploaded by uploadPortrait and null in the comment
   * modes.
   */
  private Bitmap mBitmap;

  /**
   * Becomes the reply prefix in reply mode; setCommentImageResource writes it into the bubble each
   * time a text style is applied.
   */
  private String DEFALUT_COMMENT = "";

  // 监听事件相关变量
  private float pdx = 0.0f;

  /**
   * Together with pdx, the distance between the finger and the sticker's margins at ACTION_DOWN,
   * so the sticker keeps its grab point while dragging.
   */
  private float pdy = 0.0f;

  /**
   * Last raw touch x accepted by the sticker drag.
   */
  private float px = 0.0f;

  /**
   * Last raw touch y accepted by the sticker drag.
   */
  private float py = 0.0f;

  /**
   * Distance between the finger and the bubble's left margin at ACTION_DOWN.
   */
  private float tdx = 0.0f;

  /**
   * Distance between the finger and the bubble's top margin at ACTION_DOWN.
   */
  private float tdy = 0.0f;

  /**
   * Latest raw x seen while dragging the bubble.
   */
  private float tx = 0.0f;

  /**
   * Latest raw y seen while dragging the bubble.
   */
  private float ty = 0.0f;

  /**
   * Read from the picture JSON in comment mode.
   */
  private int stateX;

  /**
   * Read from the picture JSON in comment mode.
   */
  private int stateY;

  /**
   * [width, height] of the bubble and sticker for the current screen width, from CommentViewUtils;
   * the drag bounds and tap placement depend on it.
   */
  private int[] commentViewSize;

  /**
   * [width, height] of the screen taken in onCreate.
   */
  private int[] screenSizes;
  

  /**
   * True in publish mode until a comment is placed; while it is true, the first tap on the photo
   * places the bubble and no default comment is applied.
   */
  private boolean isRelease;

  /**
   * Records whether the last bubble gesture moved more than 3 px on both axes.
   */
  private boolean isStartingTouch;

  /**
   * Submit menu item; disabled while a request is in flight, and the drag listeners stop moving
   * views while it is disabled.
   */
  private MenuItem submitItem;

  /**
   * Which comment form is active: a picture sticker or a text bubble.
   */
  private enum Type {
    PIC, TEXT
  }

  /**
   * Starts as PIC in initData; decides how validate checks input and what setCommentMessage sends.
   */
  private Type type;
  private int bubbleid;
  /**
   * Intent extra "action_crop_id"; when non-empty it picks the activity upload token, adds x:actid
   * to the upload, and changes the success broadcast.
   */
  private String actionId;
  /**
   * True while the comment guide overlay covers the screen, so sendMessage does not raise the
   * keyboard underneath it.
   */
  private boolean isgreendhands;
  /**
   * Set after the first tap places the bubble in publish mode, so later taps on the photo no
   * longer move it.
   */
  private boolean isOnclicOrTouch;
  
  /**
   * Full-screen overlay that shows the first-use guide images and is dismissed by tapping.
   */
  @InjectView(R.id.image)
  ImageView activitypublic;
  
  /**
   * Relative layout from the activity_public layout.
   */
  @InjectView(R.id.relative)
  RelativeLayout relative;
  
  /**
   * Row of sticker category tabs; child i belongs to panel i in expressionPanel.
   */
  @InjectView(R.id.expression_bar)
  LinearLayout expressionBar;
  
  /**
   * Wrapper of the sticker category bar and panels, shown only for the PIC type.
   */
  @InjectView(R.id.expression_view_wrapper)
  View expressionViewWrapper;
  
  /**
   * Stacked category panels; only the selected one is visible.
   */
  @InjectView(R.id.expression_panel)
  FrameLayout expressionPanel;
  
  /**
   * Inflates the tab and panel layouts for the sticker categories.
   */
  @Inject
  LayoutInflater mInflater;
  private ImageSize imageSize;
  /**
   * Placeholder, RGB_565 and memory/disk caching used for the category tab icons.
   */
  private DisplayImageOptions photoDisplayOptions;
  /**
   * Owner of the picture in reply mode, sent as pic_user_uuid.
   */
  private String picUserUuid;

  /**
   * Setup order matters: initData sets the mode flags and builds the adapter data, setListener
   * builds the adapter, setLayoutParams uses the offsets, and setDefaultComments reads item 0 of
   * the adapter.
   */
  @Override
  protected void onCreateHandledException(Bundle savedInstanceState) {
    // The layout is set before any injected view is used below.
    setContentView(R.layout.activity_public);
    imageSize = new ImageSize(100, 100);
    screenSizes = getScreenSize(this);
    screenWidth = screenSizes[0];
    // Width and height are both the screen width, so the picture is square; a 1080 px wide screen
    // gives a 1080×1080 view.
    FrameLayout.LayoutParams publicPicImageviewLayoutParams =
        new FrameLayout.LayoutParams(screenWidth, screenWidth);
    picImageView.setLayoutParams(publicPicImageviewLayoutParams);

    // Empty or missing means an ordinary publish; a value routes the upload and the broadcasts to
    // the activity variant.
    actionId = getIntent().getStringExtra("action_crop_id");

    // IN_SAMPLE_POWER_OF_2 decodes icons at a power-of-two sample size, and RGB_565 halves memory
    // per pixel compared with ARGB_8888.
    photoDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img_bg)
        .showImageForEmptyUri(R.drawable.default_img_bg)
        .showImageOnFail(R.drawable.default_img_bg).bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    
    // setDefaultComments must run after setListener, because it reads
    // textEmoticonTwoWayGridViewAdapter, which setListener creates.
    settingActionBar();
    initData();
    setLayoutParams();
    setListener();
    setDefaultComments();
    initExpression();  
  }

  /**
   * Uses the category JSON cached under "expressionData" when present; otherwise asks the server
   * for data newer than the cached "expressionVersion" (default 0) and caches what it receives.
   */
  private void initExpression() {
      String data = SharedPrefsUtils.getStringPreference(this, "expressionData");
      if (StringUtils.isNotEmpty(data)) {
          // The cached value must be a JSON array; Gson throws while parsing anything else.
          JsonArray jsonArray = new com.google.gson.JsonParser().parse(data).getAsJsonArray();
          initExpressionView(jsonArray);
      } else {
          // With no cache, the stored version is sent, so a missing version requests everything
          // from 0.
          int version = SharedPrefsUtils.getIntegerPreference(this , "expressionVersion",0);
          JsonObject jsonobject = new JsonObject();
          jsonobject.addProperty("version", version);
          RequestParams params = HttpUtil.buildParams("ExpressionHandler.getExpressionDataByVersion", jsonobject);
          HttpUtil.get("http://api.sample.example:12300", params, this,
                  new AsyncHttpResponseHandlerNoDialogWrapper(this) {
                      @Override
                      public void onSuccessHandledException(String response) {
                          com.github.snowdream.android.util.Log.e(response);
                          JsonObject jsonObject = new com.google.gson.JsonParser().parse(response).getAsJsonObject();
                          // A non-success code, or an empty data array, leaves the category bar
                          // and panels empty for this screen.
                          if (JsonUtil.jsonElementToInteger(jsonObject.get("code")) == HttpUrls.CODE_SUCCESS) {
                              JsonArray data = JsonUtil.jsonElementToArray(jsonObject.get("data"));
                              int size = data.size();
                              if (size > 0) {
                                  initExpressionView(data);
                                  int version = JsonUtil.jsonElementToInteger(jsonObject.get("version"));
                                  // Version and data are saved together, so the next launch builds
                                  // the views from the cache without a request.
                                  SharedPrefsUtils.setIntegerPreference(PublicActivity.this, "expressionVersion", version);
                                  SharedPrefsUtils.setStringPreference(PublicActivity.this, "expressionData", data.toString());
                              }
                          }
                      }
                  });
      }
  }

  /**
   * For each category, builds a tab and a panel with the same index i, which switchPanel relies on
   * to pair them by child position.
   */
  private void initExpressionView(JsonArray data) {
      int size = data.size();
      // Every tab gets weight 1, so with 4 categories each tab takes a quarter of the bar.
      expressionBar.setWeightSum(size);
      for (int i = 0; i < size; i++) {
          JsonObject jsonObject = data.get(i).getAsJsonObject();
          JsonArray singleTypeData = JsonUtil.jsonElementToArray(jsonObject.get("singleTypeData"));
          String iconUrl = JsonUtil.jsonElementToString(jsonObject.get("iconUrl"));
          // 1 shows the "new" mark on the tab and 0 hides it.
          int newFlag = JsonUtil.jsonElementToInteger(jsonObject.get("typeNew"));
          buildExpressionBar(size, i,iconUrl , newFlag, jsonObject, data);
          buildExpressionPanel(i, singleTypeData);
      }
  }

  /**
   * Splits one category's stickers into pages of 8, each a 4-column grid (two rows), inside a
   * ViewPager, with page dots when there is more than one page.
   */
  private void buildExpressionPanel(int index,JsonArray singleTypeData) {
      FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      View view = mInflater.inflate(R.layout.expression_panel_view, null);
      ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_contains);
      final LinearLayout layoutPoint = (LinearLayout) view.findViewById(R.id.iv_image);
      ArrayList<View> pageViews = new ArrayList<View>();

      int expressionSize = singleTypeData.size();
      int pageSize = 8;
      // Ceiling division: 17 stickers give (17 + 7) / 8 = 3 pages, and 0 stickers give 0 pages and
      // an empty pager.
      int totalPageNum = (expressionSize + pageSize-1) / pageSize;

      Gson gson = new Gson();
      // Gson turns the JsonArray into a List so that each page can be a subList slice.
      List<JsonObject> expressionList = gson.fromJson(singleTypeData,
              new TypeToken<List<JsonObject>>() {
              }.getType());

      // 5 dp converted to pixels, used both for the grid padding and for the cell spacing.
      int padding = DensityUtils.dip2px(this,5);
      int spacing = DensityUtils.dip2px(this,5);
      for (int j = 0; j < totalPageNum; j++) { // 每页
          GridView gridView = null;
          // The last page's end is clamped to the list size: with 17 stickers, page 2 covers
          // indices 16 to 17, a single sticker. Earlier pages always take a full 8.
          if (j == (totalPageNum - 1)) {
              List<JsonObject> sublist = expressionList.subList(pageSize * j, pageSize*(j+1) > expressionSize ? (expressionSize) : pageSize*(j+1));
              gridView = new GridView(this);
              // The subList is a view over expressionList, so the adapter reads the same
              // JsonObjects.
              GridViewAdapte adapter = new GridViewAdapte(this, sublist);
              gridView.setAdapter(adapter);
              // All sticker grids report to the activity's onItemClick, which reads the clicked
              // sticker from the cell's ViewHolder.
              gridView.setOnItemClickListener(this);
              gridView.setNumColumns(4);
              gridView.setBackgroundColor(Color.TRANSPARENT);
              gridView.setHorizontalSpacing(spacing);
              gridView.setVerticalSpacing(spacing);
              gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
              gridView.setCacheColorHint(0);
              gridView.setPadding(padding,padding,padding,padding);
              gridView.setSelector(R.drawable.bs_list_selector);
              FrameLayout.LayoutParams gridviewParm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              gridView.setLayoutParams(gridviewParm);
              gridView.setGravity(Gravity.CENTER);
          } else {
              gridView = new GridView(this);
              GridViewAdapte adapter = new GridViewAdapte(this, expressionList.subList(pageSize * j, pageSize*(j+1)));
              gridView.setAdapter(adapter);
              gridView.setOnItemClickListener(this);
              gridView.setNumColumns(4);
              gridView.setBackgroundColor(Color.TRANSPARENT);
              gridView.setHorizontalSpacing(spacing);
              gridView.setVerticalSpacing(spacing);
              gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
              gridView.setCacheColorHint(0);
              gridView.setPadding(padding,padding,padding,padding);
              gridView.setSelector(R.drawable.bs_list_selector);
              FrameLayout.LayoutParams gridviewParm = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              gridView.setLayoutParams(gridviewParm);
              gridView.setGravity(Gravity.CENTER);
          }
          pageViews.add(gridView);
      }

      // Panels are stacked in a FrameLayout in category order.
      expressionPanel.addView(view, param);
      // Only the first category's panel starts visible, matching the first tab, which
      // buildExpressionBar highlights.
      if (index!=0) {
          view.setVisibility(View.GONE);
      }
      ViewPagerAdapter vpAdapter = new ViewPagerAdapter(pageViews);
      viewPager.setAdapter(vpAdapter);
      // Keeps the dot row in step with the page the user swipes to.
      viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

          @Override
          public void onPageSelected(int arg0) {
              switchPoint(arg0, layoutPoint);
          }

          @Override
          public void onPageScrolled(int arg0, float arg1, int arg2) {
          }

          @Override
          public void onPageScrollStateChanged(int arg0) {
          }
      });
      // A single page gets no dots; otherwise the first dot starts selected.
      if (totalPageNum > 1) {
          for (int i = 0; i < totalPageNum; i++) {
              ImageView imageView = new ImageView(this);
              imageView.setBackgroundResource(R.drawable.ic_point_normal);
              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                      new ViewGroup.LayoutParams(
                              ViewGroup.LayoutParams.WRAP_CONTENT,
                              ViewGroup.LayoutParams.WRAP_CONTENT));
              // Margins and size are raw pixels, not dp, because LayoutParams fields are pixel
              // values.
              layoutParams.leftMargin = 10;
              layoutParams.rightMargin = 10;
              layoutParams.width = 8;
              layoutParams.height = 8;
              layoutPoint.addView(imageView, layoutParams);
              if (i == 0) {
                  imageView
                          .setBackgroundResource(R.drawable.ic_point_selected);
              } else {
                  imageView.setBackgroundResource(R.drawable.ic_point_normal);
              }
          }
      }
  }

  /**
   * Shows panel index and highlights tab index, hiding and resetting the others; it loops over the
   * panel count and expects one tab per panel.
   */
  private void switchPanel(int index) {
      int count = expressionPanel.getChildCount();
      for (int i = 0; i < count; i++) {
          View expressionBarItem = expressionBar.getChildAt(i);
          View child = expressionPanel.getChildAt(i);
          if (index == i) {
              child.setVisibility(View.VISIBLE);
              expressionBarItem.setBackgroundColor(Color.parseColor("#ffffffff"));
          } else {
              expressionBarItem.setBackgroundResource(R.drawable.bs_list_selector);
              child.setVisibility(View.GONE);
          }
      }
  }

  /**
   * Marks dot index as selected and the rest as normal; an index with no dot leaves every dot
   * normal.
   */
  private void switchPoint(int index , LinearLayout layoutPoint) {
      int count = layoutPoint.getChildCount();
      for (int i = 0; i < count; i++) {
          ImageView child = (ImageView) layoutPoint.getChildAt(i);
          if (index == i) {
              child.setBackgroundResource(R.drawable.ic_point_selected);
          } else {
              child.setBackgroundResource(R.drawable.ic_point_normal);
          }
      }
  }

  /**
   * Builds one weight-1 tab with an icon and a "new" mark; a click shows the matching panel and
   * clears the mark.
   */
  private void buildExpressionBar(int size , int index, String iconUrl, final int cTypeNew, final JsonObject jsonObject, final JsonArray data) {
	  LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
        final View view = mInflater.inflate(R.layout.expression_bar_view, null);
        // The index is stored on the view so the click handler reads the tab's own position.
        view.setTag(index);
        ImageView iconImageView= (ImageView)view.findViewById(R.id.icon_imageview);
        final ImageView markImageView = (ImageView)view.findViewById(R.id.mark_imageview);
        // Values other than 0 and 1 keep whatever visibility the layout gives the mark.
        if(cTypeNew==0){
        	markImageView.setVisibility(View.GONE);
        }else if(1==cTypeNew){
        	markImageView.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(iconUrl, iconImageView,
        		photoDisplayOptions);
        // When typeNew was 1, the click writes 0 into this category's object, which lives inside
        // data, and re-saves the whole array, so the mark stays cleared on the next launch from
        // the cache.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// This local shadows the index parameter and holds the value from the view's tag.
            	int index = (Integer) view.getTag();
                switchPanel(index);
                if(1==cTypeNew){
                	// Mutates the element inside data in place, so data.toString() below includes
                	// the change.
                	jsonObject.addProperty("typeNew", 0);
                	markImageView.setVisibility(View.GONE);
                	SharedPrefsUtils.setStringPreference(PublicActivity.this, "expressionData", data.toString());
                }
            }
        });
        expressionBar.addView(view,param);
        // The last tab hides its divider because nothing follows it.
        if (index==size-1) {
            view.findViewById(R.id.divide_view).setVisibility(View.GONE);
        }
        // The first tab starts highlighted, to match panel 0, which is the only panel left
        // visible.
        if (index==0) {
            view.setBackgroundColor(Color.parseColor("#ffffffff"));
        }
  }

  /**
   * Returns {width, height} in pixels, using Display.getSize on API 13 and later and the older
   * getWidth/getHeight before that.
   */
  private int[] getScreenSize(Context contexnt) {
    int[] screenSize = new int[] {0, 0};
    int width = 0, height = 0;
    Point size = new Point();
    WindowManager w = (WindowManager) contexnt.getSystemService(Context.WINDOW_SERVICE);
    // Display.getSize first appears at API 13, which is why the older branch exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      w.getDefaultDisplay().getSize(size);
      width = size.x;
      height = size.y;
    } else {
      Display d = w.getDefaultDisplay();
      width = d.getWidth();
      height = d.getHeight();
    }

    screenSize[0] = width;
    screenSize[1] = height;
    return screenSize;
  }

  /**
   * Chooses the mode from the intent extras in order: path (publish), then picJsonObject
   * (comment), then coommentJsonObject (reply). With none of them, all mode flags stay false. It
   * then builds both bubble and sticker lists.
   */
  private void initData() {

    // PIC is the starting type; setDefaultComments switches it to TEXT in the comment modes.
    type = Type.PIC;

    // 显示图片数据
    Intent intent = getIntent();
    String path = intent.getStringExtra("path");
    String pic = intent.getStringExtra("picJsonObject");
    String coomment = intent.getStringExtra("coommentJsonObject");
    // Publish mode: the decoded file is shown, and isRelease lets the first tap on the photo place
    // the bubble.
    if (path != null) {
      isRelease = true;
      // Decoding can return null for an unreadable file; uploadPortrait later refuses to upload a
      // null bitmap.
      mBitmap = getBitmap(path);
      picImageView.setImageBitmap(mBitmap);
      //新手引导不再显示
      if(SharedPrefsUtils.getBooleanPreference(this, "my_greent_head_creame", true)){
    	  // The first-use guide runs in two steps: this image first, then the comment guide,
    	  // unless that guide has already been seen.
    	  activitypublic.setBackgroundResource(R.drawable.greenhands2);
    	    	
          // The first tap clears "my_greent_head_creame", so this guide is not shown again, and
          // then moves to the comment guide or hides the overlay.
          activitypublic.setOnClickListener(new View.OnClickListener() {	
  			
  			@Override
  			public void onClick(View v) {
  				// Cleared before the second step, so leaving the screen midway still counts the
  				// first guide as seen.
  				SharedPrefsUtils.setBooleanPreference(PublicActivity.this, "my_greent_head_creame", false);
  				//新手引导不再显示
  			    if(SharedPrefsUtils.getBooleanPreference(PublicActivity.this, "my_greent_head_coment",true)){
  			        	//提示输入评论
  			    	activitypublic.setBackgroundResource(R.drawable.greenhands1);
  			    	// The overlay's listener is replaced, so the next tap closes the comment guide
  			    	// instead of repeating step one.
  			    	activitypublic.setOnClickListener(new View.OnClickListener() {
  		  				@Override
  		  				public void onClick(View v) {
  		  					activitypublic.setVisibility(View.GONE);
  		  					SharedPrefsUtils.setBooleanPreference(PublicActivity.this, "my_greent_head_coment", false);
  		  				}
  		  			}); 
  			        	
  			    }else{
  			    	activitypublic.setVisibility(View.GONE);	
  			     }	
  				
  				
  			}
  		});
      }      
    } else if (pic != null) {
    	
    	// Comment mode: the comment guide is shown while it is still pending; otherwise the bubble
    	// gets focus and the keyboard opens.
    	if (SharedPrefsUtils.getBooleanPreference(this, "my_greent_head_coment",true)) {
    		// The keyboard is closed and kept away by this flag until the overlay is tapped; the
    		// tap focuses the bubble and opens the keyboard itself.
    		isgreendhands=true;
			ActivityUtility.closeSoftInput(this, commentEditText);	
			activitypublic.setBackgroundResource(R.drawable.greenhands1);
			activitypublic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activitypublic.setVisibility(View.GONE);
					commentEditText.requestFocus();// 获取焦点 光标出现
					ActivityUtility.showSoftInput(PublicActivity.this,commentEditText);
					isgreendhands=false;
					SharedPrefsUtils.setBooleanPreference(PublicActivity.this,"my_greent_head_coment", false);
				}
			});
		} else {
			
			// The bubble is made focusable so requestFocus can succeed and the keyboard has a
			// target.
			commentEditText.setFocusable(true);
			commentEditText.setFocusableInTouchMode(true);
			commentEditText.requestFocus();
			// The keyboard request waits 200 ms on a Handler, so it runs after onCreate has
			// returned instead of during setup.
			new Handler().postDelayed(new Runnable(){  
			   public void run() {  
			       InputMethodManager inputManager =  
			           (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			       inputManager.showSoftInput(commentEditText, 0);  
			   	}

			    }, 200);	
			
		}

		// Marks a comment-only submit, which skips the upload.
		isComment = true;
		// The picture JSON supplies the anchor offsets, stateX and stateY, the owner, the picture
		// id and the storage key.
		jsondata = new JsonParser().parse(pic).getAsJsonObject();
		offsetX = JsonUtil.jsonElementToInteger(jsondata.get("offsetX"));
		offsetY = JsonUtil.jsonElementToInteger(jsondata.get("offsetY"));
		stateX = JsonUtil.jsonElementToInteger(jsondata.get("stateX"));
		stateY = JsonUtil.jsonElementToInteger(jsondata.get("stateY"));
		targetUserId = JsonUtil.jsonElementToString(jsondata.get("user_uuid"));
		picUuid = JsonUtil.jsonElementToString(jsondata.get("pic_uuid"));
		qiniuKey = JsonUtil.jsonElementToString(jsondata.get("qiniu_key"));
		// A placeholder is shown while loadPublicImage fetches the picture.
		picImageView.setImageResource(R.drawable.default_img_bg);
		GetpersonpicReflash.loadPublicImage(this, picUuid, qiniuKey,
				picImageView);

	} else if(coomment!=null){
		// Reply mode repeats the guide or keyboard logic of comment mode.
		if(SharedPrefsUtils.getBooleanPreference(this, "my_greent_head_coment", true)){
			isgreendhands=true;
        	ActivityUtility.closeSoftInput(this, commentEditText);	
        	activitypublic.setBackgroundResource(R.drawable.greenhands1);
        	activitypublic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					commentEditText.requestFocus();// 获取焦点 光标出现
					ActivityUtility.showSoftInput(PublicActivity.this,commentEditText);	
					activitypublic.setVisibility(View.GONE);
					isgreendhands=false;
					SharedPrefsUtils.setBooleanPreference(PublicActivity.this,"my_greent_head_coment", false);							
				}
			});
        }else{
        		
       
       	commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		commentEditText.requestFocus();
		new Handler().postDelayed(new Runnable(){  
		    public void run() {  
		        InputMethodManager inputManager =  
		            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		        inputManager.showSoftInput(commentEditText, 0);  
		    	}

		     }, 200);
	
        }
		// Reply mode sets both flags: isComment for the submit path, and isrecomment for placement
		// and for the choice of endpoint.
		isComment = true;
		isrecomment = true;
		jsondata = new JsonParser().parse(coomment).getAsJsonObject();
		targetUserId = JsonUtil.jsonElementToString(jsondata.get("user_uuid"));
		// Scale and location arrive as strings; a value that is not a number makes Double.valueOf
		// throw here.
		scaleStr = Double.valueOf(JsonUtil.jsonElementToString(jsondata.get("scale")));
		offsetX = Double.valueOf(JsonUtil.jsonElementToString(jsondata.get("pic_locationx")));
		offsetY = Double.valueOf(JsonUtil.jsonElementToString(jsondata.get("pic_locationy")));
		// The reply prefix is "回复 " plus the nick_name of the comment being answered, followed by
		// ":".
		DEFALUT_COMMENT = "回复 "
				+ JsonUtil.jsonElementToString(jsondata.get("nick_name")) + ":";
		// Reply JSON uses camel-case keys (picUuid, qiniuKey, picUserId), unlike the snake-case
		// keys of the picture JSON.
		picUuid = JsonUtil.jsonElementToString(jsondata.get("picUuid"));
		qiniuKey= JsonUtil.jsonElementToString(jsondata.get("qiniuKey"));
		picUserUuid = JsonUtil.jsonElementToString(jsondata.get("picUserId"));
		picImageView.setImageResource(R.drawable.default_img_bg);
		GetpersonpicReflash.loadPublicImage(this, picUuid, qiniuKey,
				picImageView);
	}
    
    // 两个gridview 的加载 标签
    picEmoticonTwoWayGridViewAdapterData = new ArrayList<JsonObject>();
    // Pairs the picture comment ids with their string keys by index; the two FunConstants arrays
    // must be the same length, or the loop fails at the shorter one.
    int picCommentsIdsLength = FunConstants.picCommentsIds.length;
    for (int i = 0; i < picCommentsIdsLength; i++) {
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("id", FunConstants.picCommentsIds[i]);
      jsonObject.addProperty("strId", FunConstants.picCommentsStrIds[i]);
      picEmoticonTwoWayGridViewAdapterData.add(jsonObject);
    }

    // Same pairing for bubble styles: each entry holds a drawable id and its strId, which is later
    // split on "_".
    textEmoticonTwoWayGridViewAdapterData = new ArrayList<JsonObject>();
    int textCommentsIdsLength = FunConstants.textCommentsIds.length;
    for (int i = 0; i < textCommentsIdsLength; i++) {
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("id", FunConstants.textCommentsIds[i]);
      jsonObject.addProperty("strId", FunConstants.textCommentsStrIds[i]);
      textEmoticonTwoWayGridViewAdapterData.add(jsonObject);
    }
  }

  /**
   * Wires the bubble picker, bubble taps, photo taps and touches, the type buttons, and dragging
   * for both comment views.
   */
  private void setListener() {
    // 显示评论数据
    textEmoticonTwoWayGridViewAdapter =
        new EasyAdapter<JsonObject>(this, StickerGalleryGridViewHolder.class,
            textEmoticonTwoWayGridViewAdapterData);

    // Each bubble cell is rendered by StickerGalleryGridViewHolder from its JsonObject.
    textEmoticonTwoWayGridView.setAdapter(textEmoticonTwoWayGridViewAdapter);

    // sticky grid view 事件
    textEmoticonTwoWayGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
        // Choosing a bubble style applies it, hides the pickers and makes TEXT the active type.
        JsonObject jsonObject = textEmoticonTwoWayGridViewAdapterData.get(position);
        setCommentImageResource(jsonObject, Type.TEXT);
        stickyGridviewWrapper.setVisibility(View.GONE);
        // Clearing isRelease stops the photo's touch listener from placing the bubble again.
        isRelease = false;
        type = Type.TEXT;
      }
    });

    // 评论文本框监听事件
    commentEditText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the bubble opens the keyboard and hides both pickers so they don't cover it.
        ActivityUtility.showSoftInput(PublicActivity.this, commentEditText);
        expressionViewWrapper.setVisibility(View.GONE);
        textEmoticonTwoWayGridView.setVisibility(View.GONE);
      }
    });
      // Once a comment has been placed, tapping the photo closes the keyboard.
      picImageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (!isRelease) {
                  ActivityUtility.closeSoftInput(PublicActivity.this, commentEditText);
              }
          }
      });
      
      
    // Places the bubble where the user first taps, in publish mode only; every other time it
    // returns false and lets the click listener handle the tap.
    picImageView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {

        // 获取图片位置
        int picimagLoacation[] = getPicImageViewLocationOnScreen();

        // 获取手机信息
        int[] screenSize = ActivityUtility.getScreenSize(PublicActivity.this);
        // screenWidth and commentViewSize are recomputed on every touch, so the drag bounds follow
        // the current screen size.
        screenWidth = screenSize[0];

        // 获取显示评论大小
        commentViewSize = CommentViewUtils.getCommentViewSize(screenWidth);

        ViewGroup.LayoutParams param = commentEditText.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) param;
        // The comment modes position the bubble in setLayoutParams instead.
        if (!isComment) {
          // While this branch is active, every event is consumed (return true), so the photo's
          // click listener does not fire before placement.
          if (isRelease && !isOnclicOrTouch) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_UP:
                // 单击新增评论
                int px = (int) event.getRawX();
                int py = (int) event.getRawY();

                // The bubble's right edge lands on the touch point: touching 600 px from the
                // photo's left with a 200 px bubble gives leftMargin 400.
                params.leftMargin = px - picimagLoacation[0] - commentViewSize[0];
                // Relative to the photo's top, a touch more than two bubble heights down puts the
                // bubble two heights above the touch; closer to the top, one height above. With
                // height 100, y = 500 gives topMargin 300 and y = 150 gives topMargin 50.
                if (py - picimagLoacation[1] - commentViewSize[1] > commentViewSize[1]) {
                  params.topMargin = py - picimagLoacation[1] - commentViewSize[1] * 2;
                } else {
                  params.topMargin = py - picimagLoacation[1] - commentViewSize[1];
                }

                // Applying the params moves the bubble; leaving out this call leaves it where it
                // was.
                commentEditText.setLayoutParams(params);
                isRelease = false;
                // Now that isRelease is false, this applies the first bubble style, sets type to
                // TEXT and focuses the bubble.
                setDefaultComments();
                isOnclicOrTouch = true;
                break;
            }
            // Returning true for every event until ACTION_UP keeps the rest of the gesture with
            // this listener.
            return true;
          }
        }

        // Returning false hands the event to the click listener.
        return false;
      }
    });

    // Switches to stickers. A PIC switch passes no sticker, so only the picker's visibility
    // changes and the current sticker stays.
    showImageCommentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityUtility.closeSoftInput(PublicActivity.this, v);
        // True only when the type actually changes, so tapping the active type does not reset its
        // selection.
        boolean isSettingImageSource = type == Type.PIC ? false : true;
        switchCommentType(Type.PIC, isSettingImageSource);
      }
    });

    // Switches to text; coming from PIC, the first bubble style is applied.
    showTextCommentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityUtility.closeSoftInput(PublicActivity.this, v);
        boolean isSettingImageSource = type == Type.TEXT ? false : true;
        switchCommentType(Type.TEXT, isSettingImageSource);
      }
    });

    // Drags the sticker while the finger keeps the same offset from its margins; moves that would
    // push it out of bounds are refused.
    commentImageView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.comment_imageview) {

          // While a submission is in flight, touches are consumed and the sticker stays put.
          if (!submitItem.isEnabled()) {
            return true;
          }
          FrameLayout.LayoutParams params =
              (FrameLayout.LayoutParams) commentImageView.getLayoutParams();
          switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
              v.setLayoutParams(params);
              // The offset between the raw finger position and the current margins, so the later
              // margin is the raw position minus this offset.
              pdx = event.getRawX() - params.leftMargin;
              pdy = event.getRawY() - params.topMargin;
              break;
            }

            case MotionEvent.ACTION_UP:

              break;

            case MotionEvent.ACTION_MOVE: {

              float px = event.getRawX();
              float py = event.getRawY();

              // The new margins that keep the grab point under the finger.
              int x = (int) (px - pdx);
              int y = (int) (py - pdy);

              // The sticker's half size plus the absolute margin must fit within half the screen
              // width on both axes: on a 1080 px screen with a 200 px sticker, |x| may reach 440.
              if (Math.abs(x) + commentViewSize[0] / 2 <= screenWidth / 2
                  && Math.abs(y) + commentViewSize[1] / 2 <= screenWidth / 2) {
                // 设置触摸点位置
                PublicActivity.this.px = px;
                PublicActivity.this.py = py;

                params.leftMargin = x;
                params.topMargin = y;
                v.setLayoutParams(params);
              } else {
                // Out of bounds, the move is rejected and the view keeps its last accepted
                // position.
                return false;
              }

              break;
            }
          }

          // Consuming events from ACTION_DOWN on keeps ACTION_MOVE events coming to this listener.
          return true;
        }

        return false;
      }
    });

    // Drags the bubble and tells a tap from a drag, so that only a tap reaches the click listener,
    // which opens the keyboard.
    commentEditText.setOnTouchListener(new View.OnTouchListener() {
    	// The bubble's view position at ACTION_DOWN, compared at ACTION_UP to measure how far it
    	// moved.
    	float x1,y1;
      public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.comment_edittext) {
          // Before onCreateOptionsMenu has run there is no submit item; the touch is consumed and
          // nothing moves.
          if (submitItem == null) {
            return true;
          }
          if (!submitItem.isEnabled()) {
            return true;
          }
          FrameLayout.LayoutParams params =
              (FrameLayout.LayoutParams) commentEditText.getLayoutParams();
          
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
        		// getX and getY give the view's position in its parent, which changes as the
        		// margins change.
        		x1=v.getX();
        		y1=v.getY();
            	v.setLayoutParams(params);
              // The finger-to-margin offset, kept for the ACTION_MOVE updates.
              tdx = event.getRawX() - params.leftMargin;
              tdy = event.getRawY() - params.topMargin;
              break;
            }
            case MotionEvent.ACTION_UP:
            	// A move of at most 3 px on both axes counts as a tap, and falls through to return
            	// false so the click runs.
            	if (Math.abs(x1-v.getX())<=3&&Math.abs(y1-v.getY())<=3) {
            		isStartingTouch=false;
				}else if (Math.abs(x1-v.getX())>3&&Math.abs(y1-v.getY())>3) {
					isStartingTouch=true;
					
					return true;
				}
              
              break;
            case MotionEvent.ACTION_MOVE: {
              tx = event.getRawX();
              ty = event.getRawY();

              // The new margins that keep the grab point under the finger.
              int x = (int) (tx - tdx);
              int y = (int) (ty - tdy);

              // The bubble is moved only while |margin| plus its size stays within the screen
              // width on each axis: on a 1080 px screen with a 300 px bubble, |x| may reach 780.
              // Other moves are ignored.
              if ((Math.abs(x) + commentViewSize[0]) <= screenWidth
                  && (Math.abs(x) + commentViewSize[0]) >= commentViewSize[0] / 2
                  && (Math.abs(y) + commentViewSize[1]) <= screenWidth
                  && (Math.abs(y) + commentViewSize[1]) >= commentViewSize[1] / 2) {
                tx = tx;
                ty = ty;
                params.leftMargin = x;
                params.topMargin = y;
                v.setLayoutParams(params);
              }
              
              break;
            }
          }
          
          // Returning false lets the bubble keep its own touch handling, such as the click that
          // opens the keyboard.
          return false;
        }
        return false;
      }
    });
  }

  /**
   * Sizes both comment views to commentViewSize and places the bubble. In reply mode it uses
   * CommentViewUtils.showCommentsView; otherwise it places the bubble from the intent offsets with
   * the same rule as a tap.
   */
  private void setLayoutParams() {
    int[] screenSize = ActivityUtility.getScreenSize(this);
    screenWidth = screenSize[0];

    // The same screen-width-based size as the touch listeners use, so placement and drag bounds
    // agree.
    commentViewSize = CommentViewUtils.getCommentViewSize(screenWidth);
    CommentViewUtils.getCommentTextViewPadding(commentViewSize[0]);

    // commentImageview参数设置
    FrameLayout.LayoutParams commentImageViewLayoutParams =
        (FrameLayout.LayoutParams) commentImageView.getLayoutParams();
    // The sticker takes the same width and height as the bubble.
    commentImageViewLayoutParams.width = commentViewSize[0];
    commentImageViewLayoutParams.height = commentViewSize[1];
    commentImageView.setLayoutParams(commentImageViewLayoutParams);

    // commentEdittext参数设置
    FrameLayout.LayoutParams commentEdittextLayoutParams =
        (FrameLayout.LayoutParams) commentEditText.getLayoutParams();
    commentEdittextLayoutParams.width = commentViewSize[0];
    commentEdittextLayoutParams.height = commentViewSize[1];

    // In reply mode, the params returned from the stored offsets and scale replace the ones sized
    // above.
    if (isrecomment) {
    	commentEdittextLayoutParams =
    		      CommentViewUtils.showCommentsView(screenWidth, offsetX, offsetY,scaleStr);
    }else{
        // Window coordinates of the photo, added to the intent offsets to turn picture coordinates
        // into margins.
        int location[] = new int[2];
        picImageView.getLocationInWindow(location);
        commentEdittextLayoutParams.leftMargin =
            (int) (offsetX + location[0] - commentViewSize[0]);

        // Same rule as placing by tap: an anchor more than two bubble heights down gets the bubble
        // two heights above it, otherwise one height above.
        if (offsetY + location[1] - commentViewSize[1] > commentViewSize[1]) {
          commentEdittextLayoutParams.topMargin =
              (int) (offsetY + location[1] - commentViewSize[1] * 2);
        } else {
          commentEdittextLayoutParams.topMargin =
              (int) (offsetY + location[1] - commentViewSize[1]);
        }
    }

    // padding设置
    int paddingTemp = DensityUtil.dip2px(this, 20);
    // 20 dp of padding on all sides of the bubble.
    commentEditText.setPadding(paddingTemp, paddingTemp, paddingTemp, paddingTemp);

    // The bubble's size and position take effect only once these params are set.
    commentEditText.setLayoutParams(commentEdittextLayoutParams);
  }

  /**
   * Shows the picker for commentType and hides the other one, then reopens the wrapper; when
   * isSettingImageSource is true, it applies the first bubble style for TEXT.
   */
  private void switchCommentType(Type commentType, boolean isSettingImageSource) {

    JsonObject jsonObject = null;

    if (commentType == Type.TEXT) {
        expressionViewWrapper.setVisibility(View.GONE);
        textEmoticonTwoWayGridView.setVisibility(View.VISIBLE);
        // TEXT defaults to the first bubble style; PIC leaves jsonObject null, which
        // setCommentImageResource ignores.
        jsonObject = textEmoticonTwoWayGridViewAdapter.getItem(0);
    } else {
        expressionViewWrapper.setVisibility(View.VISIBLE);
        textEmoticonTwoWayGridView.setVisibility(View.GONE);
    }

    // The wrapper is reopened every time, because a choice in either picker hides it.
    stickyGridviewWrapper.setVisibility(View.VISIBLE);

    // False when the type did not change, so the current selection stays.
    if (isSettingImageSource) {
      setCommentImageResource(jsonObject, commentType);
    }
  }

  /**
   * Focuses the bubble and opens the keyboard unless the guide overlay is showing, then reads and
   * logs the bubble's text.
   */
  private void sendMessage() {
	  // Kept off while the guide covers the screen; the overlay's own tap opens the keyboard
	  // later.
	  if(!isgreendhands){
		    commentEditText.requestFocus();// 获取焦点 光标出现
			ActivityUtility.showSoftInput(PublicActivity.this,commentEditText);	
	  }
	  
	  // Reading the text here logs the current comment, including any reply prefix.
	  String comments = commentEditText.getText().toString();
	  
	 android.util.Log.i("LoginActivity", comments);
    Bundle bundle = new Bundle();
    
      if (!"".equals(comments)) {
    	  android.util.Log.i("LoginActivity", "DEFALUT_COMMENT  " + comments);
        bundle.putString("comments", comments);
      }   
  }

  /**
   * Applies the first bubble style and focuses the bubble, but only once no picture placement is
   * pending (isRelease false). That is immediate in the comment modes, and after the first photo
   * tap in publish mode.
   */
  private void setDefaultComments() {
    // In publish mode, onCreate skips this until the tap listener clears isRelease and calls it
    // again.
    if (!isRelease) {
      JsonObject jsonObject = textEmoticonTwoWayGridViewAdapter.getItem(0);

      String strId = JsonUtil.jsonElementToString(jsonObject.get("strId"));
      commentEditText.setTag(strId);
      type = Type.TEXT;
      // Applies the style's background, text colour and, in reply mode, the reply prefix.
      setCommentImageResource(jsonObject, Type.TEXT);
      sendMessage();
    }
  }

  /**
   * Shows one comment view and hides the other. TEXT sets the bubble's background, strId tag and
   * text colour; PIC loads the sticker image and stores its picUuid tag. A null object changes
   * nothing.
   */
  private void setCommentImageResource(JsonObject jsonObject, Type commentType) {
    // A PIC switch from the type button passes null, which leaves the current sticker untouched.
    if (jsonObject != null) {
      if (commentType == Type.TEXT) {
        int resId = JsonUtil.jsonElementToInteger(jsonObject.get("id"));
        String strId = JsonUtil.jsonElementToString(jsonObject.get("strId"));

        commentEditText.setBackgroundResource(resId);
        commentEditText.setTag(strId);
        commentEditText.setVisibility(View.VISIBLE);
        commentImageView.setVisibility(View.GONE);
        // Styles whose strId begins with "black" get white text, and all others black, so the text
        // stays readable on the bubble.
        if (strId.startsWith("black")) {
          commentEditText.setTextColor(Color.WHITE);
        } else {
          commentEditText.setTextColor(Color.BLACK);
        }
        // In reply mode, any text already typed is replaced by the reply prefix each time a style
        // is applied.
        if (isrecomment) {
        	commentEditText.setText(DEFALUT_COMMENT);
		}
      } else if (commentType == Type.PIC) {
    	// Sticker JSON comes from the category data and carries picUuid and picUrl.
    	String picUuid = JsonUtil.jsonElementToString(jsonObject.get("picUuid"));
    	String picUrl = JsonUtil.jsonElementToString(jsonObject.get("picUrl"));
        
        ImageLoader
			.getInstance()
			.displayImage(
					picUrl,commentImageView);
        // setCommentMessage sends this tag as newexpre_id for a sticker comment.
        commentImageView.setTag(picUuid);
        commentImageView.setVisibility(View.VISIBLE);
        commentEditText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns the bubble's absolute screen x; unlike the top value, the photo's position is not
   * subtracted.
   */
  private int getCommentEditTextRelativeLeft() {
    int[] commentEditTextLocation = new int[2];
    commentEditText.getLocationOnScreen(commentEditTextLocation);

    return commentEditTextLocation[0];
  }

  /**
   * Bubble top in pixels relative to the photo's top: 600 on screen with the photo at 200 gives
   * 400.
   */
  private int getCommentEditTextRelativeTop() {
    int[] picImageViewLocation = getPicImageViewLocationOnScreen();

    int[] commentEditTextLocation = new int[2];
    commentEditText.getLocationOnScreen(commentEditTextLocation);

    // Relative to the photo, so that setCommentMessage can scale it to the 320-wide reference.
    return commentEditTextLocation[1] - picImageViewLocation[1];
  }

  /**
   * Returns the sticker's absolute screen x, read the same way as the bubble's left.
   */
  private int getCommentImageViewRelativeLeft() {
    int[] commentImageViewLocation = new int[2];
    commentImageView.getLocationOnScreen(commentImageViewLocation);

    return commentImageViewLocation[0];
  }

  /**
   * Sticker top relative to the photo's top, computed like the bubble's.
   */
  private int getCommentImageViewRelativeTop() {
    int[] picImageViewLocation = getPicImageViewLocationOnScreen();

    int[] commentImageViewLocation = new int[2];
    commentImageView.getLocationOnScreen(commentImageViewLocation);

    return commentImageViewLocation[1] - picImageViewLocation[1];
  }

  /**
   * Screen coordinates of the photo, used as the origin for tap placement and the relative tops.
   */
  private int[] getPicImageViewLocationOnScreen() {
    int[] picImageViewLocation = new int[2];
    picImageView.getLocationOnScreen(picImageViewLocation);
    return picImageViewLocation;
  }

  /**
   * Decodes the whole file with default options, so the bitmap is full size; it is null when the
   * file cannot be decoded.
   */
  private Bitmap getBitmap(String path) {
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    return BitmapFactory.decodeFile(path, bitmapOptions);
  }

  /**
   * Shows the up arrow and a custom view instead of the title.
   */
  private void settingActionBar() {
    ActionBar actionbar = getSupportActionBar();

    actionbar.setDisplayHomeAsUpEnabled(true);
    actionbar.setDisplayShowTitleEnabled(false);
    actionbar.setDisplayShowCustomEnabled(true);
  }

  /**
   * Inflates the submit menu and keeps its item for the enable/disable logic.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.public_menu, menu);
    // Until this runs, submitItem is null; the bubble listener checks for that, and the submit
    // flow expects it to be set.
    submitItem = menu.findItem(R.id.submit);

    return true;
  }

  /**
   * Ignores quick repeat taps, then validates and submits, keeping submit disabled until the
   * request fails or the screen finishes.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // A fast double tap is consumed without submitting.
    if (CommonUtils.isFastDoubleClick(item)) {
      return true;
    }

    if (item.getItemId() == R.id.submit) {
      // If validation fails, submit stays enabled and a toast explains why.
      if (validate()) {

        // Disabled before any request goes out, which blocks a second submit and freezes dragging.
        submitItem.setEnabled(false);
        setcomment();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * In the comment modes, posts the comment at once. In publish mode, shows progress and starts
   * the token → upload → post chain.
   */
  private void setcomment() {
    // isComment is set by initData for both picture and reply launches.
    if (isComment) {
      // 提交评论请求、传userid和targetuserid
      String ids = SharedPrefsUtils.getStringPreference(this, "userid");
      // The author is the id stored under "userid"; the target comes from the intent JSON.
      setCommentMessage(ids, targetUserId, picUuid);
    } else {
      // 提交发表请求
      showProgressView("发布中...");
      submitItem.setEnabled(false);
      // In publish mode, the user is both author and target of any comment placed on the new
      // photo.
      String userid = SharedPrefsUtils.getStringPreference(this, "userid");
      // The same id is passed as userId and as targetUserId.
      geUptoken(userid, userid);
    }
  }

  /**
   * For TEXT, the trimmed text must not be empty ("   " fails); a PIC comment always passes.
   */
  private boolean validate() {
    boolean isValid = true;

    String comments = commentEditText.getText().toString();

    // Stickers need no text, because setCommentMessage fills in fixed text for them.
    if (type == Type.TEXT && (StringUtils.isEmpty(comments.trim()))) {
      isValid = false;
      ToastUtil.show(PublicActivity.this, "请输入评论");
    }

    return isValid;
  }

  /**
   * 请求获取图片需要传入的数据
   */
  private void geUptoken(final String userId, final String targetUserId) {
    // The request carries only the user's id.
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("user_uuid", userId);

    RequestParams params;

    // With an actionId, the token comes from the activity variant of the token handler.
    if (!TextUtils.isEmpty(actionId)) {
      params = HttpUtil.buildParams("QiniuHandler.getActivityUptoken", jsonObject);
    } else {
      params = HttpUtil.buildParams("QiniuHandler.getUptoken", jsonObject);
    }

    HttpUtil.post("http://api.sample.example:12300", params, this,
        new AsyncHttpResponseHandlerNoDialogWrapper(this) {
          @Override
          public void onSuccessHandledException(String response) {
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
            int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
            // On success, the response supplies the upload token and the pic_uuid that names the
            // uploaded picture.
            if (code == HttpUrls.CODE_SUCCESS) {
              String qiniuUptoken = JsonUtil.jsonElementToString(jsonObject.get("qiniu_uptoken"));
              String fileName = JsonUtil.jsonElementToString(jsonObject.get("pic_uuid"));
              // The new picture's id comes from the token response, not from the intent.
              uploadPortrait(userId, targetUserId, fileName, qiniuUptoken, mBitmap);
            } else {
              // Any other code ends the flow: progress is hidden and submit re-enabled for a
              // retry.
              hideProgressView();
              submitItem.setEnabled(true);
            }
          }

          // Transport failures restore the same state as a bad response code.
          @Override
          public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            hideProgressView();
            submitItem.setEnabled(true);
          }
        });
  }

  /**
   * 调用七牛api上传图片
   *
   * @param userId
   * @param qiniUptoken
   * @param bitmap
   */
  private void uploadPortrait(final String userId, final String targetUserId,
      final String picUuid, String qiniUptoken, final Bitmap bitmap) {

    // The Authorizer carries the upload token that the Qiniu SDK sends with the put.
    Authorizer auth = new Authorizer();
    auth.setUploadToken(qiniUptoken);

    // No explicit key is passed to the upload.
    String key = IO.UNDEFINED_KEY;

    // Extra "x:" parameters go along with the upload as custom variables: user, picture id, fixed
    // 0 values for location and bg, and the activity id when there is one.
    PutExtra extra = new PutExtra();
    extra.params = new HashMap<String, String>();
    // TODO:目前传固定参数
    extra.params.put("x:userid", userId);
    // The picture id from the token response, which is later used for the comment and the
    // broadcasts.
    extra.params.put("x:picid", picUuid);

    // Longitude and latitude are sent as fixed "0" values.
    extra.params.put("x:piclng", "0");
    extra.params.put("x:piclat", "0");
    // Added only for activity uploads, which matches the token handler chosen in geUptoken.
    if (!TextUtils.isEmpty(actionId)) {
      extra.params.put("x:actid", actionId);
    }
    extra.params.put("x:bg", "0");

    // A missing or recycled bitmap is not uploaded: a toast is shown, progress hidden and submit
    // re-enabled.
    if (bitmap != null && !bitmap.isRecycled()) {
      try {
        // The bitmap is turned into a stream through BitmapUtils for the SDK's InputStreamAt.
        InputStream inputStream = BitmapUtils.convertToInputStream(bitmap);
        InputStreamAt input = InputStreamAt.fromInputStream(this, inputStream);

        // Upload progress is ignored; only success and failure change state.
        IO.put(auth, key, input, extra, new CallBack() {
          // Upload progress callbacks are left empty.
          @Override
          public void onProcess(long current, long total) {

          }

          @Override
          public void onSuccess(UploadCallRet ret) {
            // 提交评论、提交图片
            hideProgressView();
            // && binds tighter than ||, so a comment is posted when one was placed (isRelease
            // false) and either the visible bubble has text or the sticker is visible. Otherwise
            // sendSuccess broadcasts and finishes.
            if (!isRelease
                && (commentEditText.getVisibility() == View.VISIBLE
                    && commentEditText.getText().length() > 0 || commentImageView.getVisibility() == View.VISIBLE)) {
              // 提交评论
              setCommentMessage(userId, targetUserId, picUuid);
            } else {
              sendSuccess(picUuid);
            }

            // For non-activity uploads, the home screen is also told to switch tab; this runs even
            // after sendSuccess has called finish, since finish does not stop this method.
            if (TextUtils.isEmpty(actionId)) {
              LocalBroadcastManager.getInstance(PublicActivity.this).sendBroadcast(
                  new Intent("HOME_SWITCH_TAB_BROADCAST"));
            }
          }

          // A failed upload reports the error and restores submit so the user can retry.
          @Override
          public void onFailure(CallRet ret) {
            ToastUtil.show(PublicActivity.this, "上传图片失败");
            submitItem.setEnabled(true);
            hideProgressView();
          }
        });
      } catch (IOException e) {
        // An IOException while preparing the stream re-enables submit and shows the error toast.
        submitItem.setEnabled(true);
        ToastUtil.show(PublicActivity.this, "上传图片失败");
        e.printStackTrace();
      }
    } else {
      // Reached for a null or recycled bitmap.
      submitItem.setEnabled(true);
      hideProgressView();
      ToastUtil.show(PublicActivity.this, "上传图片失败");
    }
  }

  /**
   * Closes the keyboard whenever the screen is paused, so it does not stay open over the next
   * screen.
   */
  @Override
  public void onPause() {
    super.onPause();
    // The keyboard is closed through the bubble, the view that holds input focus here.
    ActivityUtility.closeSoftInput(this, commentEditText);
  }

  /**
   * Builds the comment payload from the active type and converts the view's centre to a
   * 320-px-wide reference frame, then posts it as a reply or as a new comment.
   */
  private void setCommentMessage(String userId, String targetUserId, String picUuid) {
    String comments = "";
    // Placeholders; each type branch overwrites them with the view's real position.
    double locationx = 100;
    double locationy = 100;
    String bubbleId = "0";
    String newbubbleId=null;
    String newexpreId = null;
    
    // Screen width read fresh, as a double, so the scale division below is floating point.
    int screenSizes[] = ActivityUtility.getScreenSize(this);
    double screenWidth = screenSizes[0];
    int size[] = CommentViewUtils.getCommentViewSize(screenWidth);

    // TEXT sends the typed text and derives the bubble id from the strId tag; PIC sends fixed text
    // and "999" ids.
    if (type == Type.TEXT) {
      // 气泡
      String strId = (String) commentEditText.getTag();
      // The strId must have at least three "_"-separated parts, with a numeric third part;
      // otherwise indexing or parseInt throws.
      String squence = getBubbleInfo(strId)[2];
      // A negative bubble id from the sequence: a tag like "a_b_3" gives -(3 + 1) = "-4".
      bubbleId = (0 - (Integer.parseInt(squence) + 1)) + "";
      
      comments = commentEditText.getText().toString();

      locationx = getCommentEditTextRelativeLeft();
      locationy = getCommentEditTextRelativeTop();
      newbubbleId=bubbleId;
      newexpreId = "default_bubble";
      
    } else if (type == Type.PIC) {
      // 表情
      locationx = getCommentImageViewRelativeLeft();
      locationy = getCommentImageViewRelativeTop();
    
      // The sticker's picUuid tag is sent as the expression id.
      newexpreId = (String) commentImageView.getTag();
      comments = "发您一个表情";
      newbubbleId = "999";
      bubbleId = "999";
 
   
    }

    // 换算评论距离屏宽320时的实际距离
    double scale = 320 / screenWidth;
    // The view's centre is scaled to a 320-px width: on a 1080 px screen with a 200 px view at
    // left 440, (100 + 440) × 320 / 1080 = 160.
    locationx = (size[0] / 2 + locationx) * scale;
    locationy = (size[1] / 2 + locationy) * scale;
    // Replies also carry the picture owner; both calls send offset "0", scale "1", anon 0, and
    // truncate the location to an integer string.
    if (isrecomment) {
    	replyCommentInfo(comments, userId, targetUserId, picUuid, "0",
    	          "1", (int) locationx + "", (int) locationy + "",
    	          bubbleId, 0, picUserUuid,newbubbleId,newexpreId);
    }else{
    	postPicComment(comments, userId, targetUserId, picUuid, "0",
    	          "1", (int) locationx + "", (int) locationy + "",
    	          bubbleId, 0,newbubbleId,newexpreId);
    }
    
  }

  // 回复评论
  public void replyCommentInfo(String comments, String userId, String targetUserId, final String picId,
      String offset, String scale, String locationx, String locationy, String bubbleId, int anon,String picUserUuid,String newbubbleId,String newexpreId) {
    // Posts a reply. The text is Base64-encoded by Base64Utils, and the other fields go as they
    // are.
    JsonObject jsonObject = new JsonObject();
    // The comment text is sent encoded, not as plain text.
    jsonObject.addProperty("comment", Base64Utils.encode(comments));
    jsonObject.addProperty("user_uuid", userId);
    jsonObject.addProperty("target_user_uuid", targetUserId);
    jsonObject.addProperty("pic_uuid", picId);
    jsonObject.addProperty("offset", offset);
    jsonObject.addProperty("scale", scale);
    jsonObject.addProperty("pic_locationx", locationx);
    jsonObject.addProperty("pic_locationy", locationy);
    jsonObject.addProperty("bubble_id", bubbleId);
    jsonObject.addProperty("anon", anon);
    jsonObject.addProperty("pic_user_uuid", picUserUuid);
    jsonObject.addProperty("newbubble_id", newbubbleId);
    jsonObject.addProperty("newexpre_id", newexpreId);

    // Reply comments use the postCommentReply handler.
    RequestParams params = HttpUtil.buildParams("CommentsHandler.postCommentReply", jsonObject);
    HttpUtil.post("http://api.sample.example:12300", params, this,
        new AsyncHttpResponseHandlerNoDialogWrapper(this) {
          @Override
          public void onSuccessHandledException(String response) {
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
            int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
            JsonUtil.jsonElementToString(jsonObject.get("date_time"));
            String comment_uuid = JsonUtil.jsonElementToString(jsonObject.get("comment_uuid"));
            // On success, the screen broadcasts the refresh and finishes, then tells detail
            // screens the new comment_uuid; finish does not stop that second broadcast.
            if (HttpUrls.CODE_SUCCESS == code) {
              ToastUtil.show(PublicActivity.this, "评论成功!");
              sendSuccess(picId);
              sendCommentBroadcast(picId,comment_uuid);
             

            } else if (HttpUrls.CODE_BLACKLISTS_USER == code) {
              // Blacklisted and banned users get a toast; every non-success code re-enables submit
              // below.
              ToastUtil.show(PublicActivity.this, "对方已将你屏蔽，操作失败,操作失败");
            } else if (HttpUrls.CODE_TITLE == code) {
              ToastUtil.show(PublicActivity.this, "用户已经被封");
            }
            // Re-enables submit for any failed code, including ones without a specific toast.
            if (HttpUrls.CODE_SUCCESS != code) {
              submitItem.setEnabled(true);
            }
          }
        });
  }

  /**
   * Posts a comment on a picture, using the same fields as a reply minus the owner, plus a
   * timestamp from DataManager in the request parameters.
   */
  private void postPicComment(String comments, String userId, String targetUserId, final String picId,
      String offset, String scale, String locationx, String locationy, String bubbleId, int anon,String newbubbleId,String newexpreId) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("comment", Base64Utils.encode(comments));
    jsonObject.addProperty("user_uuid", userId);
    jsonObject.addProperty("target_user_uuid", targetUserId);
    jsonObject.addProperty("pic_uuid", picId);
    jsonObject.addProperty("offset", offset);
    jsonObject.addProperty("scale", scale);
    jsonObject.addProperty("pic_locationx", locationx);
    jsonObject.addProperty("pic_locationy", locationy);
    jsonObject.addProperty("bubble_id", bubbleId);
    jsonObject.addProperty("anon", anon);
    jsonObject.addProperty("newbubble_id", newbubbleId);
    jsonObject.addProperty("newexpre_id", newexpreId);
    com.github.snowdream.android.util.Log.e(jsonObject.toString());
    // The new-comment request also carries DataManager's timestamp.
    RequestParams params = HttpUtil.buildParams("CommentsHandler.postPicComment", jsonObject,
            DataManager.getTimestamp());
    HttpUtil.post("http://api.sample.example:12300", params, this,
        new AsyncHttpResponseHandlerNoDialogWrapper(this) {
          @Override
          public void onSuccessHandledException(String response) {
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
            int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
            JsonUtil.jsonElementToString(jsonObject.get("date_time"));
            String comment_uuid = JsonUtil.jsonElementToString(jsonObject.get("comment_uuid"));
            // Success shows a toast, sends the refresh broadcast, finishes the screen, and
            // announces the comment_uuid.
            if (HttpUrls.CODE_SUCCESS == code) {
              ToastUtil.show(PublicActivity.this, "发布成功!");
              sendSuccess(picId);
              sendCommentBroadcast(picId,comment_uuid);
             
            } else if (HttpUrls.CODE_BLACKLISTS_USER == code) {
              // The blacklisted branch toasts and re-enables submit here; the banned branch only
              // toasts.
              ToastUtil.show(PublicActivity.this, "对方已将你屏蔽，操作失败,操作失败");
              // Re-enabled so the user can leave or retry.
              submitItem.setEnabled(true);
            } else if (HttpUrls.CODE_TITLE == code) {
              ToastUtil.show(PublicActivity.this, "用户已经被封");
            }
          }
        });
  }

  /**
   * Splits a bubble strId on "_"; setCommentMessage reads index 2 as the bubble's sequence number.
   */
  private String[] getBubbleInfo(String bubbleId) {
    return bubbleId.split("_");
  }
  
  /**
   * Tells the relevant list to refresh, then closes the screen: the home feed with the picture id
   * when there is no actionId, or the activity detail screen otherwise.
   */
  public void sendSuccess(String picUuid){
	  // An empty or missing actionId means an ordinary publish or comment.
	  if (TextUtils.isEmpty(actionId)) {
	      Intent intent = new Intent("HOME_REFRESH_BROADCAST");
	      
	      intent.putExtra("pic_uuid", picUuid);
	      LocalBroadcastManager.getInstance(PublicActivity.this)
	          .sendBroadcast(intent);
	    } else {
	      Intent intent = new Intent("refresh_action_detail");
	      LocalBroadcastManager.getInstance(PublicActivity.this)
	          .sendBroadcast(intent);
	    }
	    // Finishing here ends every success path, whether a comment was posted or a plain upload
	    // completed.
	    Log.d("public ", "finish");
	    finish();
  }
  
  /**
   * Sends the picture id and the new comment id so that detail screens can show the comment.
   */
  public void sendCommentBroadcast(String picUuid,String comment_uuid){
  		Intent intent = new Intent(
  		        "DETAIL_SEND_COMMENT_BROADCAST");
  		intent.putExtra("pic_uuid", picUuid);
  		intent.putExtra("comment_uuid", comment_uuid);
  		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

/**
 * Handles a tap on any sticker grid: the ViewHolder on the cell carries the sticker JSON, which is
 * applied as a PIC comment.
 */
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	 // The tag is the ViewHolder set in GridViewAdapte.getView; a cell without one is ignored.
	 GridViewAdapte.ViewHolder viewHolder = (GridViewAdapte.ViewHolder) view.getTag();
	 // Only cells built by GridViewAdapte carry the holder, so other views fall through without
	 // effect.
	 if (viewHolder != null) {
		 JsonObject data = viewHolder.data;
		 setCommentImageResource(data, Type.PIC);
		 stickyGridviewWrapper.setVisibility(View.GONE);
		 isRelease = false;
		 type = Type.PIC;
	 }
}

	/**
	 * Pages over a fixed list of prebuilt grid views; the page object is the view itself, which is
	 * why isViewFromObject compares identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public ViewPagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			// The page count is fixed by the list given to the constructor.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the very view it added.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the page's view when the pager drops it; the view stays in pageViews and can be
		 * added again later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		/**
		 * Adds the stored view for the position and returns it as the page key.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

	}

	/**
	 * Adapter for one page of stickers: each cell is an ImageView 92 dp tall, loaded from the
	 * item's picUrl, with a ViewHolder tag that onItemClick reads.
	 */
	public class GridViewAdapte extends BaseAdapter {
		private Context mContext;
		private List<JsonObject> data;
		/**
		 * The count is fixed at construction from the slice size, at most 8 per page.
		 */
		private int size = 0;
		private DisplayImageOptions photoDisplayOptions;

		public GridViewAdapte(Context context , List<JsonObject> data) {
			mContext = context;
			this.data = data;
			// The slice is kept as given, so count and items come from the same list.
			this.size = data.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder viewHolder;
	            // New cells get a holder as their tag; recycled cells reuse theirs.
	            if (convertView == null) {
	                viewHolder = new ViewHolder();
	                // The cell fills the column width and is 92 dp tall, converted to pixels.
	                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
	                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(mContext, 92));
	                ImageView iv_face = new ImageView(mContext);
	                iv_face.setLayoutParams(param);
	                viewHolder.iv_face = iv_face;
	                convertView = iv_face;
	                convertView.setTag(viewHolder);
	            } else {
	            	  // The holder's ImageView is the recycled view itself.
	            	  viewHolder = (ViewHolder) convertView.getTag();
	            	  convertView = viewHolder.iv_face;
	            }
	            JsonObject jsonObject = data.get(position);
	            // The holder is updated on every bind, so a recycled cell reports its current
	            // sticker to onItemClick.
	            viewHolder.data = jsonObject;
	            String expressionUrl = JsonUtil.jsonElementToString(jsonObject.get("picUrl"));
	          
	            // Loads the sticker image from its picUrl into the cell through ImageLoader.
	            ImageLoader
				.getInstance()
				.displayImage(
						expressionUrl, (ImageView) convertView,
						photoDisplayOptions);
	            return convertView;
		}

		/**
		 * Ties a cell's ImageView to the sticker JSON it currently shows.
		 */
		class ViewHolder {
			public ImageView iv_face;
			public JsonObject data;
		}
		
	}
	
}
