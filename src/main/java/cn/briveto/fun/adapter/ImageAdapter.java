/*
 * Shows each comment's head image in a circular view, loading it asynchronously through the shared
 * image loader. The comment list can be swapped with setDataSource, and a null list counts as zero
 * items.
 */
package cn.briveto.fun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.briveto.fun.R;
import cn.briveto.fun.customview.HorizontalListView;
import cn.briveto.fun.model.CommentModel;

import com.cocosw.bottomsheet.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页评论头像列表的适配器
 */
public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CommentModel> list;
	private HorizontalListView listview;
	private DisplayImageOptions headDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_headload_bg)
			.showImageForEmptyUri(R.drawable.default_headload_bg)
			.showImageOnFail(R.drawable.default_headload_bg).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public ImageAdapter(Context context, List<CommentModel> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setListview(HorizontalListView listview) {
		this.listview = listview;
	}

	/**
	 * Only replaces the reference; the view shows the new data after notifyDataSetChanged is
	 * called.
	 */
	public void setDataSource(List<CommentModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		// Recycled rows are reused as they are; the image view is looked up on every call because
		// no holder is tagged on the row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment_img, null);
		}
		CircleImageView head = (CircleImageView) convertView.findViewById(R.id.comment_head_imageview);
		// The placeholder from headDisplayOptions shows while loading, for a missing URL or on
		// failure.
		ImageLoader.getInstance().displayImage(list.get(position).getHead_img(), head, headDisplayOptions);
		return convertView;
	}
}
