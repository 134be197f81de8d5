/*
 * Fills one row of a followers or following list from a JSON item. The nickname and avatar come
 * from user_info, while the second nickname and location come from its nested e_info; the avatar
 * is requested as a small server-side thumbnail with a fixed placeholder for loading, empty and
 * failed cases.
 */
package cn.briveto.fun.adapter.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.CircleImageView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.fans_or_att_listitem)
public class FansOrAttListViewHolder extends ItemViewHolder<JsonObject> {
	@ViewId(R.id.head_img_circleimageview)
	CircleImageView headImgCircleImageView;
	@ViewId(R.id.nick_name_textview)
	TextView nicknametextview;
	@ViewId(R.id.nick_tname_textview)
	TextView nicktnametextview;
	@ViewId(R.id.address_textview)
	TextView addresstextview;
	private ImageSize imageSize = new ImageSize(50, 50);
	/**
	 * EXACTLY_STRETCHED scales the bitmap to the exact target size, enlarging small images as well
	 * as shrinking large ones.
	 */
	private DisplayImageOptions headDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_headload_bg) // resource
																// or
																// drawable
			.showImageForEmptyUri(R.drawable.default_headload_bg) // resource
																	// or
																	// drawable
			.showImageOnFail(R.drawable.default_headload_bg) // resource or
																// drawable
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public FansOrAttListViewHolder(View view) {
		super(view);
	}

	// 他的关注和粉丝
	public void onSetValues(JsonObject item, PositionInfo positionInfo) {
		JsonObject userinfo = JsonUtil.jsonElementToJsonObject(item
				.get("user_info"));
		JsonObject einfo = JsonUtil.jsonElementToJsonObject(userinfo
				.get("e_info"));
		// e_head_img is read from user_info, not from e_info.
		String url = JsonUtil.jsonElementToString(userinfo.get("e_head_img"));
		String nickname = JsonUtil.jsonElementToString(userinfo
				.get("e_nickname"));
		String nicktname = JsonUtil
				.jsonElementToString(einfo.get("t_nickname"));
		String location = JsonUtil.jsonElementToString(einfo.get("location"));

		// 头像
		String headImgUrl = url + "?imageView/2/w/50/h/50";
		// Because displayImage binds to the view, the loader cancels an earlier pending request
		// for the same recycled view.
		ImageLoader.getInstance().displayImage(headImgUrl,
				headImgCircleImageView, headDisplayOptions);

		nicknametextview.setText(nickname);
		// For example, a t_nickname of "Tom" shows as " (Tom)".
		nicktnametextview.setText(" (" + nicktname + ")");
		addresstextview.setText(location);

	}
}
