/*
 * Entry screen with no action bar and two buttons. A single click listener, the activity itself,
 * routes each button by view id to the login screen or the register screen through
 * ActivityUtility.switchTo.
 */
package cn.briveto.fun.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.briveto.fun.R;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.util.ActivityUtility;

import roboguice.inject.InjectView;

/**
 * 引导页：未登录用户的入口，去登录或注册
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.guide_login_button)
    Button guideLoginButton;
    @InjectView(R.id.guide_register_button)
    Button guideRegisterButton;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        setContentView(R.layout.activity_guide);
        // The listeners are attached after setContentView because the injected buttons belong to
        // that layout. Both buttons share this activity as their listener, so onClick must tell
        // them apart by id.
        guideLoginButton.setOnClickListener(this);
        guideRegisterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_login_button:
                ActivityUtility.switchTo(this, LoginNewActivity.class);
                break;
            case R.id.guide_register_button:
                ActivityUtility.switchTo(this, RegisterActivity.class);
                break;
            default:
                break;
        }
    }
}
