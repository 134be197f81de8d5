/*
 * Turns a tap on the image into a callback with the raw screen coordinates where the finger
 * lifted: DOWN is consumed and its position kept, and UP calls back only when the finger moved
 * less than the touch slop on both axes. The callback's return value becomes the event's result;
 * everything else goes to ImageView.
 */
package com.cocosw.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 点击时把点击位置(屏幕坐标)交给回调的图片
 */
public class TouchClickImageView extends ImageView {

    public interface ImageViewCallBack {
        boolean clicked(View v, float x, float y);
    }

    private ImageViewCallBack callBack;
    private float downX;
    private float downY;

    public TouchClickImageView(Context context) {
        super(context);
    }

    public TouchClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallBack(ImageViewCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Returning true for DOWN is what makes the later UP reach this view.
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A null callback, or a move of the slop or more, falls through to ImageView's own
                // handling.
                if (callBack != null && Math.abs(event.getRawX() - downX) < slop && Math.abs(event.getRawY() - downY) < slop) {
                    return callBack.clicked(this, event.getRawX(), event.getRawY());
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
