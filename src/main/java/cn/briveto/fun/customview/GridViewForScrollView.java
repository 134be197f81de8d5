/*
 * Grid view fixed in its expanded mode: every constructor turns expansion on, so it holds
 * whichever constructor layout inflation or code uses.
 */
package cn.briveto.fun.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.cocosw.bottomsheet.ExpandableHeightGridView;

/**
 * 按全部内容测量高度的GridView,用于ScrollView中
 */
public class GridViewForScrollView extends ExpandableHeightGridView {

    public GridViewForScrollView(Context context) {
        super(context);
        setExpanded(true);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpanded(true);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setExpanded(true);
    }
}
