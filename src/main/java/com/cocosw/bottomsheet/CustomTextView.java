/*
 * An EditText that adds nothing: its three constructors pass context, attributes and default style
 * straight to EditText, so it inflates and behaves exactly like one.
 */
package com.cocosw.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 图片上的文字评论气泡
 */
public class CustomTextView extends EditText {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
