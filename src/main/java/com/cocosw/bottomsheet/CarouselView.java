/*
 * A plain View that adds nothing beyond the constructors for code and layout inflation, and draws
 * nothing of its own.
 */
package com.cocosw.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播视图(只作为字段类型使用)
 */
public class CarouselView extends View {

    public CarouselView(Context context) {
        super(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
