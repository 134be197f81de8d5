/*
 * Shows a feed of picture items in a pull-to-refresh list, loaded from the server and copied into
 * a local table so the list can be rebuilt without a network. After the activity is created it may
 * show a one-time guide overlay, sets up the list and its listeners, then either requests the
 * blacklist and the first page or falls back to the stored items. Every load goes through
 * search(flag), and the flag decides whether the list is cleared, whether items are stored and
 * where the list scrolls afterward. A Timer advances a Gallery inside one list row by posting to a
 * main-thread Handler. Local broadcasts and EventBus events trigger reloads, stops of that
 * cycling, and deletions.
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
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.adapter.holder.HomeListViewHolder;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseFragment;
import cn.briveto.fun.db.PicListHelper;
import cn.briveto.fun.eventbus.DeletePicEvent;
import cn.briveto.fun.eventbus.PublicPicEvent;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.sqlite.table.HomeItemData;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.util.JsonUtil;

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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.PositionInfo;

public class HomeNewFragment extends BaseFragment {
	protected boolean all;
	protected static boolean isItem;

	/**
	 * Request modes for search(). Only INIT and PULL_DOWN store items in the local table and move
	 * type-2 items to the top. PULL_UP appends an older page, and COMMENT reloads and then scrolls
	 * to the picture named by commentPicId.
	 */
	private static final int FLAG_INIT = 0;
	private static final int FLAG_PULL_DOWN_TO_REFRESH = 1;
	private static final int FLAG_PULL_UP_TO_REFRESH = 2;
	private static final int FLAG_COMMENT_TO_REFRESH = 3;

	@Inject
	LayoutInflater mInflater;
	@InjectView(R.id.pulltorefreshlistview)
	PullToRefreshListView pullToRefreshListView;
	@InjectView(R.id.fragment_home)
	LinearLayout greenthand;
	private HomeActivity homeActivity;
	private ProgressDialog dialog;

	/**
	 * Set by refreshReciver from the broadcast's pic_uuid extra and compared against each loaded
	 * item's pic_uuid in search().
	 */
	private String commentPicId;
	private ListView mlistview;
	private int preListviewY;

	private List<JsonObject> adapterData;
	private EasyAdapter<JsonObject> adapter;

	private LocalBroadcastManager mLocalBroadcastManager;

	private int music;
	private SoundPool sp;
	/**
	 * List size right after the item matching commentPicId was added, so the match's index plus
	 * one. For example, if the match is the third item kept, this is 3. It is passed to
	 * setSelection after a COMMENT reload and reset to 0 on every successful response.
	 */
	private int picPosition;

	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between Gallery advances; startAutoCycle(delay, duration) overwrites it.
	 */
	private long mSliderDuration = 2500;

	private TimerTask mCycleTask;
	private Timer mCycleTimer;
	private boolean mCycling;

	/**
	 * The Gallery currently being cycled, taken from the row at firstVisiblePosition (or from row
	 * 1 after a fresh load).
	 */
	private Gallery firstVisibleGallery;
	private int firstVisiblePosition = 0;
	/**
	 * Adapter position of the row whose Gallery was last picked. Starting at -1 means the first
	 * idle scroll always counts as a change.
	 */
	private int lastFirstVisiblePosition = -1;
	public static final int REQUEST_CODE = 10;

	/**
	 * TimerTask runs on the Timer's own thread, so it only sends a message and the Gallery is
	 * moved here, on the Looper of the thread that built this fragment.
	 */
	private Handler mh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			nextGalleryItem();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both receivers stay registered until onDestroy. HOME_REFRESH_BROADCAST triggers a
		// COMMENT reload, and STOP_CYCLE_BROADCAST freezes the Gallery where it is.
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		mLocalBroadcastManager.registerReceiver(refreshReciver,
				new IntentFilter("HOME_REFRESH_BROADCAST"));
		mLocalBroadcastManager.registerReceiver(stopCycle, new IntentFilter(
				"STOP_CYCLE_BROADCAST"));
		super.onCreate(savedInstanceState);

		// Up to 10 simultaneous streams; the loaded sound id is played on every pull-down while
		// the "sounds" preference is true, which is its default.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(activity, R.raw.beginrefresh, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with no parent, so the root view's layout params are not resolved against the
		// container.
		return mInflater.inflate(R.layout.fragment_home, null);
	}

	@Override
	protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
		// The preference defaults to true, so the guide shows on first run. Tapping the image
		// stores false, and it never shows again.
		if (SharedPrefsUtils.getBooleanPreference(activity,
				"my_greent_head_home", true)) {

			final ImageView greenthandsre = new ImageView(activity);
			greenthandsre.setBackgroundResource(R.drawable.greenhands3);
			final PopupWindow popWindow = new PopupWindow(greenthandsre,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			ColorDrawable dw = new ColorDrawable(00000000);
			popWindow.setBackgroundDrawable(dw);
			popWindow.update();
			popWindow.showAtLocation(greenthand, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			greenthandsre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					greenthandsre.setVisibility(View.GONE);
					popWindow.dismiss();
					SharedPrefsUtils.setBooleanPreference(activity,
							"my_greent_head_home", false);
				}
			});
		}

		// Must run before initData() or getDataFromDB(), which both use the adapterData list and
		// the adapter created there.
		init();

		// Both requests are asynchronous; search() filters against whatever
		// FunApplication.jsonList holds when its own response arrives.
		if (isNetworkAvailable(getActivity())) {
			getBlackList();
			initData();
		} else {
			ToastUtil.show(getActivity(), "未连接网络！！！");
			getDataFromDB();
		}

		// Enables the two onEventMainThread handlers below; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	/**
	 * Sends the stored user id and, on a success code, appends each returned user_info.e_user_uuid
	 * to the shared FunApplication.jsonList. Other codes are only logged.
	 */
	private void getBlackList() {
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("user_uuid",
				SharedPrefsUtils.getStringPreference(activity, "userid"));
		RequestParams params = HttpUtil
				.buildParams("UserBaseHandler.getBlackList", jsonobject);
		HttpUtil.post("http://api.example:12300", params, activity,
				new AsyncHttpResponseHandlerNoDialogWrapper(activity) {
					@Override
					public void onSuccessHandledException(String response) {
						JsonParser jsonParser = new JsonParser();
						JsonObject jsonObject = jsonParser.parse(response)
								.getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(jsonObject
								.get("code"));
						JsonArray data = JsonUtil.jsonElementToArray(jsonObject
								.get("data"));

						if (code != HttpUrls.CODE_SUCCESS) {
							Log.d("getBlackList", code + "");
						} else {
							String userId;
							ArrayList<String> list = FunApplication.jsonList;
							for (Iterator<JsonElement> iterator = data
									.iterator(); iterator.hasNext();) {
								JsonObject jsonItem = iterator.next()
										.getAsJsonObject();
								JsonObject userInfo = JsonUtil
										.jsonElementToJsonObject(jsonItem
												.get("user_info"));
								userId = JsonUtil.jsonElementToString(userInfo
										.get("e_user_uuid"));

								list.add(userId);
							}
						}
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter is null until init() runs; otherwise rows are redrawn when the fragment
		// becomes visible again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the Timer first; otherwise its thread would keep posting advance messages after
		// the fragment is gone.
		stopAutoCycleInCurrentPosition();
		sp.release();
		EventBus.getDefault().unregister(this);
		mLocalBroadcastManager.unregisterReceiver(refreshReciver);
		mLocalBroadcastManager.unregisterReceiver(stopCycle);
	}

	private void init() {
		homeActivity = (HomeActivity) getActivity();

		PositionInfo p = new PositionInfo();
		p.setPosition(SharedPrefsUtils.getIntegerPreference(homeActivity,
				"position", 0));

		mlistview = pullToRefreshListView.getRefreshableView();
		adapterData = new ArrayList<JsonObject>();
		adapter = new EasyAdapter<JsonObject>(getActivity(),
				HomeListViewHolder.class, adapterData);
		mlistview.setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
		mlistview.setDividerHeight(0);

		// 设置刷新事件的监听器
		pullToRefreshListView.setOnRefreshListener(getListViewRefreshListener());
		// 设置滚动监听器
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when the list comes to rest on a different first row than last time.
				// It then takes that row's Gallery and starts cycling if it holds more than one
				// item. For example, stopping at row 5 after row 2 starts row 5's Gallery, while
				// another stop at row 5 does nothing.
				if (lastFirstVisiblePosition != firstVisiblePosition) {

					if ((SCROLL_STATE_TOUCH_SCROLL != scrollState)
							&& (SCROLL_STATE_FLING != scrollState)
							&& (scrollState == SCROLL_STATE_IDLE)) {

						View firstVisibleChildView = getViewByPosition(
								firstVisiblePosition, pullToRefreshListView
										.getRefreshableView());

						firstVisibleGallery = (Gallery) firstVisibleChildView
								.findViewById(R.id.comments_profile_gallery);
						if (firstVisibleGallery != null) {
							int positionHere = firstVisibleGallery.getAdapter()
									.getCount();
							if (positionHere > 1) {
								startAutoCycle();
							}
						}
						// Recorded even when the row has no Gallery, so the same row is not
						// inspected again on the next idle state.
						lastFirstVisiblePosition = firstVisiblePosition;
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only records the position; the Gallery is chosen once scrolling stops.
				firstVisiblePosition = firstVisibleItem;
			}
		});
	}

	// 取得列表中指定位置的条目视图
	private View getViewByPosition(int pos, ListView listView) {
		// Visible adapter positions run from first to first + childCount - 1. A position inside
		// that range maps to getChildAt(pos - first), for example first 4 with 3 children makes
		// pos 5 child 1. A position outside it gets a new detached view from the adapter with no
		// convertView.
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;
		View childView;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			childView = listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			childView = listView.getChildAt(childIndex);
		}
		return childView;
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> getListViewRefreshListener() {
		return (new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (SharedPrefsUtils.getBooleanPreference(activity,
						"sounds", true)) {
					sp.play(music, 1.0f, 1.0f, 0, 0, 1.0f);
				}
				pullDownToRefresh();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullUpToRefresh();
			}
		});
	}

	// 初始化数据
	private void initData() {
		search(FLAG_INIT);
	}

	// 下拉刷新
	private void pullDownToRefresh() {
		search(FLAG_PULL_DOWN_TO_REFRESH);
	}

	// 上拉加载更多
	private void pullUpToRefresh() {
		search(FLAG_PULL_UP_TO_REFRESH);
	}

	/**
	 * With no network the refresh animation is ended and no request is sent. A pull-up asks
	 * getPicPrefixNew for items older than the last loaded one, and every other flag asks
	 * getPicReflashNew for the newest page.
	 */
	private void search(final int flag) {
		if (!isNetworkAvailable(getActivity())) {
			pullToRefreshListView.onRefreshComplete();
			ToastUtil.show(getActivity(), getActivity().getResources()
					.getString(R.string.no_http_wifi));
			return;
		}

		String userid = SharedPrefsUtils.getStringPreference(getActivity(),
				"userid");

		JsonObject data = new JsonObject();
		data.addProperty("user_uuid", userid);

		RequestParams params;
		if (flag == FLAG_PULL_UP_TO_REFRESH) {
			long dateTime = 0;
			// 如果是上拉，则必须传日期
			if (adapter.getCount() > 0) {
				// The last item's date_time is the paging cursor; an empty list sends 0.
				dateTime = adapter.getItem(adapter.getCount() - 1)
						.get("date_time").getAsLong();
			}
			data.addProperty("date_time", dateTime);
			params = HttpUtil.buildParams("DateLineHandler.getPicPrefixNew", data, null);
		} else {
			params = HttpUtil.buildParams("DateLineHandler.getPicReflashNew", data, null);
		}

		HttpUtil.post("http://api.example:12300", params, getActivity(), new AsyncHttpResponseHandlerNoDialogWrapper(getActivity()) {
			@Override
			public void onSuccessHandledException(String str) {
				// INIT empties the cached table because the fresh page is saved again below.
				// PULL_DOWN and COMMENT empty the visible list before the new items are added.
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

				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObject = jsonParser.parse(str).getAsJsonObject();
				int code = JsonUtil.jsonElementToInteger(jsonObject
						.get("code"));

				// On any other code nothing more happens, so a pull-down or comment reload leaves
				// the list as cleared above.
				if (code == HttpUrls.CODE_SUCCESS) {
					JsonArray data = JsonUtil
							.jsonElementToArray(jsonObject.get("data"));

					String userId;
					String picId;

					// Items whose user_uuid is in the blacklist are skipped entirely.
					ArrayList<String> list = FunApplication.jsonList;
					picPosition = 0;
					for (Iterator<JsonElement> iterator = data.iterator(); iterator
							.hasNext();) {
						JsonObject jsonItem = iterator.next().getAsJsonObject();
						userId = JsonUtil.jsonElementToString(jsonItem.get("user_uuid"));
						if (!list.contains(userId)) {
							picId = JsonUtil.jsonElementToString(jsonItem.get("pic_uuid"));
							// 过滤掉数据库和网络表中的评论用户发的评论照片
							int type = JsonUtil.jsonElementToInteger(jsonItem.get("pic_type"));
							// A type-2 item already stored in the table is skipped in every mode.
							if (PicListHelper.getInstance().itemIsExitByPicIdInHome(picId)) {
								if (type == 2) {
									continue;
								}
							}
							jsonItem.addProperty("isShield", true);
							// PULL_UP and COMMENT append items in server order without storing
							// them. INIT and PULL_DOWN replace any stored row for the picture with
							// a new one before showing it.
							if (flag != FLAG_INIT && flag != FLAG_PULL_DOWN_TO_REFRESH) {
								adapterData.add(jsonItem);
							} else {
								HomeItemData itemData = new HomeItemData();
								itemData.fromJson(jsonItem);
								if (PicListHelper.getInstance().itemIsExitByPicIdInHome(picId)) {
									itemData.delete();
								}
								itemData.save();

								// 评论照片放在列表最前面
								if (type == 2) {
									// Each later type-2 item goes in front of the earlier ones.
									// For example, server order A(2), B(1), C(2) is shown as C, A,
									// B.
									adapterData.add(0, jsonItem);
								} else {
									adapterData.add(jsonItem);
								}
							}
							if (picId.equals(commentPicId)) {
								picPosition = adapterData.size();
							}
							Log.d("homeActivity", "type : " + type);
						}
					}

					adapter.notifyDataSetChanged();
					if (flag == FLAG_COMMENT_TO_REFRESH) {
						// Posted so it runs after the list has handled the data change. The list
						// is scrolled to the commented picture, and the current Gallery is rewound
						// by stopAutoCycle and then moved to its last item.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pullToRefreshListView.getRefreshableView().setSelection(picPosition);
								if (firstVisibleGallery != null && firstVisibleGallery.getCount() > 0) {
									stopAutoCycle();
									firstVisibleGallery.setSelection(firstVisibleGallery.getCount() - 1);
								}
							}
						});
					}

					if (flag == FLAG_INIT || flag == FLAG_PULL_DOWN_TO_REFRESH) {
						// After 500 ms, row 1's Gallery is picked as the one to cycle. Setting
						// lastFirstVisiblePosition to 1 keeps an idle scroll on row 1 from picking
						// it again.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								View firstVisibleChildView = getViewByPosition(1,
										pullToRefreshListView.getRefreshableView());
								firstVisibleGallery = (Gallery) firstVisibleChildView.findViewById(R.id.comments_profile_gallery);
								if (firstVisibleGallery != null) {
									int positionHere = firstVisibleGallery.getAdapter().getCount();
									if (positionHere > 1) {
										startAutoCycle();
									}
								}
								lastFirstVisiblePosition = 1;
							}
						}, 500);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
					adapterData.addAll(PicListHelper.getInstance()
							.getHomeItemsFromDb());
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	// 没有网络时
	public void getDataFromDB() {
		// Replaces the list with the stored items; the progress view is hidden in a posted task so
		// it runs after the current main-thread work.
		adapterData.clear();
		adapterData.addAll(PicListHelper.getInstance().getHomeItemsFromDb());
		adapter.notifyDataSetChanged();
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				homeActivity.hideProgressView();
			}
		});
	}

	/**
	 * Remembers which picture was commented on, so the COMMENT reload can scroll to it.
	 */
	BroadcastReceiver refreshReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "OK_refresh");
			commentPicId = intent.getStringExtra("pic_uuid");
			search(FLAG_COMMENT_TO_REFRESH);
		}
	};

	/**
	 * A modal dialog covers the request and is dismissed on success, on an error code and on
	 * failure. pos must still be the item's index in adapterData when the response arrives,
	 * because success removes by index.
	 */
	private void deletePic(String picUuid, final String userId, final int pos) {
		final Activity context = getActivity();
		String tip = context.getResources().getString(
				R.string.user_picdelete_loading);
		final ProgressDialog dialog = ProgressDialog.show(context, "", tip,
				true);

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("user_uuid", userId);
		jsonObject.addProperty("pic_uuid", picUuid);
		RequestParams params = HttpUtil.buildParams("PicHandler.deletePic",
				jsonObject);
		HttpUtil.post("http://api.example:12300", params, context,
				new AsyncHttpResponseHandlerNoDialogWrapper(context) {
					@Override
					public void onSuccessHandledException(String str) {
						JsonParser jsonParser = new JsonParser();
						JsonObject jsonObject = jsonParser.parse(str)
								.getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(jsonObject
								.get("code"));
						if (code != HttpUrls.CODE_SUCCESS) {
							dialog.dismiss();
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						} else {
							dialog.dismiss();
							adapterData.remove(pos);
							adapter.notifyDataSetChanged();
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						dialog.dismiss();
					}
				});
	}

	// 开始轮播图切换
	public void startAutoCycle() {
		// First advance after 1 second, then one every mSliderDuration ms.
		startAutoCycle(1000, mSliderDuration);
	}

	// 开始轮播
	public void startAutoCycle(long delay, long duration) {
		// Any previous Timer and task are cancelled first, so only one cycle runs at a time. A
		// running cycle is stopped through stopAutoCycle, which also rewinds the old Gallery to
		// item 0.
		if (mCycling) {
			stopAutoCycle();
		}
		if (mCycleTimer != null) {
			mCycleTimer.cancel();
		}
		if (mCycleTask != null) {
			mCycleTask.cancel();
		}

		mSliderDuration = duration;

		mCycleTimer = new Timer();
		mCycleTask = new TimerTask() {
			@Override
			public void run() {
				mh.sendEmptyMessage(0);
			}
		};
		// Fixed-delay schedule: the first tick comes after delay, then one every mSliderDuration
		// ms.
		mCycleTimer.schedule(mCycleTask, delay, mSliderDuration);
		mCycling = true;
	}

	// 停止轮播
	public void stopAutoCycle() {
		// Does nothing unless a cycle is running, and unlike stopAutoCycleInCurrentPosition it
		// rewinds the Gallery to its first item.
		if (mCycling) {
			if (mCycleTask != null) {
				mCycleTask.cancel();
			}
			if (mCycleTimer != null) {
				mCycleTimer.cancel();
			}
			mCycling = false;

			if (firstVisibleGallery != null) {
				firstVisibleGallery.setSelection(0);
			}

		}
	}

	// 停止轮播(不重置)
	public void stopAutoCycleInCurrentPosition() {
		// Cancels the cycle but leaves the Gallery on its current item; used by onDestroy and the
		// STOP_CYCLE broadcast.
		if (mCycling) {
			if (mCycleTask != null) {
				mCycleTask.cancel();
			}
			if (mCycleTimer != null) {
				mCycleTimer.cancel();
			}
			mCycling = false;
		}
	}

	/**
	 * Advances one item with animation and stops at the end, so a cycle passes through once and
	 * then rewinds. For example, with 3 items, selections go 0, 1, 2, and the next tick finds 3
	 * not below 3 and resets to 0.
	 */
	private void nextGalleryItem() {
		if (firstVisibleGallery == null) {
			stopAutoCycle();
			return;
		}

		int count = firstVisibleGallery.getCount();
		int nextPostion = firstVisibleGallery.getSelectedItemPosition() + 1;
		if (nextPostion < count) {
			firstVisibleGallery.setSelection(nextPostion, true);
		} else {
			stopAutoCycle();
		}
	}

	BroadcastReceiver stopCycle = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopAutoCycleInCurrentPosition();
		}
	};

	/**
	 * When the home tab is showing (current item 0) and the event comes from "home", the picture
	 * is deleted on the server using the event's position. Otherwise only the first local item
	 * with the same pic_uuid is removed.
	 */
	public void onEventMainThread(DeletePicEvent event) {
		String delPicUuid = event.getPicUuid();
		String userId = event.getUserId();
		int position = event.getPos();
		String source = event.getSource();// 是从home还是myhome更新的数据
		if (homeActivity.getCurrentItem() != 0 || !"home".equals(source)) {
			int size = adapterData.size();

			for (int i = 0; i < size; i++) {
				JsonObject mysingle = adapterData.get(i);

				String picUuid = JsonUtil.jsonElementToString(mysingle
						.get("pic_uuid"));
				if (delPicUuid.equals(picUuid)) {
					adapterData.remove(i);
					adapter.notifyDataSetChanged();
					break;
				}
			}

		} else {
			deletePic(delPicUuid, userId, position);
		}
	}

	/**
	 * A newly published picture triggers a pull-down reload, which clears the list and stores the
	 * fresh page.
	 */
	public void onEventMainThread(PublicPicEvent event) {
		pullDownToRefresh();
	}
}
