/*
 * Shows a user profile screen: a header with avatar, nickname, sex and location, and follow, fan,
 * picture and like counts, above a pull-to-refresh grid of that user's pictures. The profile is
 * the signed-in user's own unless an intent extra names another user. onCreateHandledException
 * decides isMe, builds the action bar and grid, then calls getPersonInfo for the header. onResume
 * and pull-down call getPersonPicReflash, which also re-requests the header, while pull-up pages
 * older pictures using the last grid item's date_time. Follow, unfollow, block and unblock post to
 * the server and, on success, update isAtt, fcount, isShiled and the shared
 * FunApplication.jsonList that onCreate reads.
 */
package cn.briveto.fun.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.adapter.holder.MeGridViewHolder;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.AttendActivity;
import cn.briveto.fun.ui.FansActivity;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.LetterActivity;
import cn.briveto.fun.ui.ReportActivity;
import cn.briveto.fun.ui.SettingActivity;
import cn.briveto.fun.ui.fragments.UserSearchFragment;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.ActionSheet;
import com.cocosw.bottomsheet.ActionSheet.ActionSheetListener;
import com.cocosw.bottomsheet.ExpandableHeightGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;

@SuppressWarnings("deprecation")
public class UserInfoActivity extends BaseActivity implements OnClickListener, ActionSheetListener {
	protected static boolean isItem = false;
	protected static final int GET_PERSON_PIC = 0;
	/**
	 * Id of the signed-in user, read from the "userid" shared preference.
	 */
	private String userId;
	/**
	 * Id of the profile being shown: the intent extra, or userId when there are no extras, and
	 * later replaced by the user_uuid that getPersonInfo returns.
	 */
	private String tagUserId;
	private String nickname;
	/**
	 * Fan count from the last successful getPersonInfo, moved by one on follow or unfollow so the
	 * label changes without another request; being static, one value is shared by every instance
	 * of this activity.
	 */
	private static int fcount;
	/**
	 * True when the shown profile is the signed-in user's; chooses backgrounds, visible buttons
	 * and the action-bar custom view.
	 */
	private boolean isMe;
	/**
	 * Whether the signed-in user follows tagUserId; a tap on the follow label asks for
	 * confirmation before unfollowing, and follows at once otherwise.
	 */
	private boolean isAtt;
	/**
	 * Whether tagUserId is in FunApplication.jsonList; chooses the label and the action of the
	 * second action-sheet entry.
	 */
	private boolean isShiled;
	/**
	 * Backing list of gridAdapter, appended to by getPersonPicReflash; its last item's date_time
	 * is the paging cursor for pull-up.
	 */
	private ArrayList<JsonObject> adapterData;
	/**
	 * Last non-empty head image URL from getPersonInfo; the avatar dialog shows it only when it is
	 * set.
	 */
	protected String downloadUptoken;
	private DisplayImageOptions headDisplayOptions;
	private ActionBar actionbar;
	/**
	 * Flags for getPersonPicReflash; with FLAG_INIT the success handler neither clears the list
	 * nor ends the refresh indicator.
	 */
	private static final int FLAG_INIT = 0;
	private static final int FLAG_PULL_DOWN_TO_REFRESH = 1;
	private static final int FLAG_PULL_UP_TO_REFRESH = 2;
	/**
	 * Action-sheet titles; index 0 opens reporting, and index 1 is rewritten before each show to
	 * match isShiled.
	 */
	private String[] sheetOtherTitles = new String[] { "举报", "屏蔽此人" };
	private TextView attendTextView;
	private EasyAdapter<JsonObject> gridAdapter;
	private EasyAdapter<JsonObject> pintAdapter;
	@Inject
	LayoutInflater mInflater;
	protected boolean all;
	@InjectView(R.id.content_pic_frammelayout)
	FrameLayout contentFrameLayout;
	@InjectView(R.id.me_body)
	View meboby;// 全局背景图
	@InjectView(R.id.public_me_waller)
	LinearLayout wallerLinearLayout; // 公共模块
	@InjectView(R.id.me_headimg_circleimageview)
	ImageView meHeadImgCircleImageView; // 头像模块
	@InjectView(R.id.me_scroll_set)
	ImageButton setImageButton; // 设置
	@InjectView(R.id.me_scroll_letter)
	ImageButton commentImageButton; // 评论
	@InjectView(R.id.me_scroll_more)
	ImageButton moreImageButton; // 更多
	@InjectView(R.id.me_scroll_address)
	TextView addressTextView; // 地址
	@InjectView(R.id.me_scroll_att)
	LinearLayout attLinearLayout; // 关注统计
	@InjectView(R.id.me_scroll_fans)
	LinearLayout fansLinearLayout; // 粉丝统计
	@InjectView(R.id.me_scroll_att_count)
	TextView attCountTextView; // 关注数量
	@InjectView(R.id.me_scroll_fans_count)
	TextView fansCountTextView; // 粉丝数量
	@InjectView(R.id.me_scroll_fun_count)
	TextView funCountTextView; // fun图数量
	@InjectView(R.id.me_scroll_like_count)
	TextView likeCountTextView; // 喜欢数量
	@InjectView(R.id.activity_me_scroll)
	PullToRefreshScrollView activityMeScroll;// 滑动控件模块

