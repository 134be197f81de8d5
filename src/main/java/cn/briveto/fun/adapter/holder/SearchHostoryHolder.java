/*
 * Shows one search history entry by reading the text under the key "hostory".
 */
package cn.briveto.fun.adapter.holder;

import android.view.View;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonObject;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * 搜索记录
 * 
 */

@LayoutId(R.layout.item_search_hostory)
public class SearchHostoryHolder extends ItemViewHolder<JsonObject> {

    @ViewId(R.id.search_text_textview)
    TextView searchTextView;
    
    public SearchHostoryHolder(View view) {
        super(view);
    }
    
    @Override
    public void onSetValues(JsonObject item, PositionInfo positionInfo) {
        
        // The key is spelled "hostory" and is read as it stands.
        String hos = JsonUtil.jsonElementToString(item.get("hostory"));
        searchTextView.setText(hos);
    }
}
