/*
 * Fills a search result row, reusing the followers list layout. The nickname and avatar come from
 * the top level of the item, while location, sex and t_nickname come from user_info; the sex code
 * is turned into a label placed before the location. The avatar is loaded without binding to the
 * view, and a listener applies it only if the row still holds the same item.
 */
package cn.briveto.fun.adapter.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.CircleImageView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * @description 搜索
 * 
 */
@LayoutId(R.layout.fans_or_att_listitem)
public class SearchListViewHolder extends ItemViewHolder<JsonObject> {

	@ViewId(R.id.head_img_circleimageview)
	CircleImageView headImgCircleImageView;
	@ViewId(R.id.nick_name_textview)
	TextView nicknametextview;
	@ViewId(R.id.nick_tname_textview)
	TextView nicktnametextview;
	@ViewId(R.id.address_textview)
	TextView addresstextview;
	/**
	 * Target size for loadImage, which decodes the avatar scaled toward 50×50.
	 */
	private ImageSize imageSize = new ImageSize(50, 50);

	public SearchListViewHolder(View view) {
		super(view);
	}

	@Override
	public void onSetValues(JsonObject item, PositionInfo positionInfo) {

		String headImage = JsonUtil
				.jsonElementToString(item.get("head_img"));
		String nickName = JsonUtil
				.jsonElementToString(item.get("nick_name"));
		JsonObject userInfo = JsonUtil.jsonElementToJsonObject(item.get("user_info"));

		String location = JsonUtil.jsonElementToString(userInfo.get("location"));

		String sex = JsonUtil.jsonElementToString(userInfo.get("sex"));
		String tNickName = JsonUtil.jsonElementToString(userInfo.get("t_nickname"));
		// The placeholder is set on every bind, so a recycled row never shows the previous
		// result's avatar while the new one loads.
		headImgCircleImageView.setImageResource(R.drawable.default_headload_bg);
		if (StringUtils.isNotEmpty(headImage)) {
			// loadImage does not bind to a view. The bitmap reaches the avatar only through
			// onLoadingComplete below, while the row still holds this item, and a failed load
			// leaves the placeholder.
			ImageLoader.getInstance().loadImage(headImage, imageSize,
					getImageLoadingListener());
		}
		// "0" maps to 男, "1" to 女 and any other value to 无.
		if (sex.equals("0")) {
			sex = "男";
		}else if(sex.equals("1")){
			sex = "女";
		}else{
			sex = "无";
		}
		// For example, sex "1" and location "北京" give "女 北京".
		StringBuffer sb = new StringBuffer();
		sb.append(sex);
		sb.append(" " + location);
		nicknametextview.setText(nickName);
		nicktnametextview.setText(" (" + tNickName + ")");
		addresstextview.setText(sb.toString());
		

	}

	private ImageLoadingListener getImageLoadingListener() {
		// The item is captured when the listener is created, so completion can tell whether the
		// row was rebound.
		final JsonObject item = getItem();
		return new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Identity comparison: a row rebound to another JsonObject drops the late bitmap.
				if (item == getItem()) {
					headImgCircleImageView.setImageBitmap(loadedImage);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		};
	}

}
