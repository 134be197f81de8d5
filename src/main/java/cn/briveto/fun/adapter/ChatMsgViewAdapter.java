/*
 * Turns chat message entities into list rows, choosing a left or right row layout and a head
 * picture from each entity's isMeorOther flag. The list is read directly, not copied, so callers
 * must notify the adapter after changing it. getItemViewType and getView rely on the same flag,
 * which lets the ListView hand back a recycled row of the matching layout. Message text arrives
 * Base64-encoded and is decoded for each row.
 */
package cn.briveto.fun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.bean.ChatMsgEntity;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.util.DataManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 私信对话列表的适配器：对方的消息在左，自己的在右
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final int TYPE_OTHER = 0;
	private static final int TYPE_ME = 1;
	private Context context;
	private List<ChatMsgEntity> list;
	private LayoutInflater mInflater;
	/**
	 * Shared by every row: a placeholder head while loading, for an empty URI or on failure,
	 * cached in memory and on disk, and decoded as RGB_565, which uses half the memory per pixel
	 * of ARGB_8888.
	 */
	private DisplayImageOptions headDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_headload_bg)
			.showImageForEmptyUri(R.drawable.default_headload_bg)
			.showImageOnFail(R.drawable.default_headload_bg).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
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
	public int getItemViewType(int position) {
		// True maps to TYPE_OTHER and to the left layout in getView; this pairing must match
		// getView, or a recycled row would carry the wrong layout.
		return list.get(position).isMeorOther() ? TYPE_OTHER : TYPE_ME;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = list.get(position);
		ViewHolder holder;
		// Only a fresh row picks its layout here; a recycled convertView already has the right one
		// because getItemViewType sorted it by the same flag.
		if (convertView == null) {
			convertView = mInflater.inflate(entity.isMeorOther() ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right, null);
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSendTime.setText(DataManager.getTimeBetween(entity.getDate_time()));
		// The other party's head comes from the entity, and one's own comes from the saved
		// head_img preference, which reads as an empty string when unset.
		String head = entity.isMeorOther() ? entity.getTarget_head_img()
				: SharedPrefsUtils.getStringPreference(context, "head_img");
		ImageLoader.getInstance().displayImage(head, holder.ivUserHead, headDisplayOptions);
		// The decoded bytes become a String in the platform default charset.
		holder.tvContent.setText(new String(Base64.decode(entity.getMessage(), Base64.DEFAULT)));
		return convertView;
	}

	static class ViewHolder {
		TextView tvSendTime;
		ImageView ivUserHead;
		TextView tvContent;
	}
}
