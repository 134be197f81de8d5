/*
 * Shows a pull-to-refresh feed of pictures, kept as raw JSON objects in an EasyAdapter that
 * renders each one with HomeListViewHolder. Views are injected first; init then builds the
 * adapter, and EventBus registration follows. Each onResume reloads from scratch, a pull-down
 * reloads with a sound, a pull-up pages older items, and a local broadcast scrolls to the top and
 * reloads. Entries whose user id is in FunApplication.jsonList are dropped. Delete events either
 * call the server delete and remove by position, or remove the matching picture locally.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briveto.fun.FunApplication;
import cn.briveto.fun.R;
import cn.briveto.fun.adapter.holder.HomeListViewHolder;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseFragment;
import cn.briveto.fun.eventbus.DeletePicEvent;
import cn.briveto.fun.eventbus.PublicPicEvent;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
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

import org.apache.http.Header;

import roboguice.inject.InjectView;

import uk.co.ribot.easyadapter.EasyAdapter;

public class FavouriteFragment extends BaseFragment {

	@InjectView(R.id.pulltorefreshlistview)
	PullToRefreshListView pullToRefreshListView;

	@Inject
    LayoutInflater mInflater;

	/**
	 * Tells the shared callback whether to replace the list (init, pull-down) or append to it
	 * (pull-up).
	 */
	private static final int FLAG_INIT = 0;
	private static final int FLAG_PULL_DOWN_TO_REFRESH = 1;
	private static final int FLAG_PULL_UP_TO_REFRESH = 2;

	/**
	 * Backing list for the adapter; rows are added or removed here and then notifyDataSetChanged
	 * is called.
	 */
	private ArrayList<JsonObject> adapterData;
	private EasyAdapter<JsonObject> adapter;

	/**
	 * Bound to the looper of the thread that constructs the fragment; used to post refresh-state
	 * changes after a failed request.
	 */
	private Handler mHandler = new Handler();

	private HomeActivity homeActivity;

	/**
	 * Holds the single refresh sound; music is the sample id returned by load, which play needs.
	 */
	SoundPool sp;
	private int music;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 创建出一个音频池，最多同时播放10个音频，第三个表示音频质量
		 */
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		/*
		 * load()第一个参数为Context,第2个参数为资源Id，第3个为音频的优先级
		 */
		music = sp.load(activity, R.raw.beginrefresh, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favourite, null);
	}

	@Override
	protected void onActivityCreatedHandledException(Bundle savedInstanceState) {
		// init must run before registering on the bus, because delete events read adapterData and
		// homeActivity, which it sets.
		init();
		EventBus.getDefault().register(this);
	}

	private void init() {
		homeActivity = (HomeActivity) getActivity();
		adapterData = new ArrayList<JsonObject>();
		adapter = new EasyAdapter<JsonObject>(getActivity(),
				HomeListViewHolder.class, adapterData);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(getListViewRefreshListener());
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
			// The sound plays only when the "sounds" preference is on, which defaults to true when
			// unset.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断是否打开声音
				boolean sound = SharedPrefsUtils.getBooleanPreference(activity, "sounds", true);
				if (sound) {
					/*
					 * 第一个参数为播放音频的ID，第2，3为左右声道的音量， 第4个参数为优先级，第5个是否循环播放，
					 * 第6个为速率，速率最低0.5最高为2，1代表正常速度
					 */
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

	/**
	 * Without a network the gesture spinner is stopped, a toast is shown and no request is sent.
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

		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("user_uuid", userid);
		RequestParams params = null;
		// Pull-up pages by time, sending the date_time of the last row as the cursor, or 0 when
		// the list is empty. For example, with three rows whose last has date_time 1000, the
		// request carries 1000 and the returned rows are appended after the existing three.
		if (flag == FLAG_PULL_UP_TO_REFRESH) {
			// 上拉加载，使用getConcerPicPrefixNew接口
			long datetime = 0;
			if (adapter.getCount() > 0) {
				JsonObject lastItem = adapter.getItem(adapter.getCount() - 1);
				datetime = lastItem.get("date_time").getAsLong();
			}
			requestJson.addProperty("date_time", datetime);
			params = HttpUtil.buildParams("DateLineHandler.getConcerPicPrefixNew",
					requestJson);
		} else {
			params = HttpUtil.buildParams("DateLineHandler.getConcerPicReflashNew",
					requestJson);
		}
		HttpUtil.post("http://api.example:12300", params, getActivity(),
				new AsyncHttpResponseHandlerNoDialogWrapper(getActivity()) {

					@Override
					public void onSuccessHandledException(String response) {
						// Init and pull-down both clear the list before parsing, so a reply with a
						// non-success code leaves it empty; pull-up keeps the existing rows and
						// only ends the spinner.
						if (flag != FLAG_INIT) {
							if (flag == FLAG_PULL_DOWN_TO_REFRESH) {
								adapterData.clear();
								adapter.notifyDataSetChanged();
								pullToRefreshListView.onRefreshComplete();
							} else if (flag == FLAG_PULL_UP_TO_REFRESH) {
								pullToRefreshListView.onRefreshComplete();
							}
						} else {
							adapterData.clear();
							adapter.notifyDataSetChanged();
						}

						JsonObject responseJson = new JsonParser().parse(response).getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(responseJson.get("code"));
						if (code == HttpUrls.CODE_SUCCESS) {// 成功
							JsonArray array = JsonUtil.jsonElementToArray(responseJson
									.get("data"));

							ArrayList<String> shieldlist = FunApplication.jsonList;

							Iterator<JsonElement> it = array.iterator();
							while (it.hasNext()) {
								JsonObject jsonObject = it.next().getAsJsonObject();
								String user_uuid = JsonUtil
										.jsonElementToString(jsonObject.get("user_uuid"));
								// Rows from users in the list are skipped; each kept row is tagged
								// with isShield set to true before it is added.
								if (!shieldlist.contains(user_uuid)) {// 判断用户是否处于被屏蔽状态，如果不是则添加进去
									jsonObject.addProperty("isShield", true);
									adapterData.add(jsonObject);
								}
							}

							// The empty-state text is judged on the whole list after merging, so a
							// pull-up that adds nothing does not show it while earlier rows
							// remain.
							if (adapterData.size() <= 0) {
								fragmentFavouriteTextView.setVisibility(View.VISIBLE);
								fragmentFavouriteTextView
										.setText(getResources().getString(R.string.no_att_person));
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

						Toast.makeText(getActivity(), "网路不好，获取数据失败", Toast.LENGTH_SHORT)
								.show();
						// Posted so the refresh-state change runs on a later main-loop pass. If no
						// refresh is running, onRefreshComplete() (called in both branches) leaves the view as it is.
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

	public EasyAdapter<JsonObject> getAdapter() {
		return adapter;
	}

	@InjectView(R.id.fragment_favourite_textview)
	TextView fragmentFavouriteTextView;

	/**
	 * Shows a blocking progress dialog, posts the delete for this user and picture, and dismisses
	 * the dialog on every outcome.
	 */
	private void deletePic(final String pic_uuid, String userid, final int pos) {
		// 将用户的删除行为保存至服务器
		final Activity context = getActivity();
		final String msg = context.getResources().getString(R.string.user_picdelete_loading);
		final ProgressDialog dialog = ProgressDialog.show(context, "", msg, true);

		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("user_uuid", userid);
		requestJson.addProperty("pic_uuid", pic_uuid);
		RequestParams params = HttpUtil.buildParams("PicHandler.deletePic", requestJson);
		HttpUtil.post("http://api.example:12300", params, context,
				new AsyncHttpResponseHandlerNoDialogWrapper(context) {

					@Override
					public void onSuccessHandledException(String response) {
						JsonObject responseJson = new JsonParser().parse(response).getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(responseJson.get("code"));
						if (code != HttpUrls.CODE_SUCCESS) {
							dialog.dismiss();
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
							return;
						}

						dialog.dismiss();
						// 移除该条项目
						adapterData.remove(pos);
						adapter.notifyDataSetChanged();
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						dialog.dismiss();
						Toast.makeText(context, "网路不好，删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * When the host's current item is 1 and the event came from "home", the server delete runs and
	 * removes the row by pos. Otherwise the first row with the same pic_uuid is removed locally
	 * with no server call, and nothing changes if no row matches.
	 */
	public void onEventMainThread(DeletePicEvent event) {
		String pic_uuid = event.getPicUuid();
		String userid = event.getUserId();
		int pos = event.getPos();
		String srcFragment = event.getSource();

		if (homeActivity.getCurrentItem() == 1 && "home".equals(srcFragment)) {
			// 当前页为第1页且删除来自首页时，直接调用服务器接口删除
			deletePic(pic_uuid, userid, pos);
		} else {
			int size = adapterData.size();
			for (int i = 0; i < size; ++i) {
				JsonObject jsonObject = adapterData.get(i);
				String str_pic_uuid = JsonUtil.jsonElementToString(jsonObject.get("pic_uuid"));

				if (pic_uuid.equals(str_pic_uuid)) {
					adapterData.remove(i);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	public void onEventMainThread(PublicPicEvent event) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume, including a return from another screen, reloads the first page and
		// replaces the list.
		initData();
	}

	/**
	 * The broadcast jumps the list to its start and reloads it as a pull-down would, clearing the
	 * old rows on success.
	 */
	private BroadcastReceiver faveReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			toTop();
			pullDownToRefresh();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and removed in onDestroy, so the receiver stays active while the
		// fragment is stopped.
		LocalBroadcastManager.getInstance(getActivity())
		.registerReceiver(faveReceiver, new IntentFilter("FAVE_REFRESH_BROADCAST"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the sound pool created in onCreate, then detaches the event bus and the local
		// receiver so neither calls into the destroyed fragment.
		sp.release();
		EventBus.getDefault().unregister(this);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(faveReceiver);
	}

	public void toTop() {
		// Jumps the inner ListView to position 0 without animation.
		pullToRefreshListView.getRefreshableView().setSelection(0);
	}
}
