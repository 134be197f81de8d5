/*
 * Lists new followers loaded under UserEventsHandler.getDynamicAttention and opens a follower's
 * profile from the row, the avatar or the name. onCreate builds the avatar image options and the
 * action bar, creates list and adapter, then hands the handler to
 * HttpGetData.getCurrentNewFasEvents. The handler later receives a List of DynamiocMessageNewFans,
 * replaces the list contents and refreshes the adapter. Every tap path ends in UserInfoActivity
 * with the row's user_uuid; the avatar and name paths find the row through the position stored in
 * the ViewHolder tag.
 */
package cn.briveto.fun.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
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
import cn.briveto.fun.sqlite.table.DynamiocMessageNewFans;
import cn.briveto.fun.ui.account.UserInfoActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.CommonUtils;

import com.cocosw.bottomsheet.CircleImageView;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class NewFansActivity extends BaseActivity {
	@InjectView(R.id.activty_listview)
	ListView mListview;
	private myAdapter adapter;
	private List<DynamiocMessageNewFans> list;
	@Inject
	LayoutInflater mInflater;
	private boolean isAtt;
	private ActionBar actionbar;
	private DisplayImageOptions headDisplayOptions;
	/**
	 * msg.obj must be a List of DynamiocMessageNewFans; clearing first makes each delivery replace
	 * the rows, and the list is printed to standard output before the refresh.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			list.clear();
			list.addAll((List<DynamiocMessageNewFans>) msg.obj);
			System.out.println(list);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreateHandledException(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		// Reused for each row's avatar, so one drawable covers loading, empty and failed images,
		// decoded as RGB_565.
		headDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_headload_bg)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_headload_bg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_headload_bg)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();// 构建完成
		settingActionBar();
		initdate();
		// Runs after initdate since the handler needs list and adapter to exist.
		getdatelist();

	}

	private void initdate() {
		list = new ArrayList<DynamiocMessageNewFans>();
		adapter = new myAdapter();
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row taps inside the fast double click window are ignored.
				if (!CommonUtils.isFastDoubleClick(view)) {
					DynamiocMessageNewFans data = list.get(position);
					Params params = Params.build().put("target_user_uuid",
							data.getUser_uuid());
					ActivityUtility.switchTo(NewFansActivity.this,
							UserInfoActivity.class, params);
				}

			}
		});
	}

	private void getdatelist() {
		HttpGetData.getCurrentNewFasEvents("UserEventsHandler.getDynamicAttention",this,handler);
	}

	private void settingActionBar() {
		actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setTitle("新粉丝");
	}

	private class myAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;

		/**
		 * Builds its own inflater from the activity, which hides the injected mInflater inside
		 * this class.
		 */
		public myAdapter() {
			this.mInflater = LayoutInflater.from(NewFansActivity.this);
		}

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

			DynamiocMessageNewFans entity = list.get(position);
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.activity_newfans_items, null);// 得到一个Item
				// viewHolder is an activity field, not a local, so it holds the holder of the row
				// bound last; each call reassigns it before use.
				viewHolder = new ViewHolder();
				viewHolder.heandImage = (CircleImageView) convertView.findViewById(R.id.head_image);
				viewHolder.textname = (TextView) convertView.findViewById(R.id.text_news_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Stored on every bind because recycled holders move between positions, and onClick
			// reads it back.
			viewHolder.position = position;
			viewHolder.textname.setText(entity.getNickname());
			// A fixed query suffix is appended to the head image URL before loading; with a null
			// headimg the string becomes "null" plus the suffix, not an empty URI.
			ImageLoader.getInstance().displayImage(entity.getHeadimg()+"?imageView/2/w/50/h/50",viewHolder.heandImage,headDisplayOptions);
			viewHolder.heandImage.setTag(viewHolder);
			// The adapter is the listener for both avatar and name, and each view's tag is the
			// holder so onClick can recover the row.
			viewHolder.heandImage.setOnClickListener(this);
			viewHolder.textname.setOnClickListener(this);
			viewHolder.textname.setTag(viewHolder);
			return convertView;
		}

		/**
		 * Opens UserInfoActivity for the user_uuid of the entity at the holder's stored position.
		 */
		private void toActivity(ViewHolder holder) {
			DynamiocMessageNewFans entity = list.get(holder.position);
			Params params = Params.build().put("target_user_uuid",
					entity.getUser_uuid());
			ActivityUtility.switchTo(NewFansActivity.this,
					UserInfoActivity.class, params);
		}

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			int position = holder.position;
			switch (v.getId()) {
			case R.id.head_image:
				toActivity(holder);
				break;

			case R.id.text_news_name:
				toActivity(holder);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Scratch holder used only inside getView, though declared here and shared by every call.
	 */
	private ViewHolder viewHolder = null;

	class ViewHolder {
		public CircleImageView heandImage;
		public TextView textname;
		private int position;
	}

}
