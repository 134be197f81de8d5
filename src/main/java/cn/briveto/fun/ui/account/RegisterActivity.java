/*
 * Registration entry screen offering sign-up by phone or through Sina or QQ. One click handler
 * routes by view id: the register button opens RegisterTwoStepActivity, and the social buttons
 * open LoginNewActivity with a "keyname" extra naming a boolean flag that is set to true.
 */
package cn.briveto.fun.ui.account;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.util.ActivityUtility;

import roboguice.inject.InjectView;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
    @InjectView(R.id.register_button)
    Button registerButton;
    /**
     * Built once and reused for every click instead of being rebuilt each time.
     */
    private Params params = Params.build();
    @InjectView(R.id.login_sina_button)
    Button loginSinaButton;
    @InjectView(R.id.login_qq_button)
    Button loginQqButton;
    
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_new_register);
        settingActionBar();
        init();
    }
    
    private void settingActionBar()
    {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
    }
    
    private void init()
    {
        registerButton.setOnClickListener(this);
        loginSinaButton.setOnClickListener(this);
        loginQqButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.register_button:
                ActivityUtility.switchTo(this, RegisterTwoStepActivity.class);
                break;
            case R.id.login_sina_button:
                // "keyname" tells LoginNewActivity which flag key to look for; here it is
                // "sina_register", set to true.
                params.put("keyname", "sina_register").put("sina_register", true);
                ActivityUtility.switchTo(this, LoginNewActivity.class, params);
                break;
            case R.id.login_qq_button:
                // The same pattern for QQ: "keyname" names "qq_register", which is set to true.
                params.put("keyname", "qq_register").put("qq_register", true);
                ActivityUtility.switchTo(this, LoginNewActivity.class, params);
                break;
            default:
                break;
        }
    }
}
