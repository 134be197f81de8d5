/*
 * Horizontal AdapterView that builds one child per adapter item, lays them side by side and
 * scrolls its own content through scrollX. Touch goes through a GestureDetector: drags move the
 * content directly, and flings run on a Scroller read in computeScroll. When movement ends, settle
 * picks the item under the left edge. select is the single point that updates the highlighted
 * item, fires the scroll callback and checks the running-out threshold, and dispatchDraw rings the
 * selected child. A data change only marks the children stale; they are rebuilt in the next
 * onLayout.
 */
package cn.briveto.fun.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表(首页评论头像条):可选中一项、自动逐项轮播,滚动停止时回调当前项,
 * 快到末尾时通知加载更多
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface ItemScrollCallBack {
        void onScrollStop(View root, int currentItem);
    }

    public interface RunningOutOfDataListener {
        void onRunningOutOfData(View root);
    }

    private static final long AUTO_SCROLL_DELAY = 2000;
    private ListAdapter adapter;
    private int selected;
    private int totalWidth;
    private boolean dataChanged;
    private boolean scrolling;
    private boolean flinging;
    private boolean autoScroll;
    /**
     * Keeps the running-out listener to one call per data set; cleared whenever the adapter
     * reports a change.
     */
    private boolean runningOutNotified;
    /**
     * How many items from the end a selection may be before the running-out listener fires; 0
     * means only the last item triggers it.
     */
    private int runningOutThreshold;
    private RunningOutOfDataListener runningOutOfDataListener;
    private ItemScrollCallBack scrollCallBack;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Neither callback touches the children directly: both mark them stale and ask for a layout,
     * where they are rebuilt.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            runningOutNotified = false;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /**
     * Advances one item per period and reposts itself; with three items starting at 0, it selects
     * 1, then 2, then stops and clears autoScroll.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (selected + 1 < getCount()) {
                setSelection(selected + 1);
                postDelayed(this, AUTO_SCROLL_DELAY);
            } else {
                autoScroll = false;
            }
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setColor(0xFFFF7F00);
        paint.setStyle(Paint.Style.STROKE);
        // The ring's stroke is 2 dp converted to pixels.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling, so the finger takes over from wherever the
                // content is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps the parent from intercepting the rest of the gesture once a drag has
                // begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrolling = true;
                // distanceX is positive when the finger moves left, which raises scrollX and moves
                // the content left; clamp keeps the offset between 0 and maxScroll.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                // Velocity is negated because scrollX grows opposite to the finger's motion. The
                // fling is bounded by 0 and maxScroll, and the flinging flag defers settle to
                // computeScroll.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding scrollX turns the tap into content coordinates; child index i equals
                // adapter position i because onLayout adds one child per item in order.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching from the old adapter stops its changes from triggering layouts here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        selected = 0;
        scrollTo(0, 0);
        // Calling the observer directly marks the children stale and requests layout, the same
        // path a later data change takes.
        observer.onChanged();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        // Null when selected has no child yet, for example before the first layout after new data.
        return selected < getChildCount() ? getChildAt(selected) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return selected;
    }

    /** 选中一项并滚动到它,回调滚动停止 */
    @Override
    public void setSelection(int position) {
        if (getCount() == 0) {
            return;
        }
        // Clamps into range: with five items, setSelection(9) selects 4 and setSelection(-2)
        // selects 0.
        select(Math.max(0, Math.min(getCount() - 1, position)));
        View child = getSelectedView();
        if (child != null) {
            scroller.forceFinished(true);
            // Aligns the child's left edge with the left padding, clamped so that scrolling never
            // goes past maxScroll.
            scrollTo(clamp(child.getLeft() - getPaddingLeft()), 0);
        }
    }

    public void setRunningOutOfDataListener(RunningOutOfDataListener listener, int threshold) {
        runningOutOfDataListener = listener;
        runningOutThreshold = threshold;
    }

    public void setScrollCallBack(ItemScrollCallBack callBack) {
        scrollCallBack = callBack;
    }

    /** 每隔一段时间选中下一项,到最后一项停止 */
    public void AutoScroll() {
        removeCallbacks(autoScrollTask);
        autoScroll = true;
        postDelayed(autoScrollTask, AUTO_SCROLL_DELAY);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(autoScrollTask);
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    private void select(int position) {
        selected = position;
        invalidate();
        // Fires on every selection, whether it comes from settle, setSelection or auto scroll.
        if (scrollCallBack != null) {
            scrollCallBack.onScrollStop(this, position);
        }
        // With 20 items and threshold 3, any selection from position 16 on fires the listener,
        // once until the data changes.
        if (runningOutOfDataListener != null && !runningOutNotified
                && position >= getCount() - 1 - runningOutThreshold) {
            runningOutNotified = true;
            runningOutOfDataListener.onRunningOutOfData(this);
        }
    }

    private int maxScroll() {
        // How far the content extends beyond the inner width: 1000 px of items in a 400 px view
        // with 10 px padding on each side gives 1000 - 380 = 620. The result is 0 when all items
        // fit.
        return Math.max(0, totalWidth - getWidth() + getPaddingLeft() + getPaddingRight());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(maxScroll(), x));
    }

    /** 滚动停在哪一项就选中哪一项 */
    private void settle() {
        scrolling = false;
        flinging = false;
        // Content x at the left padding edge; the first child whose right edge lies past it is the
        // one under that edge. With 100 px children, no padding and scrollX 250, child 2 is
        // selected; with no children, nothing changes.
        int x = getScrollX() + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            if (x < getChildAt(i).getRight()) {
                select(i);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A drag that ends without a fling settles here. A fling settles in computeScroll once the
        // scroller finishes, and a plain tap never sets scrolling.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling && !flinging) {
            settle();
        }
        // Consumes every event so the detector sees the whole gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Runs during each draw pass: while the fling lasts, the new offset is applied and another
        // frame is requested.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (flinging) {
            settle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at 48 dp plus vertical padding, then resolved against the parent's
        // constraint.
        int height = (int) (48 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int size = bottom - top - getPaddingTop() - getPaddingBottom();
        // Children are rebuilt only after a data change; getView gets no convertView, so every
        // item is made fresh and none are recycled.
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; i < getCount(); i++) {
                addViewInLayout(adapter.getView(i, null, this), -1, null, true);
            }
        }
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Without a positive layout width, a child is as wide as the inner height, which makes
            // square cells.
            int w = lp != null && lp.width > 0 ? lp.width : size;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + size);
            x += w;
        }
        totalWidth = x - getPaddingLeft();
        // If the data shrank, pulls the selection back to the last child, or to 0 when there are
        // no children.
        if (selected >= getChildCount()) {
            selected = Math.max(0, getChildCount() - 1);
        }
        // Re-clamps the scroll in case the content is now narrower than the current offset allows.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View child = getSelectedView();
        if (child != null) {
            // The radius is half the smaller side minus the stroke width, which keeps the centred
            // stroke inside the child's bounds.
            float r = Math.min(child.getWidth(), child.getHeight()) / 2f - paint.getStrokeWidth();
            canvas.drawCircle((child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f, r, paint);
        }
    }
}
