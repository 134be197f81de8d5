/*
 * Binds one JSON feed item to a row of the home list: the author header, a square picture, the
 * like count, and a horizontal gallery of commenter avatars whose selected comment is drawn over
 * the picture at its stored position and scale. onSetValues copies the item's fields into instance
 * state (picUuid, qiniuKey, nickName, userId, selection, isShield) that later handlers reuse, then
 * loads the picture and the comments, while onSetListeners wires the like, more, profile and
 * gallery clicks. Likes, block changes, share text and picture download tokens are all POSTs
 * through HttpUtil whose callbacks update the item JSON, FunApplication.jsonList and the row
 * views. The more button opens a SharePopupWindow leading to sharing through ShareSDK, blocking,
 * reporting or deleting, and share results return through the PlatformActionListener callbacks as
 * a toast built in handleMessage.
 */
package cn.briveto.fun.adapter.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.DensityUtils;
import cn.briveto.fun.common.FunConstants;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.common.resource.ResourceUtil;
import cn.briveto.fun.eventbus.DeletePicEvent;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.PublicActivity;
import cn.briveto.fun.ui.ReportActivity;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommentViewUtils;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.ImageLoaderUtil;
import cn.briveto.fun.util.DensityUtil;
import cn.briveto.fun.util.JsonUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cocosw.bottomsheet.CircleImageView;
import com.cocosw.bottomsheet.CustomTextView;
import com.cocosw.bottomsheet.SharePopupWindow;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.home_list_view_row)
public class HomeListViewHolder extends ItemViewHolder<JsonObject> implements PlatformActionListener, Handler.Callback {
	private int mTransformerId;
	private int mTransformerSpan = 1100;
	@ViewId(R.id.user_info_linearlayout)
	LinearLayout userInfoLinearLayout;
	@ViewId(R.id.favorite_linearlayout)
	LinearLayout favoriteLinearLayout;
	@ViewId(R.id.comment_click_linear)
	LinearLayout CommentcLickLinear;
	@ViewId(R.id.public_like_view)
	View publicLikeView;
	@ViewId(R.id.user_profile_circleimageview)
	CircleImageView userProfileCircleImageView;
	@ViewId(R.id.public_pic_imageview)
	ImageView publicPicImageview;
	@ViewId(R.id.nickname_textview)
	TextView nicknameTextview;
	@ViewId(R.id.publish_time_textview)
	TextView publishTimeTextview;
	@ViewId(R.id.comment_count_textview)
	TextView commentCounttextview;
	@ViewId(R.id.favorite_count_textview)
	TextView favoriteCountTextview;
	@ViewId(R.id.favorite_click_imagebutton)
	ImageButton favoriteClickImageButton;
	@ViewId(R.id.more_click_imagebutton)
	ImageButton moreClickImageButton;
	@ViewId(R.id.comment_edittext)
	CustomTextView commentTextView;
	@ViewId(R.id.comment_imageview)
	ImageView commentImageView;
	@ViewId(R.id.comments_profile_gallery)
	Gallery commentsProfileGallery;
	/**
	 * 更多操作弹出的分享窗口
	 */
	private SharePopupWindow sharePopup;
	/**
	 * The list the gallery adapter was built over; loadComment clears and refills this same list,
	 * so notifyDataSetChanged is enough for the gallery to see new comments.
	 */
	private ArrayList<JsonObject> commentsProfileGalleryData;
	private EasyAdapter<JsonObject> commentsProfileGalleryAdapter;
	/**
	 * Plays the like and unlike sounds; music holds the sound id loaded by the most recent
	 * favorite click and is played only after the server confirms.
	 */
	private SoundPool sp;

	private static final int MSG_CANCEL_NOTIFY = 5;
	/**
	 * Refreshed on every bind so the delete dialog reports the row's current adapter position, not
	 * the one the holder was first created for.
	 */
	PositionInfo positionInfo;

	private final Handler mHandle = new Handler();
	private float pdx = 0, pdy = 0, px = 0, py = 0;
	private float tdx = 0, tdy = 0, tx = 0, ty = 0;
	/**
	 * selection is the comment_uuid the gallery should open on, and selenum is that comment's
	 * index among the comments loadComment actually shows.
	 */
	private String selection;
	private int selenum = 0;
	@ViewId(R.id.tv_no_comment_text)
	TextView tv_no_comment_text;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 图片属性
	private DisplayImageOptions photoDisplayOptions;
	private ImageSize imageSize = new ImageSize(100, 100);
	private int music;
	private String picUuid;
	private String qiniuKey;
	private String nickName;
	private String userId;
	protected static final int SHARE_COMPLETE = 0;
	/**
	 * True means the popup should offer to block the author and false means it should offer to
	 * unblock; the more-button click recomputes it from FunApplication.jsonList before every
	 * popup.
	 */
	boolean isShield;
	/**
	 * Field initializers run after super(view), so getContext() already gives the row's activity
	 * here; fwidth, the screen width, sizes the picture and places comment overlays.
	 */
	private Activity context = (Activity) getContext();
	private int[] fsize = getScreenSize(getContext());
	private int fwidth = fsize[0];

