/*
 * Shows the commenter's avatar for one comment item, resetting to the default head image before
 * loading the URL from head_img.
 */
package cn.briveto.fun.adapter.holder;

import android.view.View;

import cn.briveto.fun.R;
import cn.briveto.fun.util.JsonUtil;

import com.cocosw.bottomsheet.CircleImageView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang3.StringUtils;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * @description 首页评论
 *  
 */

@LayoutId(R.layout.item_comment_img)
public class HomeCommentsHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.comment_head_imageview)
    CircleImageView headimageview;
    
    public HomeCommentsHolder(View view) {
        super(view);
    }
    
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        
        String headImg = JsonUtil.jsonElementToString(item.get("head_img"));
        // With an empty or missing head_img neither the placeholder nor the load runs.
        if (StringUtils.isNotEmpty(headImg)) {
            headimageview.setImageResource(R.drawable.default_headload_bg);
            // No options are passed, so the application-wide defaults apply: memory and disk
            // caching and RGB_565 decoding.
            ImageLoader.getInstance().displayImage(headImg, headimageview); 
        }
        
    }
}
