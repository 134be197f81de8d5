/*
 * Lists the like events loaded under UserEventsHandler.getDynamicLike and lets the user open the
 * liked picture or the liker's profile. onCreate shows a progress view, sets up the action bar,
 * list and adapter, then calls HttpGetData.getcurrentevents with the handler. The handler later
 * receives a List of DynamicData, replaces the list contents, refreshes the adapter and hides the
 * progress view. Tapping a row opens picture details, while taps on a row's avatar or name go to
 * that user's profile through the adapter's shared click listener and the position stored in each
 * ViewHolder.
 */
package cn.briveto.fun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.HttpGetData;
import cn.briveto.fun.sqlite.table.DynamicData;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommonUtils;
import cn.briveto.fun.util.DataManager;
import cn.briveto.fun.util.GetpersonpicReflash;

import com.cocosw.bottomsheet.CircleImageView;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class LikeActivty extends BaseActivity {
	@InjectView(R.id.activty_listview)
	ListView mListview;
	private myAdapter adapter;
	private List<DynamicData> list;
	@Inject
	LayoutInflater mInflater;
	private ActionBar actionbar;
	/**
	 * Bound to the looper of the thread that creates the activity; msg.obj must be a List of
	 * DynamicData. Clearing first makes each delivery replace the rows rather than append, and the
	 * progress view is hidden only here.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			list.clear();
			list.addAll((List<DynamicData>) msg.obj);
			adapter.notifyDataSetChanged();
			hideProgressView();
		}
	};

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		showProgressView();
		settingActionBar();
		// Must precede getdatelist because the handler writes into list and notifies adapter, both
		// created in initdate.
		initdate();
		getdatelist();
	}

	private void initdate() {
		list = new ArrayList<DynamicData>();
		adapter = new myAdapter();
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Taps that CommonUtils counts as a fast double click are ignored, so one tap
				// opens one detail screen.
				if (!CommonUtils.isFastDoubleClick(view)) {
					toPicDetails(position);
				}

			}
		});
	}

	private void toPicDetails(int position) {
		DynamicData data = list.get(position);
		// Passes the logged-in user's id from the "userid" preference, null, and the row's action
		// time and picture id.
		GetpersonpicReflash.getPersonPicReflash(
				SharedPrefsUtils.getStringPreference(this, "userid"), null,
				data.getAction_time(), data.getPic_uuid(), this);

	}

	private void getdatelist() {
		HttpGetData.getcurrentevents("UserEventsHandler.getDynamicLike", this,
				handler, "LikeActivty");
	}

	private void settingActionBar() {
		actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setTitle("喜欢");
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_like, null);// 得到一个Item
				holder = new ViewHolder();
				holder.tvSendTime = (TextView) convertView
						.findViewById(R.id.text_news_time);
				holder.picImage = (ImageView) convertView
						.findViewById(R.id.pic_image);
				holder.heandImage = (CircleImageView) convertView
						.findViewById(R.id.head_image);
				holder.textname = (TextView) convertView
						.findViewById(R.id.text_news_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DynamicData entity = list.get(position);
			holder.textname.setText(entity.getNickname());

			// An empty action_time falls back to the current time; any other value must parse as a
			// long, so a non-numeric or null value throws NumberFormatException. For example
			// "1500000000000" becomes 1500000000000 and is formatted the same way as a
			// System.currentTimeMillis value.
			if ("".equals(entity.getAction_time())) {
				holder.tvSendTime.setText(DataManager
						.getTimeBetween(System.currentTimeMillis()));
			} else {
				long actiontime = Long.parseLong(entity.getAction_time());
				holder.tvSendTime.setText(DataManager.getTimeBetween(actiontime));
			}
			// Rewritten on every bind because recycled holders move between positions, and onClick
			// reads it back to find the entity.
			holder.position = position;
			// Placeholder first so a recycled row doesn't keep the previous picture while
			// GetpersonpicReflash loads the new one by id and key.
			holder.picImage.setImageResource(R.drawable.default_img_bg);
			GetpersonpicReflash.loadPublicImage(LikeActivty.this,
					entity.getPic_uuid(), entity.getPic_key(), holder.picImage);

			holder.heandImage.setImageResource(R.drawable.head_image);
			ImageLoader.getInstance().displayImage(entity.getHeadimg(),
					holder.heandImage);
			// The adapter is the listener for both avatar and name, and each view's tag is the
			// holder so onClick can recover the row.
			holder.heandImage.setOnClickListener(this);
			holder.heandImage.setTag(holder);

			holder.textname.setOnClickListener(this);
			holder.textname.setTag(holder);

			return convertView;
		}

		private void toActivity(ViewHolder holder) {
			DynamicData entity = list.get(holder.position);
			Params params = Params.build().put("target_user_uuid",
					entity.getUser_uuid());
			ActivityUtility.switchTo(LikeActivty.this,
					UserInfoActivity.class, params);
		}

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (!CommonUtils.isFastDoubleClick(v)) {
				switch (v.getId()) {
				case R.id.head_image:
					toActivity(holder);
					break;
				// 个人用户信息
				case R.id.text_news_name:
					toActivity(holder);
					break;

				default:
					break;
				}
			}

		}

	}

	/**
	 * Declared on the activity rather than the adapter; position ties a row's views back to list.
	 */
	class ViewHolder {
		public TextView tvSendTime;
		public ImageView picImage;
		public CircleImageView heandImage;
		public TextView textname;
		public int position;
	}

}
