/*
 * Runs the sign-in screen, either by phone and password or through QQ or Sina Weibo via ShareSDK.
 * A password login goes from a click through isValidated and calllogin, and a success reply leads
 * to HttpGetData.getPersonalInfor and goToNextPage. A third-party login starts in thirdPartLogin,
 * which asks the platform for the user's profile. The PlatformActionListener callbacks store the
 * result in the platform and map fields and post a message through UIHandler, and handleMessage
 * then runs login and checkUserLogin. A known account goes to the home screen; an unknown one has
 * its profile copied into BaseActivity.tripartitemap by fomatJson and opens
 * RegisterTwoStepActivity. The keyname field must be set before the check replies, because it
 * picks that registration route.
 */
package cn.briveto.fun.ui.account;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.base.common.Params;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.StringUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.common.resource.ResourceReader;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpGetData;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.util.ActivityUtility;
import cn.briveto.fun.util.JsonUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import roboguice.inject.InjectView;

/**
 * Handler.Callback receives the messages that the ShareSDK callbacks post through UIHandler, so
 * login work runs in handleMessage rather than inside the SDK callbacks themselves.
 */
public class LoginNewActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
    /**
     * Holds the profile map from the latest onComplete. It is static, so every instance shares it,
     * and handleMessage passes it to login when MSG_AUTH_COMPLETE arrives.
     */
    private static HashMap<String, Object> map;
    /**
     * Set together with map in onComplete and passed with it to login.
     */
    private Platform platform;
    protected static final int MSG_QINIU_UPTOKEN = 0;
    /**
     * Message codes posted by onCancel, onError and onComplete and told apart in handleMessage, so
     * they must stay distinct.
     */
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    private Bundle extras;
    /**
     * Holds "qq_register" or "sina_register", set from the launch extras or from a button click.
     * checkUserLogin compares it to choose which registration screen a new third-party user is
     * sent to.
     */
    private String keyname;
    private boolean isQQAndSinaorOther;
    /**
     * RoboGuice injects these views once the layout is set in onCreateHandledException.
     */
    @InjectView(R.id.phone_edittext)
    EditText phoneEditText;
    @InjectView(R.id.password_edittext)
    EditText passwordEditText;
    @InjectView(R.id.login_button)
    Button loginButton;
    @InjectView(R.id.login_sina_button)
    Button loginSinaButton;
    @InjectView(R.id.login_qq_button)
    Button loginQqButton;
    @InjectView(R.id.forget_password_textview)
    TextView forgetPasswordTextView;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        // The layout is set before anything else so the injected views exist before listeners are
        // attached to them.
        setContentView(R.layout.activity_new_login);
        settingActionBar();
        Intent intent = getIntent();
        if(intent!=null) {
            extras = intent.getExtras();
        }

        // The "keyname" extra names a second extra that holds a Boolean. The values "qq_register"
        // and "sina_register" start that platform's login as soon as the screen opens.
        if (extras != null && extras.get("keyname")!=null) {
            keyname = (String) extras.get("keyname");
            isQQAndSinaorOther = (Boolean) extras.get(keyname);
            if (keyname.equals("qq_register")) {
                thirdPartLogin(new QQ(this));
            }
            if (keyname.equals("sina_register")) {
                thirdPartLogin(new SinaWeibo(this));
            }
            if (keyname.equals("ForgetPwd")) {
            }
        }else {
            SharedPrefsUtils.getStringPreference(this, "userid");
        }
        // One listener serves all four clickable views and dispatches on the view id.
        View.OnClickListener onClickListener = getOnClickListener();
        loginButton.setOnClickListener(onClickListener);
        loginSinaButton.setOnClickListener(onClickListener);
        loginQqButton.setOnClickListener(onClickListener);
        forgetPasswordTextView.setOnClickListener(onClickListener);
    }

    private void settingActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
    }

    private View.OnClickListener getOnClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // A password login is posted only when both fields pass isValidated.
                    case R.id.login_button:
                        if (isValidated()) {
                            calllogin();
                        }
                        break;
                    case R.id.login_sina_button:
                        // keyname is set before the login starts so that checkUserLogin can open
                        // the matching registration flow if the account turns out to be new.
                        keyname="sina_register";
                        thirdPartLogin(new SinaWeibo(LoginNewActivity.this));
                        break;
                    case R.id.login_qq_button:
                        keyname="qq_register";
                        thirdPartLogin(new QQ(LoginNewActivity.this));
                        break;
                    case R.id.forget_password_textview:
                        // Forgotten passwords reuse RegisterTwoStepActivity, which is told the
                        // mode through the registerCz parameter.
                        ActivityUtility.switchTo(LoginNewActivity.this, RegisterTwoStepActivity.class, Params.build().put("registerCz", "ForgetPwd"));
                        break;
                }
            }
        };
        return onClickListener;
    }

    private void calllogin() {
        // The request carries the typed credentials plus device id, handset info and app version.
        // HttpUtil.buildParams wraps them under the handler name UserBaseHandler.doLoginNew.
        final JsonObject jsonObject =new JsonObject();
        jsonObject.addProperty("cellphone", phoneEditText.getText().toString());
        jsonObject.addProperty("pswd", passwordEditText.getText().toString());
        jsonObject.addProperty("device_info",ActivityUtility.getHandSetInfo());
        jsonObject.addProperty("device_id",ActivityUtility.getDerviceIds(this));
        jsonObject.addProperty("version", ActivityUtility.getVersionName(this));
        RequestParams params = HttpUtil.buildParams("UserBaseHandler.doLoginNew", jsonObject, null);
        HttpUtil.post("http://api.loginhost.example:12300", params, LoginNewActivity.this, new AsyncHttpResponseHandlerNoDialogWrapper(
                LoginNewActivity.this) {

            @Override
            public void onSuccessHandledException(String response) {
                if (dialog != null)
                    dialog.dismiss();
                try {
                    JsonParser parser = new JsonParser();
                    final JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                    // The code picks the outcome: CODE_PSW_USERNAME shows a wrong-credentials
                    // toast, CODE_TITLE a blocked-user toast, and CODE_SUCCESS stores the profile
                    // and opens home. Any other code changes nothing on screen.
                    int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                    if(HttpUrls.CODE_PSW_USERNAME == code){
                        ToastUtil.show(getApplicationContext(), "用户名和密码不正确");
                    }else if (HttpUrls.CODE_TITLE == code) {
                        ToastUtil.show(getApplicationContext(), "该用户已经被屏蔽");
                    } else if (HttpUrls.CODE_SUCCESS == code) {
                        HttpGetData.getPersonalInfor(LoginNewActivity.this,jsonObject);
                        goToNextPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isValidated() {
        // The phone field is checked first and only one toast is shown. For example, with both
        // fields empty only the empty-phone message appears and the result is false.
        boolean isValid = true;
        String phone = phoneEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.show(this, "手机不能为空");
            isValid = false;
        }else if (StringUtils.isEmpty(password)) {
            ToastUtil.show(this, "密码不能为空");
            isValid = false;
        }
        return isValid;
    }

    // 第三方登录代码开始
    private ProgressDialog dialog;
    private void thirdPartLogin(Platform platf) {
        String message = ResourceReader.readString(this, R.string.login_userinfo_loading);
        dialog = ProgressDialog.show(this, "", message, true);
        // If the platform already holds an authorized user id, the stored account is removed and
        // the method returns after closing the dialog. This tap then sends no profile request.
        if (platf.isValid()) {
            String userId = platf.getDb().getUserId();
            if (userId != null) {
                platf.removeAccount();
                dialog.dismiss();
                return;
            }
        }
        // The listener is registered before showUser(null) requests the current user's profile.
        // The result arrives in onComplete, onError or onCancel.
        platf.setPlatformActionListener(this);
        platf.showUser(null);
    }

    /**
     * Builds the registration payload for a new user. Device id, handset info, version and
     * login_type are always set, then type 1 adds the Weibo profile, type 2 the QQ profile, and
     * type 3 the typed phone and password. It also writes type, an empty cellphone and an empty
     * pswd straight into BaseActivity.tripartitemap.
     */
    private HashMap<String,Object> fomatJson( Platform plat,HashMap<String,Object> hm,int type){
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("device_id", ActivityUtility.getDerviceIds(this));
        map.put("device_info", ActivityUtility.getHandSetInfo());
        map.put("version", ActivityUtility.getVersionName(this));
        BaseActivity.tripartitemap.put("type", type);
        BaseActivity.tripartitemap.put("cellphone", "");
        BaseActivity.tripartitemap.put("pswd", "");
        map.put("login_type", type);
        if(1==type){

            map.put("nick_name", hm.get("name"));
            map.put("weibo_uid", hm.get("idstr"));
            map.put("weibo_access_token", plat.getDb().getToken());
            map.put("weibo_expires_in", plat.getDb().getExpiresIn() + "");

            map.put("weibo_screen_name", hm.get("screen_name"));

            // Province and city are turned into text and parsed as integers, so a value that is
            // not numeric throws NumberFormatException here.
            map.put("weibo_province", Integer.parseInt(hm.get("province")+""));
            map.put("weibo_city", Integer.parseInt(hm.get("city")+""));
            map.put("weibo_location", hm.get("location"));
            map.put("weibo_description", hm.get("description"));
            map.put("weibo_profile_image_url", hm.get("avatar_hd"));
            // Weibo gender "m" becomes "0", "f" becomes "1", and anything else becomes "2", all
            // stored as strings.
            if (hm.get("gender").equals("m"))
                map.put("weibo_gender", 0 + "");
            else if (hm.get("gender").equals("f")) {
                map.put("weibo_gender", 1 + "");
            } else {
                map.put("weibo_gender", 2 + "");//未知
            }
        }else if(2==type) {
            map.put("nick_name", hm.get("nickname"));
            map.put("qqkj_access_token", plat.getDb().getToken());
            map.put("qqkj_expires_in", plat.getDb().getExpiresIn() + "");
            map.put("qqkj_refresh_token", plat.getDb().getTokenSecret());
            map.put("qqkj_openid", plat.getDb().getUserId());

            map.put("qqkj_nickname", hm.get("nickname"));
            map.put("qqkj_figureurl", hm.get("figureurl_qq_2"));
            // QQ reports gender as Chinese labels. Calling equals on the literal means a missing
            // gender falls through to "2" without a null check.
            if ("男".equals(hm.get("gender")))
                map.put("qqkj_gender", 0 + "");
            else if ("女".equals(hm.get("gender"))) {
                map.put("qqkj_gender", 1 + "");
            } else {
                map.put("qqkj_gender", 2 + "");//未知
            }
            map.put("qqkj_province", hm.get("province"));
            map.put("qqkj_city", hm.get("city"));
            // Joins province and city with a space. A missing part appears as the text "null"
            // because of string concatenation.
            map.put("qqkj_location", hm.get("province") + " " + hm.get("city"));
        }else if (3==type){
                map.put("cellphone", phoneEditText.getText().toString());
                map.put("pswd", passwordEditText.getText().toString());
        }
        return map;
    }

    /**
     * Asks the server whether this identity is already registered. The login_id is the Weibo idstr
     * for type 1, the platform's stored user id for type 2, and the saved "userid" preference for
     * type 3.
     */
    private void checkUserLogin(final Platform plat, final int type, final HashMap<String, Object> hm) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("login_type",type);
        if(1==type) {
            jsonobject.addProperty("login_id",hm.get("idstr")+ "");
        }else if(2==type){
            jsonobject.addProperty("login_id", plat.getDb().getUserId());
        }else if(3==type){
            jsonobject.addProperty("login_id", SharedPrefsUtils.getStringPreference(this, "userid"));
        }
        Log.i("LoginActivity", "jsonobject:" + jsonobject.toString());
        try {
            // Uses the two-argument buildParams with the handler name UserBaseHandler.checkUser.
            RequestParams params = HttpUtil.buildParams("UserBaseHandler.checkUser", jsonobject);
            HttpUtil.post("http://api.loginhost.example:12300", params, LoginNewActivity.this, new AsyncHttpResponseHandlerNoDialogWrapper(
                    LoginNewActivity.this) {
                @Override
                public void onSuccessHandledException(String response) {
                    Log.i("LoginActivity", "response" + response);
                    JsonParser parser = new JsonParser();
                    final JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                    int code = JsonUtil.jsonElementToInteger(jsonObject.get("code"));
                    // An exist value of 1 means a known account: the profile is stored, and home
                    // opens only if the "userid" preference is non-null afterwards. Any other
                    // value takes the new-user path chosen by keyname.
                    int exist = JsonUtil.jsonElementToInteger(jsonObject.get("exist"));
                    if (HttpUrls.CODE_TITLE == code) {
                        ToastUtil.show(getApplicationContext(), "该用户已经被屏蔽");
                    }else if(HttpUrls.CODE_SUCCESS==code){
                        if(1==exist){
                            HttpGetData.getPersonalInfor(LoginNewActivity.this,jsonObject);
                            if(SharedPrefsUtils.getStringPreference(LoginNewActivity.this, "userid")!=null){
                                goToNextPage();
                            }
                        }else {
                            if(keyname.equals("qq_register")) {
                                // clear runs before the fomatJson argument is evaluated. The type,
                                // cellphone and pswd entries that fomatJson writes therefore
                                // survive, and putAll then adds the returned map on top.
                                BaseActivity.tripartitemap.clear();
                                BaseActivity.tripartitemap.putAll(fomatJson(plat, hm, type));
                                Params params = Params.build().put("registerCz", "qq_register");
                                ActivityUtility.switchTo(LoginNewActivity.this, RegisterTwoStepActivity.class, params);
                                // Finishing means the back button on the registration screen does
                                // not return here.
                                finish();
                            }
                            if(keyname.equals("sina_register")) {
                                BaseActivity.tripartitemap.clear();
                                BaseActivity.tripartitemap.putAll(fomatJson(plat, hm, type));
                                Params params = Params.build().put("registerCz", "sina_register");
                                ActivityUtility.switchTo(LoginNewActivity.this, RegisterTwoStepActivity.class, params);
                                finish();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void goToNextPage(){
        // Home becomes the root of a fresh task. Before Honeycomb, FLAG_ACTIVITY_CLEAR_TASK does
        // not exist, so only CLEAR_TOP is used.
        Intent intent = new Intent(LoginNewActivity.this, HomeActivity.class);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The alias is set from the stored userid before leaving; setAlias comes from
        // BaseActivity.
        setAlias(SharedPrefsUtils.getStringPreference(LoginNewActivity.this, "userid"));
        ActivityUtility.switchTo(LoginNewActivity.this, intent);
        finish();
    }

    private void login(Platform plat,final HashMap<String, Object> hm) {
        Log.i("LoginActivity", new Gson().toJson(hm));
        // The platform name "SinaWeibo" maps to login type 1, and every other platform, here QQ,
        // maps to type 2.
        if (plat.getName().equals("SinaWeibo")) {
            checkUserLogin(plat,1, hm);
        }else{
            checkUserLogin(plat,2, hm);
        }
    }

    // 第三方登录相关回调。
    @Override
    public void onCancel(Platform plat, int action) {
        Log.i("LoginActivity", plat.toString());
        // Only a cancelled profile request is reported; cancels of other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Log.i("LoginActivity", new Gson().toJson(res));
        // Action 2 and ACTION_USER_INFOR both store the result, but MSG_AUTH_COMPLETE is posted
        // for every action. handleMessage then calls login with whatever map and platform the
        // fields hold at that moment.
        switch (action) {
            case 2:
                map = res;
                platform = plat;
                break;
            case Platform.ACTION_USER_INFOR: {
                map = res;
                Log.i("LoginActivity", new Gson().toJson(res));
                platform = plat;
            }
            break;
            default:
                break;
        }
        UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        Log.i("LoginActivity", plat.toString() + "  " + t.getMessage() + "   " + t.toString());
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loading dialog is closed for every message type before the result is handled.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        switch (msg.what) {
            case MSG_AUTH_COMPLETE: {
                login(platform, map);
                break;
            }
            case MSG_AUTH_ERROR: {
                ToastUtil.show(this, R.string.login_fail);
                break;
            }
            case MSG_AUTH_CANCEL: {
                ToastUtil.show(this, R.string.login_cancle);
                break;
            }
        }
        // Returning true marks the message as consumed.
        return true;
    }


}
