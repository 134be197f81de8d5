/*
 * Extends CustomTextView with no state or behaviour of its own; each constructor forwards its
 * arguments unchanged, so in layouts it acts as a plain EditText.
 */
package com.cocosw.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 发布评论时在图片上输入文字的气泡
 */
public class DrawEdxtView extends CustomTextView {

    public DrawEdxtView(Context context) {
        super(context);
    }

    public DrawEdxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawEdxtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
