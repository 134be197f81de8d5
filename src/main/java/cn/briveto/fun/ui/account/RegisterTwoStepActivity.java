/*
 * Phone-entry step shared by normal registration, third-party registration and forgot-password,
 * chosen by the "registerCz" extra. After an 11-character number is entered, it requests a code
 * with sms_type 2 for ForgetPwd or 1 otherwise. It adds sms_type and the number to the server
 * reply and forwards the reply as "cell" to RegisterThreeStepActivity. The shared params object
 * also carries "keyname" set during action bar setup. For third-party flows, a custom action bar
 * view acts as a skip control that sets a preference and may open MeanActivity.
 */
package cn.briveto.fun.ui.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.MeanActivity;
import cn.briveto.fun.ui.SetPerateActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.loopj.android.http.RequestParams;

import roboguice.inject.InjectView;

public class RegisterTwoStepActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.next_step_button)
    Button butNextRegister;
    @InjectView(R.id.phonenum_edittext)
    EditText edtiNum;
    /**
     * Injected by Guice; used only to inflate the custom action bar view.
     */
    @Inject
    LayoutInflater mInflater;
    @InjectView(R.id.user_agreements_textview)
    TextView userAgreementsTextview;
    @InjectView(R.id.user_linearLayout)
    LinearLayout userLinearLayout;
    private Gson gson;
    /**
     * Taken from "registerCz"; null means ordinary registration.
     */
    private String registerName;
    private String tripartiteData;
    /**
     * Built once and filled across steps ("keyname", then "cell"), so the next screen receives
     * both; the skip branch replaces it.
     */
    private Params params = Params.build();
    /**
     * A field, so the async callback sees the value chosen when the request was built.
     */
    private int smsType;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_register_two_step);
        Intent intent = getIntent();
        tripartiteData = intent.getStringExtra("tripartite");
        String stringExtra = intent.getStringExtra("registerCz");
        if (intent.getStringExtra("registerCz") != null) {
            registerName = stringExtra;
        }
        userAgreementsTextview.setOnClickListener(this);
        userAgreementsTextview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        gson = new Gson();
        settingActionBar();
        butNextRegister.setOnClickListener(this);
    }

    /**
     * Depends on registerName, so onCreateHandledException must set it first.
     */
    private void settingActionBar() {
        ActionBar actionbar = getSupportActionBar();
        if (registerName != null) {
            // Forwards the flow name to the next screen.
            params.put("keyname", registerName);
            if (registerName.equals("ForgetPwd")) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowTitleEnabled(false);
                // Forgot-password hides the user agreement row.
                userLinearLayout.setVisibility(View.GONE);
            } else {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowTitleEnabled(false);
                // Right-aligned, vertically centered custom view; its me_tv_nickname child sends
                // clicks to onClick as the skip control.
                actionbar.setDisplayShowCustomEnabled(true);
                View view = mInflater.inflate(R.layout.jump_step_text_view, null);
                View but_next = view.findViewById(R.id.me_tv_nickname);
                ActionBar.LayoutParams params1 = new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL
                        | Gravity.RIGHT);
                actionbar.setCustomView(view, params1);
                but_next.setOnClickListener(this);
            }
        } else {

            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_agreements_textview:
                Params parmer = new Params();
                // per_type 0 is passed to SetPerateActivity.
                parmer.put("per_type", 0);
                ActivityUtility.switchTo(this, SetPerateActivity.class, parmer);
                break;
            case R.id.next_step_button:
                registerCall();
                break;
            case R.id.me_tv_nickname:
                // Reachable only when the custom view was attached, that is when registerName is
                // non-null and not ForgetPwd.
                if (registerName.equals("qq_register")) {
                    SharedPrefsUtils.setBooleanPreference(RegisterTwoStepActivity.this, "qq_register", true);
                    // Navigates only while "firstLauncher" is true, which is the default when
                    // unset; otherwise only the flag is stored.
                    if (SharedPrefsUtils.getBooleanPreference(RegisterTwoStepActivity.this, "firstLauncher", true)) {
                        params = Params.build().put("registerCz", "qq_register");
                        ActivityUtility.switchTo(RegisterTwoStepActivity.this, MeanActivity.class, params);
                    }
                }
                if (registerName.equals("sina_register")) {
                    SharedPrefsUtils.setBooleanPreference(RegisterTwoStepActivity.this, "sina_register", true);
                    if (SharedPrefsUtils.getBooleanPreference(RegisterTwoStepActivity.this, "firstLauncher", true)) {
                        params = Params.build().put("registerCz", "sina_register");
                        ActivityUtility.switchTo(RegisterTwoStepActivity.this, MeanActivity.class, params);
                    }
                }
                break;
        }
    }

    private void registerCall() {
        // Empty input gets a prompt, exactly 11 characters is sent, and any other length, such as
        // 10, gets a check-number message.
        if (("").equals(edtiNum.getText().toString())) {
            ToastUtil.show(RegisterTwoStepActivity.this, "请输入手机号", true);
        } else if (edtiNum.getText().toString().length() == 11) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("cellphone", edtiNum.getText().toString());
                if (registerName != null) {
                    // ForgetPwd maps to 2; every other named flow and plain registration map to 1.
                    if (registerName.equals("ForgetPwd")) {
                        smsType = 2;
                    } else {
                        smsType = 1;
                    }
                } else {
                    //普通注册
                    smsType = 1;
                }
                jsonObject.addProperty("sms_type", smsType);
                // Uses the two-argument buildParams.
                final RequestParams param = HttpUtil.buildParams("ClientHandler.verifyCode", jsonObject);
                HttpUtil.post("http://backend.example:12300", param, this
                        , new AsyncHttpResponseHandlerNoDialogWrapper(this) {
                    @Override
                    public void onSuccessHandledException(String response) {
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                        int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                        // Adds sms_type and the number to the server reply so the next screen's
                        // Cellphone receives them. The field is read when the reply arrives.
                        jsonObject.addProperty("sms_type", smsType);
                        jsonObject.addProperty("cellphonenum", edtiNum.getText().toString());
                        String json = gson.toJson(jsonObject);
                        if (code == HttpUrls.CODE_SUCCESS) {
                            // Finishes, so Back from step three skips this screen.
                            params.put("cell", json);
                            ActivityUtility.switchTo(RegisterTwoStepActivity.this
                                    , RegisterThreeStepActivity.class, params);
                            finish();
                        }
                        // Registration with a number that is already registered.
                        if (code == HttpUrls.CELL_REGISTERED) {
                            ToastUtil.show(RegisterTwoStepActivity.this, "手机号已经注册");
                        }
                        // Forgot-password with an unknown number.
                        if (code == HttpUrls.CELL_UNEXISTENCE) {
                            ToastUtil.show(RegisterTwoStepActivity.this, "手机号不存在，请检查号码");
                        }
                    }
                });
            } catch (Exception e) {
                // Failures while building the request are only logged, and no message is shown.
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(this, "请检查手机号是否正确");
        }
    }
}
