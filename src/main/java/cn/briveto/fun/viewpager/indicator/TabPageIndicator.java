/*
 * Builds one equal-width text tab per adapter page and keeps the tabs and the pager in step both
 * ways. A tab click sets the pager's current item, and the pager's page-selected callback
 * recolours the tabs and redraws the underline. dispatchDraw paints that underline under the child
 * at the current index.
 */
package cn.briveto.fun.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏:显示各页标题,点击切换页面,再次点击当前标签时回调
 */
public class TabPageIndicator extends LinearLayout implements View.OnClickListener {
    private static final int SELECTED_COLOR = 0xFFFF7F00;

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final Paint paint = new Paint();
    private ViewPager viewPager;
    private OnTabReselectedListener tabReselectedListener;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(SELECTED_COLOR);
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Old tabs are removed so that a repeated call rebuilds the row. The pager must already
        // have its adapter.
        removeAllViews();
        PagerAdapter adapter = view.getAdapter();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setPadding(0, pad, 0, pad);
            // The tag is the page position that onClick reads back. Width 0 with weight 1 splits
            // the row evenly, so three tabs in 900 pixels get 300 each.
            tab.setTag(i);
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This is needed because no page-selected event arrives for the page already showing.
        select(view.getCurrentItem());
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // The reselect callback fires only when the tapped tab is already the current one.
        if (index == viewPager.getCurrentItem() && tabReselectedListener != null) {
            tabReselectedListener.onTabReselected(index);
        }
        viewPager.setCurrentItem(index);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : 0xFF666666);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Before a pager is set the index is -1, and getChildAt returns null for it, so no
        // underline is drawn.
        View tab = getChildAt(viewPager == null ? -1 : viewPager.getCurrentItem());
        if (tab != null) {
            // A 3 dp bar runs along the bottom edge under the current tab, which is 9 pixels at
            // density 3.
            float h = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), paint);
        }
    }
}