	public HomeListViewHolder(View view) {
		super(view);
		// Makes the picture square with the screen width as its side, for example 1080 by 1080
		// pixels on a 1080-pixel-wide screen, which is the frame CommentViewUtils assumes when
		// placing comments.
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(fwidth, fwidth);
		publicPicImageview.setLayoutParams(l);

		commentsProfileGalleryData = new ArrayList<JsonObject>();
		commentsProfileGalleryAdapter = new EasyAdapter<JsonObject>(context, HomeCommentsHolder.class,
				commentsProfileGalleryData);

		commentsProfileGallery.setAdapter(commentsProfileGalleryAdapter);

		commentsProfileGallery.setOnItemSelectedListener(commentsProfileGalleryItemSelectedListener(context));
		// At most 10 sounds at once, on the system stream; the last argument is the sample-rate
		// quality value.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// Options for the expression images in parseComments: RGB_565 uses two bytes a pixel
		// instead of four, results are kept in memory and on disc, and decoding downsamples by
		// powers of two.
		photoDisplayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	}

	@Override
	public void onSetValues(JsonObject item, PositionInfo positionInfo) {
		this.positionInfo = positionInfo;
		// Both overlays are hidden first so a reused row never shows the previous item's comment;
		// parseComments shows one again only if a visible comment decodes to non-empty text.
		commentImageView.setVisibility(View.GONE);
		commentTextView.setVisibility(View.GONE);
		// This local shadows the context field; both name the same activity because the holder
		// lives in one activity.
		Activity context = (Activity) getContext();

		// 获得json数据
		nickName = JsonUtil.jsonElementToString(item.get("nick_name"));
		userId = JsonUtil.jsonElementToString(item.get("user_uuid"));
		String url = JsonUtil.jsonElementToString(item.get("head_img"));
		Long dateTime = JsonUtil.jsonElementToLong(item.get("date_time"));
		long commentsCount = JsonUtil.jsonElementToLong(item.get("commentsCount"));
		// DataManager turns the timestamp into the relative time text shown in the header.
		String date = DataManager.getTimeBetween(dateTime);
		picUuid = JsonUtil.jsonElementToString(item.get("pic_uuid"));
		qiniuKey = JsonUtil.jsonElementToString(item.get("qiniu_key"));
		String favorite = JsonUtil.jsonElementToString(item.get("favorite"));
		int isfavorite = JsonUtil.jsonElementToInteger(item.get("isFavorite"));
		isShield = JsonUtil.jsonElementToBoolean(item.get("isShield"));
		selection = JsonUtil.jsonElementToString(item.get("selection"));
		JsonArray comments = JsonUtil.jsonElementToArray(getItem().get("comments"));

		commentCounttextview.setText(commentsCount + "");
		nicknameTextview.setText(nickName);
		publishTimeTextview.setText(date);
		favoriteCountTextview.setText(favorite);
		// The default avatar is set before any load, so a reused row does not show the previous
		// author while loading and keeps the default when the item has no head_img.
		userProfileCircleImageView.setImageResource(R.drawable.default_headload_bg);
		if (StringUtils.isNotEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, userProfileCircleImageView);
		}
		// Any non-zero isFavorite counts as liked.
		if (isfavorite == 0) {
			favoriteClickImageButton.setSelected(false);
		} else {
			favoriteClickImageButton.setSelected(true);
		}
		loadPublicImage(item, context, picUuid, qiniuKey);
		CommentcLickLinear.setOnClickListener(CommentcLickLinearClick(item, context));
		publicPicImageview.setOnTouchListener(imagOnTouchListener(item, context));
		// Loaded last, after the picture, because parseComments sizes overlays against the same
		// square frame.
		loadComment(comments);
	}

	/**
	 * Opens PublicActivity for the whole item with the comment point at the picture centre, for
	 * example offsetX and offsetY both 540 on a 1080-pixel screen, and mscale 0; the properties
	 * are written into the adapter's own item object, replacing any earlier values.
	 */
	private View.OnClickListener CommentcLickLinearClick(final JsonObject jsonObject, final Activity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ds[] = ActivityUtility.getScreenSize(context);
				// Also overwrites the fwidth field with the current screen width, which later
				// overlay placement uses.
				fwidth = ds[0];
				int commentViewSize[] = CommentViewUtils.getCommentViewSize(fwidth);
				int commentViewWidth = commentViewSize[0];
				int commentViewHeight = commentViewSize[1];
				jsonObject.addProperty("offsetX", Math.abs(fwidth / 2));
				jsonObject.addProperty("offsetY", Math.abs(fwidth / 2));
				jsonObject.addProperty("mscale", 0);
				Params params = Params.build().put("picJsonObject", jsonObject.toString());
				ActivityUtility.switchTo(context, PublicActivity.class, params);

				context.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		};
	}

	/**
	 * On finger-up, turns the raw screen touch into a point relative to the picture's top-left
	 * corner and opens PublicActivity there; other actions are ignored and false is returned so
	 * the view's own touch handling still runs.
	 */
	private View.OnTouchListener imagOnTouchListener(final JsonObject jsonObject, final Activity context) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) v.getLayoutParams();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					sendStopCycleBroadcast();

					int[] location = new int[2];
					publicPicImageview.getLocationInWindow(location);
					int X = location[0];
					int Y = location[1];
					Log.d("dddd", X + " " + "location: " + Y);

					float stateX = event.getRawX();
					float stateY = event.getRawY();

					Log.d("dddd", stateX + " " + "stateX: " + stateY);
					// For example, a picture at window position (0, 300) touched at raw (200, 500)
					// gives offsets (200, 200).
					float offsetX = stateX - X;
					float offsetY = stateY - Y;

					Log.d("dddd", stateX + " " + "Math: " + stateY);
					jsonObject.addProperty("offsetX", offsetX);
					jsonObject.addProperty("offsetY", offsetY);
					Params params = Params.build().put("picJsonObject", jsonObject.toString());
					ActivityUtility.switchTo(context, PublicActivity.class, params, 10);
					context.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					break;
				default:
					break;
				}
				return false;
			}
		};
	}

	/**
	 * Reply to a text comment: the comment JSON gets the picture and author fields so
	 * PublicActivity can post a reply; picUuid and qiniuKey are read from the fields at click
	 * time, while userId and nickName are the values captured when parseComments built the
	 * listener.
	 */
	private OnClickListener commentListener(final JsonObject jsonOject, final String userId, final String nickName) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quick repeat taps are dropped so the activity is not opened twice.
				if (!CommonUtils.isFastDoubleClick(v)) {
					sendStopCycleBroadcast();
					jsonOject.addProperty("picUuid", picUuid);
					jsonOject.addProperty("qiniuKey", qiniuKey);
					jsonOject.addProperty("picUserId", userId);
					jsonOject.addProperty("replyNickName", nickName);
					Params params = Params.build().put("coommentJsonObject", jsonOject.toString());
					ActivityUtility.switchTo(context, PublicActivity.class, params, 10);
					context.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			}
		};
	}

	/**
	 * 点赞事件
	 */
	private OnClickListener getFavoriteOnClickListener() {
		// Everything is read from getItem() when clicked, not captured, so the listener stays
		// right after the row is rebound; the like state decides between the add and cancel
		// requests.
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止两次快速点击
				if (CommonUtils.isFastDoubleClick(favoriteLinearLayout, 2000)) {
					return;
				}
				String userId = JsonUtil.jsonElementToString(getItem().get("user_uuid"));
				String picUuid = JsonUtil.jsonElementToString(getItem().get("pic_uuid"));
				int isfavorite = JsonUtil.jsonElementToInteger(getItem().get("isFavorite"));
				// 点赞或者取消点赞显示动画
				DataManager.showView(context, isfavorite, publicLikeView);
				// 发送点赞或取消点赞请求
				RequestParams params = null;
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(context, "userid"));
				jsonObject.addProperty("pic_uuid", picUuid);
				// 点赞
				if (isfavorite == 0) {
					// The sound is loaded per click and its id stored in music so the success
					// callback can play the one that matches this action; only liking sends
					// target_user_uuid.
					music = sp.load(context, R.raw.admiresuccess, 1);
					jsonObject.addProperty("target_user_uuid", userId);
					params = HttpUtil.buildParams("PicHandler.addFavorite", jsonObject);
				} else {// 取消点赞
					music = sp.load(context, R.raw.canceladmire, 1);
					params = HttpUtil.buildParams("PicHandler.cancelFavorite", jsonObject);
				}
				HttpUtil.post("http://api.photoshare.example:12300", params, context,
						new AsyncHttpResponseHandlerNoDialogWrapper(context) {

							@Override
							public void onSuccessHandledException(String content) {
								JsonParser parser = new JsonParser();
								JsonObject o = parser.parse(content).getAsJsonObject();
								int code = JsonUtil.jsonElementToInteger(o.get("code"));
								// Each known code gets a toast; a code matching none of the three
								// leaves the row unchanged.
								if (HttpUrls.CODE_TITLE == code) {
									ToastUtil.show(context, "用户已经被封");
								} else if (HttpUrls.CODE_BLACKLISTS_USER == code) {
									ToastUtil.show(context, "对方已将你屏蔽，操作失败");
								} else if (HttpUrls.CODE_SUCCESS == code) {// code值判断成功与否，9000000成功
									// Sound plays only when the "sounds" preference is on, which
									// is the default when it was never set.
									if (SharedPrefsUtils.getBooleanPreference(context, "sounds", true)) {// 判断声音总开关是否开启，是则播放音效
										sp.play(music, 1, 1, 0, 0, 1);
									}
									int favorite = Integer.parseInt(JsonUtil
											.jsonElementToString(getItem().get("favorite")));
									// Uses isfavorite from click time, so a like adds one and a
									// cancel subtracts one from the count stored in the item.
									if (isfavorite == 0) {
										// 点赞成功
										setUpdateFavoriteData(favorite, false, "点赞成功");
									} else {
										// 取消点赞成功
										setUpdateFavoriteData(favorite, true, "取消成功");
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								super.onFailure(statusCode, headers, responseBody, error);
								Toast.makeText(context, "网络不好,点赞未成功", Toast.LENGTH_SHORT).show();
							}
						});
			}
		};
	}

	/**
	 * 点赞成功，更新点赞数据
	 */
	private void setUpdateFavoriteData(int favorite, boolean isCancel, String msg) {
		// Writes the new count and state back into the item JSON as well as the views, so the next
		// bind and the next click see them; for example "12" after a like becomes "13" with
		// isFavorite 1, and after a cancel "11" with isFavorite 0.
		JsonObject item = getItem();
		if (!isCancel) {
			// 点赞成功
			favorite = favorite + 1;
			item.addProperty("favorite", favorite + "");
			item.addProperty("isFavorite", 1);
			favoriteClickImageButton.setSelected(true);
		} else {
			// 取消点赞成功
			favorite = favorite - 1;
			item.addProperty("favorite", favorite + "");
			item.addProperty("isFavorite", 0);
			favoriteClickImageButton.setSelected(false);
		}
		favoriteCountTextview.setText(favorite + "");
	}

	/**
	 * 头像图片加载监听,加载完成后显示到头像上
	 */
	private ImageLoadingListener getUserProfileCircleImageViewLoadListener() {
		return new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				userProfileCircleImageView.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};
	}

	/**
	 * 更多对话框
	 */
	private OnClickListener getMoreClickImageViewClickListner() {
		// Decides from the app-wide block list whether the popup offers block or unblock, and
		// whether it shows delete for the current user's own picture, then shows the popup at the
		// bottom of the screen.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = JsonUtil.jsonElementToString(getItem().get("user_uuid"));
				// 先查找黑名单中有无此用户，有则取消屏蔽，无则添加屏蔽
				ArrayList<String> list = FunApplication.jsonList;
				// An author already in the list is blocked, so the popup must offer unblocking and
				// isShield becomes false.
				if (list.contains(userId)) {
					isShield = false;
				} else {
					isShield = true;
				}
				String picUuid = JsonUtil.jsonElementToString(getItem().get("pic_uuid"));
				boolean isMine = SharedPrefsUtils.getStringPreference(context, "userid").equals(userId) ? true : false;
				// Any exception while building or showing the popup is printed and swallowed, so
				// the tap then shows nothing.
				try {
					sharePopup = new SharePopupWindow(context, getPopupClickListener(context, userId, picUuid),
							isMine, getPopupItemClickListener(context), isShield);
					sharePopup.setIsShield(isShield);
					// 显示窗口
					sharePopup.showAtLocation((View) context.findViewById(R.id.list_item), // 设置layout在PopupWindow中显示的位置
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 分享项点击事件Listner
	 */
	protected OnItemClickListener getPopupItemClickListener(final Activity context) {
		// Position in the share list picks both the content type code sent to the server and,
		// later in getShareContent, the target platform; positions outside 0 to 4 send the same
		// code as position 0.
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String nickName = JsonUtil.jsonElementToString(getItem().get("nick_name"));
				String picUuid = JsonUtil.jsonElementToString(getItem().get("pic_uuid"));
				int type;
				switch (position) {
				case 0:
					type = 1;
					break;
				case 1:
					type = 22;
					break;
				case 2:
					type = 23;
					break;
				case 3:
					type = 24;
					break;
				case 4:
					type = 6;
					break;

				default:
					type = 1;
					break;
				}
				// 获取分享内容
				getShareContent(nickName, picUuid, type, position, context);
			}

		};
	}

	/**
	 * Shows a blocking progress dialog, asks the server for share title and text, replaces every
	 * "{nick}" with the author's nickname, then shares the cached picture to the platform chosen
	 * by position: 0 Sina Weibo, 1 WeChat, 2 WeChat Moments, 3 QQ, 4 QZone.
	 */
	private void getShareContent(final String nickName, final String picUuid, int type, final int position,
			final Activity context) {
		final ProgressDialog mProgressDialog = ProgressDialog.show(context, "", "正在获取分享内容", true);
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("type", type);
		jsonobject.addProperty("pic_uuid", picUuid);
		RequestParams params = HttpUtil.buildParams("ShareHandler.getShareContent", jsonobject);
		HttpUtil.post("http://api.photoshare.example:12300", params, context,
				new AsyncHttpResponseHandlerNoDialogWrapper(context) {
					@Override
					public void onSuccessHandledException(String response) {
						// The dialog is dismissed on success and on failure, so it never stays up
						// after a response.
						mProgressDialog.dismiss();
						JsonParser parser = new JsonParser();
						JsonObject o = parser.parse(response).getAsJsonObject();
						final String titleFromNet = JsonUtil.jsonElementToString(o.get("title"));
						final String contentFromNet = JsonUtil.jsonElementToString(o.get("content"));
						Log.d("share title :", titleFromNet + "content : " + contentFromNet);
						// For example, a title "{nick} posted" with nickname abc becomes "abc
						// posted".
						final String title = titleFromNet.replace("{nick}", nickName);
						final String content = contentFromNet.replace("{nick}", nickName);

						// Built for every position but used only by the QQ and QZone cases; this
						// local hides the SoundPool field of the same name.
						final ShareParams sp = setShareParams(picUuid, nickName, context, title, content);
						// The platform calls are posted to mHandle, the handler created with the
						// holder, rather than made directly in the HTTP callback.
						mHandle.post(new Runnable() {
							@Override
							public void run() {

								switch (position) {
								// 新浪微博
								case 0:
									// The Weibo case shows an editable text box with the picture
									// before sharing, so the user can change the text.
									final AlertDialog dialog = new AlertDialog.Builder(context).create();
									dialog.setView(View.inflate(context, R.layout.dialog_share, null));
									dialog.show();
									dialog.getWindow().setContentView(R.layout.dialog_share);
									final EditText textEditText = (EditText) dialog.getWindow().findViewById(
											R.id.share_text_edittext);
									textEditText.setText(content);
									Editable etext = textEditText.getText();
									Selection.setSelection(etext, etext.length()); // 设置光标位置在文字末端
									// The image path comes from the disc cache entry keyed by
									// picUuid, the same key loadPublicImage uses to display the
									// cached picture.
									final String path = ImageLoader.getInstance().getDiscCache().get(picUuid)
											.getPath();
									ImageView picImageView = (ImageView) dialog.getWindow().findViewById(
											R.id.share_pic_imageview);
									picImageView.setImageURI(Uri.parse(path));

									dialog.getWindow().findViewById(R.id.share_ok_button)
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													String text = textEditText.getText().toString();
													ShareParams sp2 = new ShareParams();
													// The user's edited text, with a fixed link
													// appended, replaces the server text for Weibo.
													sp2.setText(text + "http://link.photoshare.example/s");
													sp2.setImagePath(path);
													setPlatform(SinaWeibo.NAME, context).share(sp2);
													dialog.dismiss();
												}
											});
									break;
								// 微信
								case 1:
									ShareParams wsp = setWecharShareParams(picUuid, nickName, context, title, content);
									setPlatform(Wechat.NAME, context).share(wsp);
									break;
								// 微信朋友圈
								case 2:
									ShareParams wsp2 = setWecharShareParams(picUuid, nickName, context, title, content);
									setPlatform(WechatMoments.NAME, context).share(wsp2);
									break;
								// QQ
								case 3:
									setPlatform(QQ.NAME, context).share(sp);
									break;
								// QQ空间
								case 4:
									setPlatform(QZone.NAME, context).share(sp);
									break;
								default:
									break;
								}
								// The popup is closed after every position, including ones with no
								// platform case.
								sharePopup.dismiss();
							}
						});

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						mProgressDialog.dismiss();
						Toast.makeText(context, "网络不好,获取分享信息失败", Toast.LENGTH_SHORT).show();

					}
				});

	}

	/**
	 * 设置微信分享参数
	 */
	protected ShareParams setWecharShareParams(String picUuid, String nickName, Activity contex, String title,
			String content) {
		// WeChat shares use setUrl for the link, while setShareParams uses setTitleUrl; both share
		// the same locally cached picture file with the same share type.
		ShareParams p = new ShareParams();
		p.setTitle(title);
		p.setText(content);

		p.setUrl("http://share.photoshare.example/sharenew.html?picid=" + picUuid);
		p.setImagePath(ImageLoader.getInstance().getDiscCache().get(picUuid).getPath());
		p.setShareType(4);
		return p;
	}

	/**
	 * 设置QQ及QQ空间分享参数
	 */
	protected ShareParams setShareParams(String picUuid, String nickName, Activity context, String title, String content) {
		ShareParams sp = new ShareParams();
		sp.setTitle(title);
		// 设置指向的url
		sp.setTitleUrl("http://share.photoshare.example/sharenew.html?picid=" + picUuid);
		sp.setText(content);
		sp.setImagePath(ImageLoader.getInstance().getDiscCache().get(picUuid).getPath());
		sp.setShareType(4);
		return sp;
	}

	/**
	 * 根据平台名获取分享平台并设置分享回调
	 */
	private Platform setPlatform(String name, final Activity context) {
		// The holder registers itself as listener, so every share result comes back through
		// onComplete, onError or onCancel.
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(this);

		return platform;
	}

	@Override
	public void onCancel(Platform palt, int action) {
		// arg1 encodes the outcome (1 complete, 2 error, 3 cancel), arg2 the action and obj the
		// platform; UIHandler passes the message on to handleMessage.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable arg2) {
		// 分享失败才进入
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	// 显示分享结果
	@Override
	public boolean handleMessage(Message msg) {
		// Turns the outcome code into a toast; a code other than 1, 2 or 3 keeps the default
		// "share to" text.
		Platform plat = (Platform) msg.obj;
		String text = "分享到" + plat.getName();
		Log.d("share ERROR : ", msg.arg2 + "");
		switch (msg.arg1) {
		case 1:
			// 成功
			text = "成功分享到" + plat.getName();
			break;
		case 2: {
			// 失败
			text = "分享到" + plat.getName() + "失败";
		}
			break;
		case 3: {
			// 取消
			text = "已取消分享";
		}
			break;
		}
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		return false;
	}

	// 分享点击事件Listner
	protected OnClickListener getPopupClickListener(final Activity context, final String userId, final String picUuid) {
		// Handles the popup's block, report and delete buttons; the dialog field keeps the last
		// confirmation dialog shown, and the popup is dismissed after any button, listed or not.
		return new OnClickListener() {
			Dialog dialog;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.alert_share_shield_button:
					// 是否屏蔽
					if (isShield) {
						AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
						alertdialog
								.setMessage(context.getResources().getString(R.string.dialog_message_shield))
								.setNegativeButton(context.getResources().getString(R.string.dialog_click_error),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton(context.getResources().getString(R.string.dialog_shield),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												shieldUser(userId, context);
											}
										}).create();
						dialog = alertdialog.show();
					} else {
						// 取消屏蔽
						removeShield(userId, context);
					}
					break;
				case R.id.alert_share_report_button:
					Params params = new Params();
					params.put("userId", userId);
					params.put("picId", picUuid);
					ActivityUtility.switchTo(context, ReportActivity.class, params);
					break;
				// 删除
				case R.id.alert_share_delete_button:
					AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
					alertdialog
							.setMessage(context.getResources().getString(R.string.dialog_message_delete))
							.setNegativeButton(context.getResources().getString(R.string.popupwindow_cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(context.getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 根据所在页面设置事件来源
											final Context context = getContext();
											if (context instanceof HomeActivity) {
												int pos = positionInfo.getPosition();
												DeletePicEvent event = new DeletePicEvent(picUuid, userId, pos);
												event.setSource("home");
												EventBus.getDefault().post(event);
											} else if (context instanceof DetailedActivity) {
												int pos = positionInfo.getPosition();
												DeletePicEvent event = new DeletePicEvent(picUuid, userId, pos);
												event.setSource("detai");
												EventBus.getDefault().post(event);
											}
										}
									}).create();
					dialog = alertdialog.show();
					break;
				}
				sharePopup.dismiss();
			}
		};
	}

	/**
	 * Asks the server to unblock the author; on success removes the id from
	 * FunApplication.jsonList so loadComment shows that user's comments again on the next bind,
	 * and on network failure only the progress dialog is dismissed.
	 */
	private void removeShield(final String userId, final Activity context) {
		String tip = getDialogMessage(context, R.string.user_shield_loading);
		final ProgressDialog dialog = ProgressDialog.show(context, "", tip, true);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(context, "userid"));
		jsonObject.addProperty("target_user_uuid", userId);
		RequestParams params = HttpUtil.buildParams("UserBaseHandler.removeBlackList", jsonObject);
		HttpUtil.post("http://api.photoshare.example:12300", params, context,
				new AsyncHttpResponseHandlerNoDialogWrapper(context) {
					@Override
					public void onSuccessHandledException(String response) {
						JsonParser parser = new JsonParser();
						JsonObject result = parser.parse(response).getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(result.get("code"));
						if (HttpUrls.CODE_SUCCESS != code) {
							isShield = false;
							Toast.makeText(context, "取消屏蔽失败", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						} else {
							isShield = true;
							ArrayList<String> list = FunApplication.jsonList;
							if (FunApplication.jsonList.contains(userId)) {
								list.remove(userId);
							}
							Toast.makeText(context, "取消屏蔽成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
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
	 * Asks the server to block the author; on success adds the id to FunApplication.jsonList once,
	 * without duplicates, so loadComment hides that user's comments from then on.
	 */
	private void shieldUser(final String userId, final Activity context) {
		// 屏蔽操作
		String tip = getDialogMessage(context, R.string.user_shield_loading);
		final ProgressDialog dialog = ProgressDialog.show(context, "", tip, true);
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(context, "userid"));
		jsonobject.addProperty("target_user_uuid", userId);
		RequestParams params = HttpUtil.buildParams("UserBaseHandler.addBlackList", jsonobject);
		HttpUtil.post("http://api.photoshare.example:12300", params, context,
				new AsyncHttpResponseHandlerNoDialogWrapper(context) {
			@Override
			public void onSuccessHandledException(String response) {
				// "9000013"错误码为屏蔽失败，"9000000"成功
				JsonParser parser = new JsonParser();
				JsonObject jsonObject = parser.parse(response).getAsJsonObject();
				int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
				if (HttpUrls.CODE_SUCCESS != code) {
					if (9000013 == code) {
						Toast.makeText(context, "屏蔽失败", Toast.LENGTH_SHORT).show();
					}
					isShield = true;
					dialog.dismiss();
				} else {
					ArrayList<String> list = FunApplication.jsonList;
					if (!list.contains(userId)) {
						FunApplication.jsonList.add(userId);
					}
					isShield = false;
					ToastUtil.toastShow(context, R.drawable.shield_success, false);
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dialog.dismiss();
			}
		});
	}

	private String getDialogMessage(final Activity context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * Opens the author's profile, reading user_uuid from the current item at click time.
	 */
	private OnClickListener getUserInfoCircleImageviewClickListner() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = JsonUtil.jsonElementToString(getItem().get("user_uuid"));
				Params params = new Params();
				params.put("target_user_uuid", userId);
				ActivityUtility.switchTo(getContext(), UserInfoActivity.class, params);
			}
		};
	}

	/**
	 * Rebuilds the gallery from the item's comments, leaving out users in the block list, picks
	 * the comment to open on, and shows the no-comment text when nothing is left.
	 */
	private void loadComment(final JsonArray comments) {
		commentsProfileGalleryData.clear();

		ArrayList<String> list = FunApplication.jsonList;

		Iterator<JsonElement> iterator = comments.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			JsonObject jsonObject = iterator.next().getAsJsonObject();
			String userId = JsonUtil.jsonElementToString(jsonObject.get("user_uuid"));
			String comment_uuid = JsonUtil.jsonElementToString(jsonObject.get("comment_uuid"));
			// Only shown comments are counted by i, so selenum is an index into the gallery, not
			// into the raw array; for example with comments A (blocked), B and C and selection
			// equal to C's uuid, B gets 0, C gets 1 and selenum becomes 1.
			if (!list.contains(userId)) {
				// gallery选中(跳转到item)效果
				if (!StringUtils.isEmpty(selection)) {
					if (selection.equals(comment_uuid)) {
						selenum = i;
					}
				} else {
					selenum = 0;
				}
				i++;
				commentsProfileGalleryData.add(jsonObject);
			}
		}
		commentsProfileGalleryAdapter.notifyDataSetChanged();

		if (StringUtils.isEmpty(selection)) {
			// 选中第一个
			commentsProfileGallery.setSelection(0);

		} else {
			commentsProfileGallery.setSelection(selenum);
		}
		// With a single comment it is drawn directly instead of through the selection listener.
		if (commentsProfileGalleryAdapter.getCount() == 1) {

			parseComments(0);
		}
		// When every comment is filtered out or none exist, the overlays stay hidden from
		// onSetValues and only the no-comment text shows.
		if (i == 0) {
			tv_no_comment_text.setVisibility(View.VISIBLE);
		} else {
			tv_no_comment_text.setVisibility(View.GONE);
		}
	}

	// 评论头像gallery选中事件
	private OnItemSelectedListener commentsProfileGalleryItemSelectedListener(final Context context) {
		// Shrinks every avatar back to 45 dp, grows the selected one to 55 dp and draws its
		// comment; on a density-2 screen that is 90 and 110 pixels.
		return new OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, View view, int pos, long id) {
				resetGalleryChildView();

				final int size = DensityUtils.dipTopx(context, 55);
				final Gallery.LayoutParams lp = new Gallery.LayoutParams(size, size);

				view.setLayoutParams(lp);
				parseComments(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	private OnItemClickListener commentsProfileGalleryItemClickListener(final Context context) {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		};
	}

	/**
	 * Resets avatar size for each index up to the gallery's child count; views that come back null
	 * are skipped.
	 */
	private void resetGalleryChildView() {
		final int count = commentsProfileGallery.getChildCount();
		final int originSize = DensityUtils.dipTopx(context, 45);

		for (int i = 0; i < count; i++) {
			CircleImageView v = (CircleImageView) getViewByPosition(i, commentsProfileGallery);
			android.widget.Gallery.LayoutParams lp = new android.widget.Gallery.LayoutParams(originSize, originSize);
			if (v != null) {
				v.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Returns the attached child when pos is on screen, otherwise a new view from the adapter that
	 * is not in the gallery; for example with first visible position 3 and 4 children the range is
	 * 3 to 6, so pos 5 gives child 2 and pos 8 a new view.
	 */
	private View getViewByPosition(int pos, Gallery listView) {

		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	// 解析comment数据并显示到相应位置
	private void parseComments(int pos) {
		JsonObject jsonObject = commentsProfileGalleryAdapter.getItem(pos);
		String comment = JsonUtil.jsonElementToString(jsonObject.get("comment"));
		int bubble_id = JsonUtil.jsonElementToInteger(jsonObject.get("bubble_id"));
		String Comment_offset = JsonUtil.jsonElementToString(jsonObject.get("offset"));
		String scale = JsonUtil.jsonElementToString(jsonObject.get("scale"));
		String pic_locationx = JsonUtil.jsonElementToString(jsonObject.get("pic_locationx"));
		String pic_locationy = JsonUtil.jsonElementToString(jsonObject.get("pic_locationy"));
		String decodeStr = DataManager.decodeStr(comment);
		if (StringUtils.isEmpty(decodeStr)) {
			return;
		}
		// Style index from the bubble id, for example 3 or -3 both give 2.
		int coustom = Math.abs(bubble_id) - 1;
		commentTextView.setTextColor(Color.BLACK);
		if (bubble_id == 999) {
			String newexpre_id = JsonUtil.jsonElementToString(jsonObject.get("newexpre_id"));
			commentImageView.setVisibility(View.VISIBLE);
			commentTextView.setVisibility(View.GONE);
			imageLoader.displayImage("http://cdn.photoshare.example/" + newexpre_id, commentImageView,
					photoDisplayOptions);
			showCommentsView(Double.valueOf(pic_locationx), Double.valueOf(pic_locationy), Double.valueOf(scale), false);
		} else if (bubble_id > 0) {
			commentImageView.setVisibility(View.VISIBLE);
			commentTextView.setVisibility(View.GONE);
			// For example decoded text "face" with bubble_id 3 looks up drawable "face2"; an id of
			// 0 means no such drawable, and the image view keeps whatever it showed before.
			String drawableName = decodeStr + coustom;
			int id = ResourceUtil.getDrawableId(getContext(), drawableName);
			Log.e("", drawableName + "," + id);
			if (id != 0) {
				commentImageView.setImageResource(id);
			}
			showCommentsView(Double.valueOf(pic_locationx), Double.valueOf(pic_locationy), Double.valueOf(scale), false);
		} else if (bubble_id <= 0) {
			// Zero and indexes past the style table fall back to style 0, so the lookups below
			// stay in range.
			if (bubble_id == 0 || coustom >= FunConstants.textCommentsStrIds.length) {
				coustom = 0;
			}
			commentTextView.setOnClickListener(commentListener(jsonObject, userId, nickName));
			commentTextView.setVisibility(View.VISIBLE);
			commentImageView.setVisibility(View.GONE);
			commentTextView.setText(decodeStr);
			// Style names starting with "black" get white text so it stays readable on the dark
			// bubble.
			if (FunConstants.textCommentsStrIds[coustom].startsWith("black")) {
				commentTextView.setTextColor(Color.WHITE);
			} else {
				commentTextView.setTextColor(Color.BLACK);
			}
			int id = FunConstants.textCommentsIds[coustom];
			if (id != 0) {
				commentTextView.setBackgroundResource(id);
			}
			showCommentsView(Double.valueOf(pic_locationx), Double.valueOf(pic_locationy), Double.valueOf(scale), true);
		}
	}

	/**
	 * 显示comments相应位置
	 */
	public void showCommentsView(double pic_locationx, double pic_locationy, double scale, boolean text) {
		// CommentViewUtils turns the stored location and scale into layout params for the square
		// frame of width fwidth; text bubbles also get 20 dp padding on every side.
		FrameLayout.LayoutParams lp = CommentViewUtils.showCommentsView(fwidth, pic_locationx, pic_locationy, scale);
		if (text == true) {// 文本
			int padding = DensityUtil.dip2px(context, 20);
			int scalePx = (int) (padding * scale);
			int scalePy = (int) (padding * scale);

			commentTextView.setPadding(padding, padding, padding, padding);
			commentTextView.setLayoutParams(lp);
			commentTextView.setVisibility(View.VISIBLE);
			commentImageView.setVisibility(View.GONE);
		} else {
			commentImageView.setLayoutParams(lp);
			commentTextView.setVisibility(View.GONE);
			commentImageView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 无本地缓存时从服务器获取七牛下载地址并加载public图片
	 * 
	 * @param item
	 *            public图片数据
	 */
	private void loadPublicImage(final JsonObject item, final Activity context, final String picUuid,
			final String qiniu_key) {
		// 查找是否存在本地缓存
		boolean isExistCacheFile = ImageLoaderUtil.isExistCacheFile(picUuid, publicPicImageview);

		String ImageBg = JsonUtil.jsonElementToString(item.get("bg"));
		// Only the string "0" gives a white background; any other value, including a missing one,
		// gives black.
		if ("0".equals(ImageBg)) {// 字符串比较
			publicPicImageview.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		} else {
			publicPicImageview.setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		// 加载public图片
		if (isExistCacheFile) {
			// The cached picture is requested with picUuid as its key, matching the disc cache
			// lookups used for sharing.
			ImageLoader.getInstance().displayImage(picUuid, publicPicImageview);
		} else {
			publicPicImageview.setImageResource(R.drawable.default_img_bg);
			JsonObject data = new JsonObject();
			data.addProperty("pic_uuid", picUuid);
			data.addProperty("qiniu_key", qiniu_key);
			RequestParams params = HttpUtil.buildParams("QiniuHandler.getDownloadtoken", data);
			// 获取图片下载地址
			HttpUtil.post("http://api.photoshare.example:12300", params, context,
					new AsyncHttpResponseHandlerNoDialogWrapper(context) {

				@Override
				public void onSuccessHandledException(String response) {

					JsonParser parser = new JsonParser();
					JsonObject data = parser.parse(response).getAsJsonObject();
					int code = data.get("code").getAsInt();
					// The token is trimmed, and an empty one leaves the placeholder in place.
					String url = data.get("qiniu_downtoken").getAsString().trim();

					// A row rebound to another item meanwhile keeps that item's picture.
					if (StringUtils.isNotEmpty(url) && item == getItem()) {
						ImageLoaderUtil.displayImage(url, picUuid, publicPicImageview);
					}
				}
			});
		}
	}

	@Override
	public void onSetListeners() {
		// None of these listeners captures an item; each reads getItem() or the gallery data when
		// clicked, so they stay right after the holder is rebound.
		super.onSetListeners();
		favoriteLinearLayout.setOnClickListener(getFavoriteOnClickListener());
		moreClickImageButton.setOnClickListener(getMoreClickImageViewClickListner());
		userInfoLinearLayout.setOnClickListener(getUserInfoCircleImageviewClickListner());
		commentsProfileGallery.setOnItemClickListener(getProFileItemClickListener());
	}

	private OnItemClickListener getProFileItemClickListener() {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendStopCycleBroadcast();
				// A tap on an avatar that is not yet selected only selects it and shows its
				// comment; only a tap on the selected avatar opens that commenter's profile.
				if (view.isSelected()) {
					String userId = JsonUtil.jsonElementToString(commentsProfileGalleryAdapter.getItem(position).get(
							"user_uuid"));
					Params params = new Params();
					params.put("target_user_uuid", userId);
					ActivityUtility.switchTo(context, UserInfoActivity.class, params);
				}
			}
		};
	}

	/**
	 * Returns {width, height} of the default display, using getSize from API 11 on and the older
	 * getWidth and getHeight before that.
	 */
	private int[] getScreenSize(Context contexnt) {
		int ScreenSize[] = new int[2];
		int width = 0;
		int height = 0;
		Point size = new Point();
		WindowManager w = (WindowManager) contexnt.getSystemService(Context.WINDOW_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			width = d.getWidth();
			height = d.getHeight();
		}
		ScreenSize[0] = width;
		ScreenSize[1] = height;
		return ScreenSize;
	}

	/**
	 * Ids at or past the number of shown comments are ignored, so the selection never points past
	 * the gallery's end.
	 */
	public void setGallerySelection(int id) {
		int count = commentsProfileGalleryAdapter.getCount();
		if (count > id)
			commentsProfileGallery.setSelection(id);
	}

	/**
	 * Sends a local STOP_CYCLE_BROADCAST intent; it is sent before the picture, reply and avatar
	 * clicks leave the row.
	 */
	public void sendStopCycleBroadcast() {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("STOP_CYCLE_BROADCAST"));
	}

}
