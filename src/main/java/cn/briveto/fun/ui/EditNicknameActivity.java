/*
 * Lets the user edit their nickname, checks it locally and sends it to the server, returning it to
 * the caller on success. onCreateHandledException builds an action bar with a custom "保存" text
 * button before setting the layout, then fills the field from the "nickname" extra. Tapping that
 * button checks for empty input, length and forbidden characters, then posts the change with the
 * user id from shared preferences. Only a success code from the server sets RESULT_OK with the new
 * nickname and finishes.
 */
package cn.briveto.fun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.briveto.fun.R;
import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.common.ToastUtil;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.http.AsyncHttpResponseHandlerNoDialogWrapper;
import cn.briveto.fun.http.HttpUtil;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class EditNicknameActivity extends BaseActivity {

    @Inject
    private LayoutInflater mInflater;

    @InjectView(R.id.update_nickname_edittext)
    EditText updateNicknameEditText; // 昵称编辑框

    private TextView saveTextView; // 保存

    private String nickname;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        settingActionbar();
        setContentView(R.layout.activity_edit_nickname);
        // Keeps the soft keyboard open so the user can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        init();
    }

    private void init() {
        Bundle mBundle = getIntent().getExtras(); // 接收bundle数据
        if (mBundle != null) {
            nickname = mBundle.getString("nickname");
            updateNicknameEditText.setText(nickname);
            Editable etable = updateNicknameEditText.getText();
            // Puts the cursor after the last character, so typing continues the existing nickname.
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * 设置ActionBar布局
     */
    private void settingActionbar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setTitle(getResources().getString(R.string.update_nickname));
        // Inflated with no parent; the layout params below place it on the right, vertically
        // centred.
        View view = mInflater.inflate(R.layout.jump_step_text_view, null);
        saveTextView = (TextView) view.findViewById(R.id.me_tv_nickname);
        saveTextView.setText("保存");
        saveTextView.setTextColor(getResources().getColor(R.color.add_att));
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL
            | Gravity.RIGHT);
        actionbar.setCustomView(view, params);
        saveTextView.setOnClickListener(getSaveOnClickListener());
    }

    /**
     * 保存功能
     */
    private View.OnClickListener getSaveOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = updateNicknameEditText.getText().toString();
                // Empty input is rejected with a toast before any other check.
                if (name != null && !"".equals(name)) {
                    // The limit counts Java chars, so a nickname of 20 Chinese characters passes.
                    if (name.length() <= 20) {
                        // Any one character from this class anywhere in the name rejects it,
                        // because find() searches the whole string rather than requiring a full
                        // match.
                        String regEx = "[`@／：；（）¥「」＂、\\[\\]{}#%-*+=\\|~＜＞$€^•'@#$%^&*()+'\"【】]";
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(name);
                        if (m.find()) {
                            ToastUtil.show(EditNicknameActivity.this, "昵称之中不能有特殊字符");
                        } else {
                            JsonObject jsonobject = new JsonObject();
                            // The user id is read from the "userid" shared preference; nick_name
                            // is the text exactly as typed.
                            jsonobject.addProperty("user_uuid", SharedPrefsUtils
                                .getStringPreference(EditNicknameActivity.this, "userid"));
                            jsonobject.addProperty("nick_name", name);
                            // "UserBaseHandler.modifyNick" is passed to HttpUtil.buildParams
                            // together with the JSON body.
                            RequestParams params = HttpUtil.buildParams(
                                "UserBaseHandler.modifyNick", jsonobject);
                            HttpUtil.post("http://api.example:12300", params,
                                EditNicknameActivity.this,
                                new AsyncHttpResponseHandlerNoDialogWrapper(
                                    EditNicknameActivity.this) {

                                    @Override
                                    public void onSuccessHandledException(String content) {
                                        JsonParser parser = new JsonParser();
                                        JsonObject jsonObject = parser.parse(content)
                                            .getAsJsonObject();
                                        int code = JsonUtil.jsonElementToInteger(jsonObject
                                            .get("code"));
                                        // A non-success code is ignored: the screen stays open and
                                        // no message is shown.
                                        if (HttpUrls.CODE_SUCCESS == code) {
                                            Intent intent = new Intent(
                                                EditNicknameActivity.this,
                                                SettingActivity.class);
                                            // Returns the name that was submitted, not a value
                                            // read from the response.
                                            intent.putExtra("nickname", name);
                                            EditNicknameActivity.this.setResult(RESULT_OK,
                                                intent);
                                            EditNicknameActivity.this.finish();
                                        }

                                    }
                                });
                        }
                    } else {
                        ToastUtil.show(EditNicknameActivity.this, "昵称不能超过20字符");
                    }

                } else {
                    ToastUtil.show(EditNicknameActivity.this, "请输入昵称！！！");
                }
            }
        };
    }
}