	@InjectView(R.id.me_grid_view)
	ExpandableHeightGridView meGridView;// gridview容器
	/**
	 * Bound to the same view id as activityMeScroll, so both fields point to one widget.
	 */
	@InjectView(R.id.activity_me_scroll)
	PullToRefreshScrollView pulltorefreshScrollView;// 全局滑动
	@InjectView(R.id.pic_null_textview)
	TextView picNullTextView;// 无法显示图片的文本提示

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		// Layout must be set first, since the injected views below are read from it.
		setContentView(R.layout.activity_user_info);
		// One placeholder drawable covers loading, empty URI and failure; RGB_565 uses two bytes
		// per pixel instead of four.
		headDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_headload_bg).showImageForEmptyUri(R.drawable.default_headload_bg).showImageOnFail(R.drawable.default_headload_bg)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new RoundedBitmapDisplayer(200)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		// 获取从不同的页面跳进来的userID
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Read before the branch because the branch with no extras falls back to it.
		userId = SharedPrefsUtils.getStringPreference(UserInfoActivity.this, "userid");
		// If extras exist but lack target_user_uuid, tagUserId becomes null; the equals check then
		// takes the other-user branch and the loading block at the end is skipped.
		if (b != null) {
			// 如果有值
			tagUserId = intent.getExtras().getString("target_user_uuid");
		} else {
			// 没有值 默认为本人
			tagUserId = userId;
		}
		// 判断是否为本人
		if (userId.equals(tagUserId)) {
			// Own profile: only the settings button is revealed.
			isMe = true;
			setImageButton.setVisibility(View.VISIBLE);
			meboby.setBackgroundResource(R.drawable.default_me_bg);
		} else {
			// Other user: the more and private-message buttons are shown, and the message button
			// gets its listener only here.
			isMe = false;
			meboby.setBackgroundResource(R.drawable.default_other_bg);
			moreImageButton.setVisibility(View.VISIBLE);
			commentImageButton.setVisibility(View.VISIBLE);
			commentImageButton.setOnClickListener(UserInfoActivity.this);
		}
		// Must run before any getPersonInfo callback, which sets the action bar title and, for
		// other users, writes to attendTextView.
		settingActionBar(isMe);

		// FunApplication.jsonList holds the blocked user ids that shieldUser and removeShield
		// maintain.
		ArrayList<String> list = FunApplication.jsonList;
		if (list.contains(tagUserId)) {
			isShiled = true;
		} else {
			isShiled = false;
		}
		adapterData = new ArrayList<JsonObject>();
		// Both the grid and the no-picture text stay hidden until the first picture response
		// decides which one to show.
		picNullTextView.setVisibility(View.GONE);
		meGridView.setVisibility(View.GONE);
		
		// The adapter wraps adapterData itself, so additions appear once notifyDataSetChanged is
		// called.
		gridAdapter = new EasyAdapter<JsonObject>(this, MeGridViewHolder.class, adapterData);
		meGridView.setExpanded(true);
		meGridView.setAdapter(gridAdapter);
		// The header request is sent even offline; only the progress view depends on the network
		// check.
		if (tagUserId != null) {
			initView();
			if (isNetworkAvailable(this)) {
				showProgressView();
			}
			
			// onResume later requests the pictures with the pull-down flag, which requests the
			// header again, so on first launch getPersonInfo is sent twice.
			getPersonInfo(tagUserId);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		// Scrolls back to the top whenever the screen returns to the foreground.
		ScrollView scroll = activityMeScroll.getRefreshableView();
		scroll.setFocusable(true);
		scroll.smoothScrollTo(0, 0);
		if (!StringUtils.isEmpty(tagUserId)) {
			// 获取用户图片
			getPersonPicReflash(tagUserId, FLAG_PULL_DOWN_TO_REFRESH);
		}
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/** 获取用户信息图片 */
	private void getPersonPicReflash(final String tag_id, final int flag) {
		RequestParams params = null;
		JsonObject jsonobject = new JsonObject();

		jsonobject.addProperty("user_uuid", tag_id);

		if (flag == FLAG_PULL_UP_TO_REFRESH) {
			if (adapterData.size() > 0) {
				// Example: with 3 pictures loaded, the date_time of getItem(2) is sent as the
				// cursor.
				jsonobject.addProperty("date_time", JsonUtil.jsonElementToLong(gridAdapter.getItem(gridAdapter.getCount() - 1).get("date_time")));
				params = HttpUtil.buildParams("DateLineHandler.getPicPrefixByUserNew2", jsonobject);
			} else {
				params = HttpUtil.buildParams("DateLineHandler.getPicReflashByUserNew2", jsonobject);
			}
		} else {
			// Non-pull-up loads also refresh the header, using the tagUserId field rather than
			// tag_id.
			getPersonInfo(tagUserId);
			params = HttpUtil.buildParams("DateLineHandler.getPicReflashByUserNew2", jsonobject);
		}

		HttpUtil.post("http://api2.app.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			public void onSuccessHandledException(String response) {
				// Pull-down replaces the list and pull-up appends to it; either way the refresh
				// indicator is ended.
				if (flag != FLAG_INIT) {
					if (flag == FLAG_PULL_DOWN_TO_REFRESH) {// 刷新数据
						adapterData.clear();
						pulltorefreshScrollView.onRefreshComplete();
					} else if (flag == FLAG_PULL_UP_TO_REFRESH) {// 请求更多的数据
						pulltorefreshScrollView.onRefreshComplete();
					}
				}
				JsonObject jo = (new JsonParser()).parse(response).getAsJsonObject();
				int code = JsonUtil.jsonElementToInteger(jo.get("code"));
				// A non-success code ends the indicator but leaves the progress view and grid as
				// they are.
				if (code != HttpUrls.CODE_SUCCESS) {
					pulltorefreshScrollView.onRefreshComplete();
				} else {
					hideProgressView();
					JsonArray data = JsonUtil.jsonElementToArray(jo.get("data"));
					// Items are appended in the order the server returns them.
					for (Iterator<JsonElement> iterator = data.iterator(); iterator.hasNext();) {
						JsonObject jo1 = iterator.next().getAsJsonObject();
						adapterData.add(jo1);
					}
					// Checked after appending, so the no-picture text shows only when the whole
					// list is empty, not just when a page comes back empty.
					if (adapterData.size() == 0) {
						picNullTextView.setVisibility(View.VISIBLE);
						meGridView.setVisibility(View.GONE);
					} else {
						picNullTextView.setVisibility(View.GONE);
						meGridView.setVisibility(View.VISIBLE);
						// With pictures present, the frame holding the grid is stretched to fill
						// its parent.
						contentFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					}

					gridAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				hideProgressView();
				pulltorefreshScrollView.onRefreshComplete();
				Toast.makeText(UserInfoActivity.this, "网络不好,获取消息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initView() {
		// The settings button listener is set for every profile, though the button is revealed
		// only on one's own.
		fansLinearLayout.setOnClickListener(UserInfoActivity.this);
		attLinearLayout.setOnClickListener(UserInfoActivity.this);
		moreImageButton.setOnClickListener(UserInfoActivity.this);
		setImageButton.setOnClickListener(UserInfoActivity.this);
		// 当点击头像的时候显示大图片
		meHeadImgCircleImageView.setOnClickListener(getHeadImgListener());
		pulltorefreshScrollView.setOnRefreshListener(getScrollViewRefreshListener());
		meGridView.setOnItemClickListener(getGridViewItemClickListener());
	}

	private OnItemClickListener getGridViewItemClickListener() {
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item is passed to DetailedActivity as its JSON string under the key
				// "item".
				JsonObject item = gridAdapter.getItem(position);
				Params paren = new Params();
				paren.put("item", item.toString());
				Intent intent = new Intent(UserInfoActivity.this, DetailedActivity.class);
				/** 判断是否停留在父activity **/
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				ActivityUtility.switchTo(UserInfoActivity.this, intent, paren);
			}

		};
	}

	/**
	 * 头像点击监听器
	 */
	private OnClickListener getHeadImgListener() {
		// Shows the avatar enlarged in a dialog; tapping the image closes it.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(UserInfoActivity.this).create();
				int[] screenSize = getScreenSize(UserInfoActivity.this);
				View diaglogView = View.inflate(UserInfoActivity.this, R.layout.dialog_imageview, null);
				dialog.setView(diaglogView);
				dialog.show();
				// Replacing the window content after show() inflates the layout again, so the
				// image view is looked up through the window, not through diaglogView.
				dialog.getWindow().setContentView(R.layout.dialog_imageview);
				ImageView dialogPicImageView = (ImageView) dialog.getWindow().findViewById(R.id.dialog_pic_imageview);
				// Width and height both use screenSize[0], giving a square as wide as the screen,
				// e.g. 1080 by 1080 on a 1080 by 1920 display.
				dialogPicImageView.setLayoutParams(new LayoutParams(screenSize[0], screenSize[0]));
				// Before getPersonInfo succeeds with a head image the URL is unset, and the image
				// view stays empty.
				if (StringUtils.isNotEmpty(downloadUptoken))
					ImageLoader.getInstance().displayImage(downloadUptoken, dialogPicImageView);
				dialogPicImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		};
	}

	private PullToRefreshBase.OnRefreshListener2<ScrollView> getScrollViewRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 下拉刷新
				if (isNetworkAvailable(UserInfoActivity.this)) {
					getPersonPicReflash(tagUserId, FLAG_PULL_DOWN_TO_REFRESH);
				} else {
					pulltorefreshScrollView.onRefreshComplete();
					ToastUtil.show(UserInfoActivity.this, getResources().getString(R.string.no_http_wifi));
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 上拉加载
				if (isNetworkAvailable(UserInfoActivity.this)) {
					getPersonPicReflash(tagUserId, FLAG_PULL_UP_TO_REFRESH);
				} else {
					pulltorefreshScrollView.onRefreshComplete();
				}
			}
		};
	}

	/** 获取用户信息 */
	private void getPersonInfo(final String tag_uid) {
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(this, "userid"));
		jsonobject.addProperty("target_user_uuid", tag_uid);
		try {
			RequestParams params = HttpUtil.buildParams("PersonalHandler.getPersonalInfo", jsonobject);
			HttpUtil.post("http://api2.app.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
				@Override
				public void onSuccessHandledException(String response) {
					JsonObject jsonobject = (new JsonParser()).parse(response).getAsJsonObject();
					String headImg = JsonUtil.jsonElementToString(jsonobject.get("head_img"));
					JsonObject userInfo = JsonUtil.jsonElementToJsonObject(jsonobject.get("user_info"));
					String sex = JsonUtil.jsonElementToString(userInfo.get("sex"));
					String location = JsonUtil.jsonElementToString(userInfo.get("location"));
					nickname = JsonUtil.jsonElementToString(jsonobject.get("nick_name"));
					int isAttend = JsonUtil.jsonElementToInteger(jsonobject.get("isAttend"));
					int code = JsonUtil.jsonElementToInteger(jsonobject.get("code"));
					int fansCount = JsonUtil.jsonElementToInteger(jsonobject.get("fans_count"));
					int attCount = JsonUtil.jsonElementToInteger(jsonobject.get("att_count"));
					int like_count = JsonUtil.jsonElementToInteger(jsonobject.get("like_count"));
					int pic_count = JsonUtil.jsonElementToInteger(jsonobject.get("pic_count"));
					String user_id = JsonUtil.jsonElementToString(jsonobject.get("user_uuid"));
					// tagUserId is replaced with the returned user_uuid before the code is
					// checked, so later follow, block, message and paging calls use the server's
					// id.
					tagUserId = user_id;

					if (code == HttpUrls.CODE_SUCCESS) {
						// Only other users' profiles have attendTextView; isAttend 0 means not
						// followed and 1 means followed, and any other value leaves the label and
						// isAtt as they were.
						if (!isMe) {
							if (isAttend == 0) {
								attendTextView.setText(getResources().getString(R.string.me_addatt));
								attendTextView.setTextColor(getResources().getColor(R.color.add_att));
								isAtt = false;
							} else if (1 == isAttend) {
								attendTextView.setText(getResources().getString(R.string.me_attok));
								attendTextView.setTextColor(getResources().getColor(R.color.att_ok));
								isAtt = true;
							}
						}
						fcount = fansCount;
						actionbar.setTitle(nickname);
						// An empty head_img keeps the previous avatar and URL.
						if (StringUtils.isNotEmpty(headImg)) {
							ImageLoader.getInstance().displayImage(headImg, meHeadImgCircleImageView, headDisplayOptions);
							downloadUptoken = headImg;
						}
						// "1" maps to female, "0" to male, and anything else, including null, to
						// unknown.
						if ("1".equals(sex)) {
							sex = "女";
						} else if ("0".equals(sex)) {
							sex = "男";
						} else {
							sex = "未知";
						}
						// Example: sex "0" and an empty location give "男 无"; with a location the
						// text is sex, a space, then the location.
						if (location == null || "".equals(location)) {
							addressTextView.setText(sex + " 无");
						} else {
							addressTextView.setText(sex + " " + location);
						}
						// Counts are turned into strings because setText with an int would look it
						// up as a resource id.
						attCountTextView.setText(attCount + "");
						fansCountTextView.setText(fansCount + "");
						funCountTextView.setText(pic_count + "");
						likeCountTextView.setText(like_count + "");

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					Toast.makeText(UserInfoActivity.this, "网络不好,获取消息失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 动态获取屏幕大小 */
	@SuppressLint("NewApi")
	private int[] getScreenSize(Context contexnt) {
		int[] screenSize = new int[2];
		int width;
		int height;
		Point size = new Point();
		WindowManager w = (WindowManager) contexnt.getSystemService(Context.WINDOW_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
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

	private void settingActionBar(boolean isme) {
		actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		// Title stays blank until getPersonInfo sets the nickname.
		actionbar.setTitle("");
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowCustomEnabled(true);
		View view;
		// Other users get a follow label routed to this activity's onClick; one's own profile gets
		// a search button instead.
		if (!isme) {
			view = mInflater.inflate(R.layout.jump_step_text_view, null);
			attendTextView = (TextView) view.findViewById(R.id.me_tv_nickname);
			attendTextView.setText("");
			attendTextView.setOnClickListener(this);
		} else {
			view = mInflater.inflate(R.layout.search_user_imgbut_view, null);
			ImageButton userSearchImageButton = (ImageButton) view.findViewById(R.id.user_search_imagebutton);
			userSearchImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scrolls to the top before the user-search dialog fragment is shown.
					ScrollView scroll = pulltorefreshScrollView.getRefreshableView();
					scroll.setFocusable(true);
					scroll.smoothScrollTo(0, 0);
					FragmentManager fragmentManager = getSupportFragmentManager();
					UserSearchFragment saercgFragment = new UserSearchFragment();
					saercgFragment.show(fragmentManager, "addCoomentFragment");
				}
			});
		}
		// The custom view is placed at the right of the bar, centred vertically.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		actionbar.setCustomView(view, params);
	}

	@Override
	public void onClick(View v) {
		// One Params is built per click and filled only by the branches that open a screen with
		// extras.
		Params params = new Params();
		switch (v.getId()) {
		case R.id.me_ib_pre:
			// Goes to HomeActivity and finishes this screen so it is not left on the back stack.
			Intent intent = new Intent(this, HomeActivity.class);
			ActivityUtility.switchTo(this, intent);
			finish();
			break;
		case R.id.me_tv_nickname:
			// Proceeds only when CommonUtils.isFastDoubleClick returns false for this view and
			// 2000.
			if (!CommonUtils.isFastDoubleClick(v, 2000)) {
				if (tagUserId != null) {
					// Unfollowing needs confirmation in a dialog; following is sent at once.
					if (isAtt) {
						AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
						alertdialog.setMessage(getResources().getString(R.string.dialog_message_attend)).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getResources().getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelAttend(tagUserId);
							}
						}).create();
						alertdialog.show();
					} else {
						addAttend(tagUserId);
					}
				}
			}
			break;
		case R.id.me_scroll_more:
			// 取得屏蔽的数据
			if (isShiled) {
				sheetOtherTitles[1] = "取消屏蔽";
			} else {
				sheetOtherTitles[1] = "屏蔽此人";
			}
			setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet actionSheet = new ActionSheet();
			// The listener is this activity, so the menu's button presses arrive in
			// onOtherButtonClick.
			ActionSheet.Builder builder = ActionSheet.createBuilder(UserInfoActivity.this, UserInfoActivity.this.getSupportFragmentManager());
			builder.setCancelButtonTitle("取消");
			builder.setOtherButtonTitles(sheetOtherTitles[0], sheetOtherTitles[1]);
			builder.setCancelableOnTouchOutside(true);
			builder.setListener(UserInfoActivity.this);
			builder.show();
			break;
		case R.id.me_scroll_set:
			ActivityUtility.switchTo(this, SettingActivity.class);
			break;
		case R.id.me_scroll_letter:// 发送私信
			// The private-message screen receives the target id and the nickname from the last
			// header response.
			params.put("target_user_uuid", tagUserId);
			params.put("nickname", nickname);
			ActivityUtility.switchTo(this, LetterActivity.class, params);
			break;
		case R.id.me_scroll_att:
			// Followed-user and fan lists get the target id under different keys: attsuserid and
			// fansuserid.
			params.put("attsuserid", tagUserId);
			ActivityUtility.switchTo(this, AttendActivity.class, params);
			break;
		case R.id.me_scroll_fans:
			params.put("fansuserid", tagUserId);
			ActivityUtility.switchTo(this, FansActivity.class, params);
			break;
		default:
			break;
		}
	}

	/** 取消关注 **/
	private void cancelAttend(final String tag) {
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("target_user_uuid", tag);
		jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(this, "userid"));
		try {
			RequestParams params = HttpUtil.buildParams("ConcernHandler.cancelAttention", jsonobject);
			HttpUtil.post("http://api2.app.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
				@Override
				public void onSuccessHandledException(String response) {
					JsonObject jsonobject = (new JsonParser()).parse(response).getAsJsonObject();
					int code = JsonUtil.jsonElementToInteger(jsonobject.get("code"));
					if (HttpUrls.CODE_SUCCESS == code) {
						attendTextView.setText(getResources().getString(R.string.me_addatt));
						attendTextView.setTextColor(getResources().getColor(R.color.add_att));
						fansCountTextView.setText(fcount - 1 + "");
						fcount = fcount - 1;
						isAtt = false;
						ToastUtil.show(UserInfoActivity.this, "成功取消关注");
					} else {
						ToastUtil.show(UserInfoActivity.this, "取消关注失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					super.onFailure(statusCode, headers, responseBody, error);
					Toast.makeText(UserInfoActivity.this, "网络不好,取消关注操作失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 增加关注 **/
	private void addAttend(final String tag) {
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("target_user_uuid", tag);
		jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(this, "userid"));
		RequestParams params = HttpUtil.buildParams("ConcernHandler.addAttention", jsonobject);
		HttpUtil.post("http://api2.app.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String response) {
				JsonObject jsonobject = (new JsonParser()).parse(response).getAsJsonObject();
				int code = JsonUtil.jsonElementToInteger(jsonobject.get("code"));
				if (HttpUrls.CODE_SUCCESS == code) {
					attendTextView.setText(getResources().getString(R.string.me_attok));
					attendTextView.setTextColor(getResources().getColor(R.color.att_ok));
					fansCountTextView.setText(fcount + 1 + "");
					fcount = fcount + 1;
					isAtt = true;
					ToastUtil.show(UserInfoActivity.this, "成功增加关注");
				} else {
					ToastUtil.show(UserInfoActivity.this, "增加关注失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				Toast.makeText(UserInfoActivity.this, "网络不好,关注操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 点击更多按钮弹出菜单的回调函数
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 opens the report screen for tagUserId; index 1 blocks after a confirmation
		// dialog, or unblocks at once when already blocked.
		switch (index) {
		case 0:
			Params params = new Params();
			params.put("userId", tagUserId);
			ActivityUtility.switchTo(this, ReportActivity.class, params);
			break;
		case 1:
			if (!isShiled) {
				AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
				alertdialog.setMessage(getResources().getString(R.string.dialog_message_shield)).setNegativeButton(getResources().getString(R.string.dialog_click_error), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(getResources().getString(R.string.dialog_shield), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shieldUser(tagUserId, UserInfoActivity.this);
					}
				}).create();
				alertdialog.show();
			} else {
				removeShield(tagUserId);
			}
			break;
		default:
			break;
		}
	}

	/** 根据提示语的id获取提示语 **/
	private String getDialogMessage(Activity context, int resId) {
		return context.getResources().getString(resId);
	}

	/** 删除屏蔽的人 **/
	private void removeShield(final String userId) {
		String tip = getDialogMessage(this, R.string.user_remove_shield);
		// An indeterminate progress dialog covers the request and is dismissed on success, failure
		// code and network failure alike.
		final ProgressDialog dialog = ProgressDialog.show(this, "", tip, true);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(this, "userid"));
		jsonObject.addProperty("target_user_uuid", userId);
		RequestParams params = HttpUtil.buildParams("UserBaseHandler.removeBlackList", jsonObject);
		HttpUtil.post("http://api2.app.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
			@Override
			public void onSuccessHandledException(String response) {
				JsonObject jo = (new JsonParser()).parse(response).getAsJsonObject();
				int code = JsonUtil.jsonElementToInteger(jo.get("code"));
				if (code == HttpUrls.CODE_SUCCESS) {
					// On success the id is taken out of the shared block list, so other screens
					// reading FunApplication.jsonList see the change.
					isShiled = false;
					ArrayList<String> list = FunApplication.jsonList;
					if (list.contains(userId)) {
						list.remove(userId);
					}
					Toast.makeText(UserInfoActivity.this, "取消屏蔽成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					Toast.makeText(UserInfoActivity.this, "取消屏蔽失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dialog.dismiss();
				Toast.makeText(UserInfoActivity.this, "网络不好,移除黑名单操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 屏蔽被举报的用户
	 */
	private void shieldUser(final String userId, final Activity context) {
		String tip = getDialogMessage(context, R.string.user_shield_loading);
		final ProgressDialog dialog = ProgressDialog.show(context, "", tip, true);
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(context, "userid"));
		jsonobject.addProperty("target_user_uuid", userId);
		RequestParams params = HttpUtil.buildParams("UserBaseHandler.addBlackList", jsonobject);
		HttpUtil.post("http://api2.app.example:12300", params, context, new AsyncHttpResponseHandlerNoDialogWrapper(context) {
			@Override
			public void onSuccessHandledException(String response) {
				JsonObject jo = (new JsonParser()).parse(response).getAsJsonObject();
				int code = JsonUtil.jsonElementToInteger(jo.get("code"));
				if (code == HttpUrls.CODE_SUCCESS) {
					ArrayList<String> list = FunApplication.jsonList;
					// Added only when absent, so the shared list never holds the same id twice.
					if (!list.contains(userId)) {
						FunApplication.jsonList.add(userId);
					}
					isShiled = true;
					// Success shows an image toast instead of text and sets isShiled, so the next
					// menu offers unblocking.
					ToastUtil.toastShow(context, R.drawable.shield_success, false);
					dialog.dismiss();
				} else {
					// Of the failure codes, only this one shows a text toast; the rest just close
					// the progress dialog.
					if (code == 9000013) {
						Toast.makeText(context, "屏蔽失败", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				dialog.dismiss();
				Toast.makeText(UserInfoActivity.this, "网络不好,屏蔽该用户操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
