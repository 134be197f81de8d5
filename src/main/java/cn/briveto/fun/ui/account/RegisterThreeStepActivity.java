/*
 * Second step of the phone flow. It reads a Cellphone from the JSON "cell" extra and runs a
 * 60-second resend countdown, in which a Timer thread posts messages and a main-thread Handler
 * updates the resend button. It checks the typed code against the stored one and validates the new
 * password. With sms_type 2 it posts a password change and returns to login; otherwise it
 * completes the Cellphone and forwards it to MeanActivity. reSend and sendVerify both rely on cell
 * having been parsed in onCreateHandledException.
 */
package cn.briveto.fun.ui.account;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.bean.Cellphone;
import cn.briveto.fun.common.DigestUtils;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.MeanActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class RegisterThreeStepActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views are bound by RoboGuice from the layout ids before onCreateHandledException uses them.
     */
    @InjectView(R.id.resent_button)
    Button butSend;
    @InjectView(R.id.phone_edittext)
    EditText verify;
    @InjectView(R.id.edti_pass)
    EditText edtiPass;
    @InjectView(R.id.next_treestep_button)
    Button nextStep;
    /**
     * Parsed from the "cell" extra and stays null if the extra is absent, so callers must always
     * start this screen with it.
     */
    private Cellphone cell;
    private Gson gson;
    private boolean isEdtiPass;
    private boolean isVerify;
    private String verifyCode;

    private Timer timer;
    /**
     * Seconds left in the countdown: the Handler decrements it and END_TYPE resets it to 60.
     */
    private int timeInit = 60;

    /**
     * Message codes for the Handler: BEGIN starts a countdown, UPDATE is one tick, END finishes
     * it.
     */
    public static final int BEGIN_TYPE = 1, END_TYPE = 2, UPDATE_TYPE = 3;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so view updates from timer ticks run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BEGIN_TYPE:
                    // The button is disabled during the countdown, so a resend cannot be triggered
                    // while one is running.
                    butSend.setClickable(false);
                    butSend.setText("重新发送(" + timeInit + ")");
                    break;
                case UPDATE_TYPE:
                    // Decrements before display, so the first tick shows 59.
                    timeInit--;
                    butSend.setText("重新发送(" + timeInit + ")");
                    break;
                case END_TYPE:
                    butSend.setClickable(true);
                    // Resets the label and counter and clears the typed code, then stops the timer
                    // so no further ticks arrive.
                    timeInit = 60;
                    butSend.setText("获取验证码");
                    verify.setText("");
                    if (timer != null)
                        timer.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_register_three_step);
        settingActionBar();
        gson = new Gson();
        Intent intent = getIntent();
        // The cell is only parsed when the extra exists.
        if (intent.getStringExtra("cell") != null) {
            String cellintent = intent.getStringExtra("cell");
            cell = gson.fromJson(cellintent, Cellphone.class);
        }

        // Starts the countdown at once, because the previous screen has just requested a code.
        setTime();

        butSend.setOnClickListener(this);
        nextStep.setOnClickListener(this);
    }

    /**
     * Creates a new Timer on every call, posts BEGIN immediately and then ticks once per second.
     */
    private void setTime() {
        timer = new Timer();
        Message msg = handler.obtainMessage();
        msg.what = RegisterThreeStepActivity.BEGIN_TYPE;
        msg.sendToTarget();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // timeInit is read on the timer thread. Starting at 60, the ticks at 1 to 60
                // seconds send UPDATE and bring it to 0; the next tick sends END.
                if (timeInit > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = RegisterThreeStepActivity.UPDATE_TYPE;
                    msg.sendToTarget();
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = RegisterThreeStepActivity.END_TYPE;
                    msg.sendToTarget();
                }
            }

        };
        // First tick after 1000 ms, then one every 1000 ms.
        timer.schedule(task, 1000, 1000);
    }

    private void settingActionBar() {
        ActionBar actionbar = getSupportActionBar();
        // Shows the up arrow and hides the title.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
    }

    public void sendVerify() {
        // sms_type 2 marks the forgot-password flow, set by the previous screen; any other value
        // continues registration.
        if (cell.getSms_type() == 2) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cellphone", cell.getCellphonenum());
            jsonObject.addProperty("pswd", edtiPass.getText().toString());
            RequestParams params = HttpUtil.buildParams("UserBaseHandler.modifyPswd", jsonObject, null);
            HttpUtil.post("http://backend.example:12300", params, this,
                    new AsyncHttpResponseHandlerNoDialogWrapper(this) {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        @Override
                        public void onSuccessHandledException(String response) {
                            JsonParser parser = new JsonParser();
                            int code = JsonUtil.jsonElementToInteger(parser.parse((response)).getAsJsonObject().get("code"));
                            // On success it opens login and finishes, so Back does not return
                            // here.
                            if (code == HttpUrls.CODE_SUCCESS) {
                                ActivityUtility.switchTo(RegisterThreeStepActivity.this, LoginNewActivity.class);
                                ToastUtil.show(RegisterThreeStepActivity.this, "修改密码成功！！");
                                RegisterThreeStepActivity.this.finish();
                            }
                            // Only these two codes give feedback; any other code is silent.
                            if (code == HttpUrls.CELL_UNEXISTENCE) {
                                ToastUtil.show(RegisterThreeStepActivity.this, "手机号码不存在");
                            }
                        }
                    });
        } else {
            // The password and login_type "3" are stored on the cell, which is passed as JSON
            // under "cellregister"; this activity is not finished on this path.
            cell.setCellpass(edtiPass.getText().toString());
            cell.setLogin_type("3");
            String json = gson.toJson(cell);
            Params params = Params.build().put("cellregister", json);
            ActivityUtility.switchTo(this, MeanActivity.class, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resent_button:
                // Restarts the countdown before requesting a new code.
                setTime();
                reSend();
                break;
            case R.id.next_treestep_button:
                // Compares the stored code with DigestUtils.md5 of the typed text, so the stored
                // value must be in the form md5 returns.
                if (cell.getVerifycode().equals(DigestUtils.md5(verify.getText().toString()))) {
                    // Empty input is checked first, then length: a 5-character password is
                    // rejected and a 6-character one passes.
                    if (("").equals(edtiPass.getText().toString())) {
                        ToastUtil.show(this, "密码不能为空");
                    } else if (edtiPass.getText().toString().length() < 6) {
                        ToastUtil.show(this, "密码不能小于6位!");
                    } else {
                        sendVerify();
                    }
                } else {
                    ToastUtil.show(this, "验证码不正确");
                }
                break;
        }
    }

    /**
     * 重新发送验证码
     */
    private void reSend() {
        // Requests a new code for the same phone number and sms_type as the original request.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cellphone", cell.getCellphonenum());
        jsonObject.addProperty("sms_type", cell.getSms_type());
        RequestParams params = HttpUtil.buildParams("ClientHandler.verifyCode", jsonObject, null);
        HttpUtil.post("http://backend.example:12300", params, this, new AsyncHttpResponseHandlerNoDialogWrapper(this) {
            @Override
            public void onSuccessHandledException(String response) {
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                String verifycode = JsonUtil.jsonElementToString(jsonObject.get("verifycode"));
                if (code == HttpUrls.CODE_SUCCESS) {
                    // Only a success replaces the stored code, so the next check uses the new one;
                    // on failure the old code stays.
                    cell.setVerifycode(verifycode);
                }
            }
        });
    }
}
