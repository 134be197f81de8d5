/*
 * Shows a private-message conversation with one user. The target's id and nickname come from the
 * intent extras, getletterList loads the exchange page by page into adapterData, and the send
 * button posts a new message. Message text is Base64-encoded for the server and for the local
 * entry shown before the reply arrives. Pull-down reloads page 1 and replaces the list, while
 * pull-up raises the shared page index and appends. A touch outside the focused text field hides
 * the soft keyboard.
 */
package cn.briveto.fun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.adapter.ChatMsgViewAdapter;
import cn.briveto.fun.bean.ChatMsgEntity;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import roboguice.inject.InjectView;

/**
 * Screen state is adapterData, shown through adapter, and taguserid, which is set once from the
 * extras and used for every request.
 */
public class LetterActivity extends BaseActivity {
	private ActionBar actionbar;
	@InjectView(R.id.letter_listview)
	PullToRefreshListView pullToRefresh;
	@InjectView(R.id.et_sendmessage)
	EditText editText;
	@InjectView(R.id.btn_send)
	TextView sendbut;
	@InjectView(R.id.rl_bottom)
	LinearLayout rlBottom;
	private String taguserid;
	private ChatMsgViewAdapter adapter;
	private ArrayList<ChatMsgEntity> adapterData;
	//加载更多的index
	private static int index = 1;
	/**
	 * Flags given to getletterList choose how a reply is applied: FLAG_INIT hides the progress
	 * view, pull-down clears the list first, and pull-up appends.
	 */
	protected static final int FLAG_PULL_DOWN_TO_REFRESH = 0;
	protected static final int FLAG_PULL_UP_TO_REFRESH = 1;
	protected static final int FLAG_INIT = 3;
	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_letter);
		settingActionBar();
		init();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, nothing is loaded and taguserid stays null.
		if (bundle != null) {
			String nickname = (String) bundle.get("nickname");
			actionbar.setTitle(nickname);
			taguserid=(String) bundle.get("target_user_uuid");
			getletterList((String) bundle.get("target_user_uuid"),FLAG_PULL_DOWN_TO_REFRESH);
		}
		sendbut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap is skipped when isFastDoubleClick reports true.
				if (!CommonUtils.isFastDoubleClick(v)) {
					String edittext = editText.getText().toString();
					if (!"".equals(edittext) && editText != null) {
						// The message appears at once with the current time, encoded like server
						// messages. A successful send reloads page 1, which replaces this local
						// entry with the server's copy.
						ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
						chatMsgEntity.setDate_time(System.currentTimeMillis());
						chatMsgEntity.setMessage(new String(Base64.encode(
								edittext.getBytes(), Base64.DEFAULT)));
						adapterData.add(chatMsgEntity);
						adapter.notifyDataSetChanged();
						sendMessage(edittext);
					} else {
						ToastUtil.show(LetterActivity.this, "请输入你要说的话");
					}
				}
			}

		});

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, hides the keyboard if the touch is outside the focused EditText,
		// then dispatches normally. Other actions go to the window first and fall back to
		// onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			int widthPixels = DataManager.getWidthPixels(this);
			if (isShouldHideInput(v, widthPixels, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * The hit box runs from the field's left edge across the full screen width, over the field's
	 * height. Example: a field at left 20, top 800, height 100 on a 1080-wide screen keeps the
	 * keyboard for x in (20, 1100) and y in (800, 900). Points on the border count as outside.
	 */
	public boolean isShouldHideInput(View v, int widthPixels, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + widthPixels;
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点

		return false;
	}
	/***
	 * 
	 * @Title: sendMessage
	 * @Description: 发送消息
	 * @param edittext
	 */
	private void sendMessage(final String edittext) {
		// The body carries sender, target and the Base64 text under the method name
		// MessageHandler.sendMessage.
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("user_uuid", SharedPrefsUtils
				.getStringPreference(this, "userid"));
		jsonobject.addProperty("target_user_uuid", taguserid);
		jsonobject.addProperty("message", new String(Base64.encode(
				edittext.getBytes(), Base64.DEFAULT)));
		RequestParams params = HttpUtil.buildParams("MessageHandler.sendMessage", jsonobject);
		HttpUtil.post("http://api.example:12300", params, this,
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {

					@Override
					public void onSuccessHandledException(String content) {
						JsonParser parser = new JsonParser();
						JsonObject jsonObject = parser.parse(content)
								.getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(jsonObject
								.get("code"));
						// On success the input is cleared and page 1 is reloaded. A blacklisted
						// reply closes the screen, a failed delivery only shows a toast, and any
						// other code changes nothing.
						if (code==HttpUrls.CODE_SUCCESS) {
							editText.setText("");
							getletterList(taguserid,FLAG_PULL_DOWN_TO_REFRESH);
							adapter.notifyDataSetChanged();
							editText.setFocusable(true);
						}
						if(code==HttpUrls.CODE_BLACKLISTS_USER){
							editText.setText("");
							ToastUtil.show(LetterActivity.this, "你已经被用户屏蔽，无法进行交流");
							finish();
						}
						if(code==HttpUrls.CODE_LETTER_FAILURE){
							ToastUtil.show(LetterActivity.this, "发送失败,请重新发送");
						}

					}

				});

	}

	
	/***
	 * 
	 * @Title: init
	 * @Description: 接受消息的初始化
	 */
	private void init() {
		// The adapter and the list share one ArrayList, so every change to adapterData needs
		// notifyDataSetChanged to show.
		adapterData = new ArrayList<ChatMsgEntity>();
		adapter = new ChatMsgViewAdapter(this, adapterData);
		ListView listview = pullToRefresh.getRefreshableView();
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
		// 为pull添加onRefresh事件
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						getletterList(taguserid,FLAG_PULL_DOWN_TO_REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page advances before the request, so successive pull-ups ask for
						// pages 2, 3 and so on; a pull-down or a send resets it to 1. index is
						// static, so all instances of this screen share it.
						index++;
						getletterList(taguserid,FLAG_PULL_UP_TO_REFRESH);
						
					}

				});

	}

	@Override
	protected void onDestroy() {
		// Empties the list shared with the adapter when the screen is destroyed.
		super.onDestroy();
		adapterData.clear();
	}
	

	/***
	 * 
	 * @Title: getletterList
	 * @Description: 获取和某人的对话的所有的信件
	 */
	private void getletterList(final String tag,final int flag) {
		JsonObject jsonobject = new JsonObject();
		jsonobject.addProperty("user_uuid", SharedPrefsUtils
				.getStringPreference(this, "userid"));
		jsonobject.addProperty("target_user_uuid", tag);
		if (flag == FLAG_PULL_UP_TO_REFRESH) {
			jsonobject.addProperty("page", index);
		} else {
			// 重新从第一页加载，加载更多的页码随之重置
			index = 1;
			jsonobject.addProperty("page", 1);
		}
		RequestParams params = HttpUtil.buildParams(
				"MessageHandler.getMessageListReflashNew", jsonobject);
		HttpUtil.post("http://api.example:12300", params, this,
				new AsyncHttpResponseHandlerNoDialogWrapper(this) {

					@Override
					public void onSuccessHandledException(String content) {
						if (flag == FLAG_INIT) {
							hideProgressView();
						} else if (flag == FLAG_PULL_DOWN_TO_REFRESH) {
							// Pull-down clears the list before the reply is parsed, so the reply
							// replaces the list; pull-up keeps the existing entries.
							adapterData.clear();
							pullToRefresh.onRefreshComplete();
						}else if(flag == FLAG_PULL_UP_TO_REFRESH){
							pullToRefresh.onRefreshComplete();
						}

						JsonParser parser = new JsonParser();
						JsonObject jsonObject = parser.parse(content)
								.getAsJsonObject();
						int code = JsonUtil.jsonElementToInteger(jsonObject
								.get("code"));
						if (code == HttpUrls.CODE_SUCCESS) {
							JsonObject data = JsonUtil
									.jsonElementToJsonObject(jsonObject
											.get("data"));
							String target_head_img = JsonUtil
									.jsonElementToString(data
											.get("target_head_img"));
							String target_nick_name = JsonUtil
									.jsonElementToString(data
											.get("target_nick_name"));
							JsonArray jsonArray = JsonUtil
									.jsonElementToArray(data.get("messages"));
							Iterator<JsonElement> ite = jsonArray.iterator();
							while (ite.hasNext()) {
								JsonObject messageObject = ite
										.next().getAsJsonObject();
								Gson gson = new Gson();
								ChatMsgEntity chatMsgEntity = gson
										.fromJson(messageObject, ChatMsgEntity.class);
								chatMsgEntity.setTarget_nick_name(target_nick_name);
								// A message from the target (from_user_uuid equals tag) gets
								// meorOther true and the target's avatar. The user's own messages
								// get an empty avatar.
								if (tag.equals(chatMsgEntity
										.getFrom_user_uuid())) {
									chatMsgEntity.setMeorOther(true);
									chatMsgEntity
											.setTarget_head_img(target_head_img);
								} else {
									chatMsgEntity.setMeorOther(false);
									chatMsgEntity.setTarget_head_img("");
								}
								adapterData.add(chatMsgEntity);
								// ChatMsgEntity serves as its own Comparator, and the list is
								// re-sorted and redrawn after each message is added.
								Collections.sort(adapterData,
										new ChatMsgEntity());
								adapter.notifyDataSetChanged();

							}

						}
					}

				});

	}

	private void settingActionBar() {
		// Shows the up button and a title, which onCreateHandledException fills with the nickname.
		actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowCustomEnabled(true);
	}

}
