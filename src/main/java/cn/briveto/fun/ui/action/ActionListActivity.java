/*
 * Shows a pull-to-refresh list of activities fetched from the server for the user id stored in
 * shared preferences. onCreate wraps the activity layout in a base frame, wires the list and the
 * back button in initView, starts the first request and shows a loading overlay. search posts the
 * request, and its callback fills the items list that backs the adapter. The overlay lives in a
 * view stub of the base frame; it is inflated on first use and afterwards only switched between
 * visible and gone.
 */
package cn.briveto.fun.ui.action;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.adapter.HomeListAdapter;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.db.PicListHelper;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.model.HomeItemModel;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class ActionListActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Tells the shared response callback which caller started the request, so it can choose
	 * between hiding the overlay and ending the pull gesture.
	 */
	private static final int FLAG_INIT = 0;
	private static final int FLAG_PULL_DOWN_TO_REFRESH = 1;

	private static final String TAG = "ActionListActivity";

	private ListView mListview;
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Backing list handed to the adapter; each change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<HomeItemModel> items;
	private HomeListAdapter adapter;

	/**
	 * Outer frame that holds both the activity layout and the progress stub, so the overlay can be
	 * found through it.
	 */
	private FrameLayout baseView;
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base frame supplies the progress stub; the activity layout is added at index 0 so it
		// is drawn beneath the overlay.
		baseView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.base_view, null);
		baseView.addView(LayoutInflater.from(this).inflate(R.layout.action_list_activity, baseView, false), 0);
		setContentView(baseView);

		initView();
		search(FLAG_INIT);
		showProgressView("正在加载活动列表");

	}

	public void initView() {
		pullToRefreshListView = ((PullToRefreshListView) findViewById(R.id.pulltorefreshlistview));
		mListview = pullToRefreshListView.getRefreshableView();

		items = new ArrayList<HomeItemModel>();
		adapter = new HomeListAdapter(this, items);
		mListview.setAdapter(adapter);

		findViewById(R.id.iv_back).setOnClickListener(this);

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						search(FLAG_PULL_DOWN_TO_REFRESH);
					}

					// Pull-up starts no request here, so only pull-down reloads the list.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
	}

	/**
	 * Builds a JSON body with the stored user id, wraps it for the remote method through
	 * HttpUtil.buildParams, and posts it; flag only changes what the callback resets before
	 * parsing.
	 */
	private void search(final int flag) {
		String userid = SharedPrefsUtils.getStringPreference(this, "userid");

		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("user_uuid", userid);
		RequestParams params = HttpUtil.buildParams(
				"UserEventsHandler.getDynamicActivity", requestJson, null);

		HttpUtil.post("http://api.example:12300", params, this,
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {

					@Override
					public void onSuccessHandledException(String response) {
						// On the first load the list is still empty, so only the overlay is hidden
						// and the home items in PicListHelper are cleared; a pull-down instead
						// empties the list and ends the spinner before the new rows are parsed.
						if (flag == FLAG_INIT) {
							hideProgressView();
							PicListHelper.getInstance().clearHomeItems();
						} else {
							if (flag == FLAG_PULL_DOWN_TO_REFRESH) {
								items.clear();
								adapter.notifyDataSetChanged();
								pullToRefreshListView.onRefreshComplete();
							}
						}

						JsonObject responseJson = new JsonParser().parse(
								response).getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(responseJson
								.get("code"));
						// Any other code leaves the list as reset above, which after a pull-down
						// means an empty list. Each element of data becomes one HomeItemModel
						// through fromJson and is appended in response order.
						if (code == HttpUrls.CODE_SUCCESS) {
							JsonArray array = JsonUtil
									.jsonElementToArray(responseJson.get("data"));
							Iterator<JsonElement> it = array.iterator();
							while (it.hasNext()) {
								JsonObject jsonObject = it.next()
										.getAsJsonObject();
								HomeItemModel item = new HomeItemModel();
								item = item.fromJson(jsonObject);

								items.add(item);
							}

							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the list keeps its current rows; the progress view and the
						// pull spinner are hidden and a toast shown.
						super.onFailure(statusCode, headers, responseBody,
								error);

						ToastUtil.show(ActionListActivity.this, "连接失败");
						hideProgressView();
						pullToRefreshListView.onRefreshComplete();
						Log.d(TAG,
								"onFailure   "
										+ pullToRefreshListView.isRefreshing());
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Taps that CommonUtils.isFastDoubleClick flags as repeats are dropped before dispatch.
		if (CommonUtils.isFastDoubleClick(v)) {
			return;
		}

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the inflated
	 * view is cached and later calls reuse it.
	 */
	private View getProgressView() {
		if (progressView == null) {
			ViewStub stub = (ViewStub) baseView.findViewById(R.id.progress_view);
			progressView = stub.inflate();
		}

		return progressView;
	}

	/**
	 * Calling this before any show still inflates the stub, then hides it.
	 */
	public void hideProgressView() {
		getProgressView().setVisibility(View.GONE);
	}

	/**
	 * 
	 * @param tip
	 *            进度提示，若传null或空字符串，使用默认提示
	 */
	public void showProgressView(String tip) {
		View view = getProgressView();
		// With a null or empty tip the text already in the layout is kept.
		if (StringUtils.isNotEmpty(tip)) {
			TextView tv = (TextView) view.findViewById(R.id.msg_textview);
			tv.setText(tip);
		}
		view.setVisibility(View.VISIBLE);
	}
}
