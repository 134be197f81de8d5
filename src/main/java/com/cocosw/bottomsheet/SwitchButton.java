/*
 * Draws a toggle as a rounded track with a white knob, coloured by the checked state that
 * CompoundButton keeps; CompoundButton's click handling toggles it, and setChecked invalidates so
 * onDraw repaints.
 */
package com.cocosw.bottomsheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮,点击切换选中状态
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Made clickable in code, so taps toggle it whatever the attributes say.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Wants 51 by 31 dp in pixels, e.g. 102 by 62 at density 2; resolveSize lets an EXACTLY
        // spec win and caps the wish at an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (51 * d), widthMeasureSpec), resolveSize((int) (31 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is at most half as tall as it is wide, so its round ends stay half circles,
        // and it is centred vertically.
        float h = Math.min(getHeight(), getWidth() / 2f);
        float top = (getHeight() - h) / 2f;
        rect.set(0, top, getWidth(), top + h);
        paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        float cx = isChecked() ? getWidth() - h / 2f : h / 2f;
        // The knob's radius is 2 px less than the track's half-height, leaving a rim of track
        // around it.
        canvas.drawCircle(cx, top + h / 2f, h / 2f - 2, paint);
    }
}
