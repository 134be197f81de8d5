/*
 * Shows one sticker by using the integer in the item's "id" field directly as a drawable resource
 * id.
 */
package cn.briveto.fun.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import cn.briveto.fun.R;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonObject;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * @description 表情列表
 * 
 */

@LayoutId(R.layout.sticker_item)
public class StickerGalleryGridViewHolder extends  ItemViewHolder<JsonObject>{

    @ViewId(R.id.item_imageview)
    ImageView itemImageView;
    
    public StickerGalleryGridViewHolder(View view) {
        super(view);
    }
    
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        // The id must be a drawable resource id from this build, since setImageResource fails to
        // resolve any other value.
        int id = JsonUtil.jsonElementToInteger(item.get("id")); 
        itemImageView.setImageResource(id);
    }
}
