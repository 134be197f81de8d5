/*
 * Lists the user's private-message conversations fetched from the server. The adapter renders each
 * entry with its sender, relative time, avatar and Base64-decoded text. onCreateHandledException
 * shows a progress view, creates the shared list and adapter, and then starts the request. The
 * handler replaces the list contents with the DynamicData list it receives and hides the progress
 * view. Tapping a row opens LetterActivity for that user. Tapping the name inside a row opens
 * UserInfoActivity.
 */
package cn.briveto.fun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.HttpGetData;
import cn.briveto.fun.sqlite.table.DynamicData;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;

import com.cocosw.bottomsheet.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * 私信列表
 */
public class TrendsLetterlistActiviet extends BaseActivity {
	@Inject
	private LayoutInflater mInflater;
	private myAdapter adapter;
	@InjectView(R.id.activty_listview)
	ListView mListview;
	/**
	 * This list is shared by the adapter, the item click listener and the handler. initdate must
	 * create it before getdatelist starts a request that fills it.
	 */
	private List<DynamicData> list;
	private ActionBar actionbar;
	

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		showProgressView();
		settingActionBar();
		initdate();
		getdatelist();
	}

	private void initdate() {
		// 创建消息的list
		list = new ArrayList<DynamicData>();
		adapter = new myAdapter();
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The fast-double-click guard stops a quick second tap from opening the
				// conversation twice.
				if (!CommonUtils.isFastDoubleClick(view)) {
					DynamicData dynamicData = list.get(position);
					
					Params params = Params.build()
							.put("target_user_uuid", dynamicData.getUser_uuid())
							.put("nickname", list.get(position).getNickname());// 设置参数
					ActivityUtility.switchTo(TrendsLetterlistActiviet.this,LetterActivity.class, params);
				}
			}
		});
		
	}

	private void getdatelist() {
		 // The result comes back through handler. The last argument is passed with a spelling that
		 // differs from this class's name.
		 HttpGetData.getcurrentevents("UserEventsHandler.getDynamicMessage", this, handler,"TrendsLetterlistActivity");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread. So list and adapter are updated there.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Each response replaces the whole list rather than appending to it. The cast assumes
			// msg.obj is always a List of DynamicData.
			list.clear();
			list.addAll((List<DynamicData>) msg.obj);
			adapter.notifyDataSetChanged();
			hideProgressView();
		}
	};
	

	private void settingActionBar() {
		actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setTitle("私信");
	}

	private class myAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_newsandcomment_items, null);
				viewHolder = new ViewHolder();
				viewHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.text_news_time);
				viewHolder.heand_image = (CircleImageView) convertView
						.findViewById(R.id.head_image);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.text_news_message);
				viewHolder.textname = (TextView) convertView
						.findViewById(R.id.text_news_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The position is rewritten on every bind because recycled rows move to new positions.
			// The name click handler reads it to pick the right entry.
			viewHolder.position = position;
			DynamicData entity = (DynamicData) getItem(position);
			viewHolder.textname.setText(entity.getNickname());
			if (!("".equals(entity.getAction_time())) && entity != null) {
				// action_time is parsed as a long timestamp, which DataManager turns into a
				// relative time. A non-numeric value would throw NumberFormatException.
				viewHolder.tvSendTime.setText(DataManager.getTimeBetween(Long
						.parseLong(entity.getAction_time())));
			}
			// The default head image is set first, so a recycled row does not show the previous
			// user's avatar while the new one loads.
			viewHolder.heand_image.setImageResource(R.drawable.head_image);
			ImageLoader.getInstance().displayImage(entity.getHeadimg(),viewHolder.heand_image);
			// The server sends message text Base64-encoded. It is decoded and turned into a String
			// with the platform default charset.
			viewHolder.tvContent.setText(new String(Base64.decode(entity.getMessage(), Base64.DEFAULT)));
			viewHolder.textname.setOnClickListener(this);
			// The holder is stored on the name view so onClick can recover the row's current
			// position from the clicked view.
			viewHolder.textname.setTag(viewHolder);
			return convertView;
		}

		class ViewHolder {
			public TextView tvSendTime;
			public TextView tvContent;
			public TextView textname;
			public boolean isComMsg = true;

			public CircleImageView heand_image;
			public int position;
		}

		private void toActivity(ViewHolder viewHolder) {
			// The entry is looked up by the holder's stored position at click time, so it reflects
			// the latest bind of that row.
			DynamicData data = list.get(viewHolder.position);
			Params param = Params.build().put("target_user_uuid", data.getUser_uuid())
					;
			ActivityUtility.switchTo(TrendsLetterlistActiviet.this, UserInfoActivity.class, param);
		}
		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// Only the name view registers this listener, so text_news_name is the only case the
			// switch needs.
			if (!CommonUtils.isFastDoubleClick(v)) {
				switch (v.getId()) {
				case R.id.text_news_name:
					toActivity(viewHolder);
					break;

				}
			}

		}

	}
}
