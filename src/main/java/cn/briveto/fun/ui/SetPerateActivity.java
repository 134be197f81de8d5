/*
 * Shows one static text page whose action bar title and body come from a pair of string resources
 * chosen by the integer extra "per_type".
 */
package cn.briveto.fun.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.core.BaseActivity;

import roboguice.inject.InjectView;

/**
 * 文本页：per_type 0 用户协议，2 关于我们
 */
public class SetPerateActivity extends BaseActivity {

    @InjectView(R.id.perate_textview)
    TextView perateTextView;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_perate);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        // Only the value 2 selects the about page; 0, a missing extra (which reads as 0) or any
        // other value falls through to the agreement text.
        if (getIntegerExtra("per_type", 0) == 2) {
            actionbar.setTitle(R.string.perate_about_title);
            perateTextView.setText(R.string.perate_about);
        } else {
            actionbar.setTitle(R.string.perate_agreement_title);
            perateTextView.setText(R.string.perate_agreement);
        }
    }
}
