/*
 * Draws a highlighted centre band with item text above and below it, and turns touch into a
 * current index. Drags shift a pixel offset and step the index each time the offset passes half a
 * row. On release, a final index is picked from the tap position or the fling speed, and the
 * offset is reset to zero. All index changes go through setCurrentItem, which bounds-checks the
 * index and notifies listeners.
 */
package cn.briveto.fun.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮:显示当前项和上下各两项,拖动、快速滑动或点击改变当前项
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final int touchSlop;
    private WheelAdapter adapter;
    private int currentItem;
    /**
     * Pixel drift of the rows during a drag, positive when they move down. It stays within half a
     * row of zero except at the first or last item.
     */
    private float offset;
    private float lastY;
    private float downY;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // scaledDensity follows the user's font scale, so text size and row height grow together;
        // at 2.0 a row is 80 pixels.
        float d = getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(18 * d);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = 40 * d;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The index is reset without notifying listeners.
        currentItem = 0;
        offset = 0;
        invalidate();
    }

    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy, so a listener may register another listener during the callback.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 3 rows of width and 5 rows of height, for example 240 by 400 with 80-pixel
        // rows.
        setMeasuredDimension(resolveSize((int) (itemHeight * 3), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2F2F2);
        float center = getHeight() / 2f;
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
        paint.setColor(0xFF999999);
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
        if (adapter == null) {
            return;
        }
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs on the
        // band. Adding offset moves every row with the finger.
        float baseline = center - (paint.descent() + paint.ascent()) / 2 + offset;
        // Runs i from -3 to 3, one row past the visible five on each side, so rows sliding into
        // view are already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index >= 0 && index < adapter.getItemsCount()) {
                paint.setColor(i == 0 ? 0xFF222222 : 0xFF999999);
                canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline + i * itemHeight, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Once the offset passes half a row downward, the index moves up one and the
                // offset drops by a row; with 80-pixel rows, 50 becomes -30.
                while (offset > itemHeight / 2 && currentItem > 0) {
                    offset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (offset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                    offset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                int target = currentItem;
                // A release within touch slop counts as a tap and moves by the number of rows
                // between the tap and the centre. A tap 90 pixels below centre with 80-pixel rows
                // rounds 1.125 to 1.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < touchSlop) {
                    target += Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                } else if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 4) {
                    // A fling faster than four times the minimum moves by how far it would travel
                    // in 0.2 s. At -2000 px/s that is -400 pixels, which moves 5 rows forward with
                    // 80-pixel rows.
                    target -= Math.round(velocity * 0.2f / itemHeight);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                offset = 0;
                // Clamping stops overshooting taps and flings at the first or last item.
                setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, target)));
                invalidate();
                break;
        }
        return true;
    }
}
