/*
 * Screen for reporting a picture. The picture id and its owner's id arrive as intent extras, the
 * user picks a reason from a radio group, and the submit button posts the report along with the
 * current user's id. A success code from the server closes the screen; any other code, or a
 * network failure, only shows a toast and leaves the screen open for another try.
 */
package cn.briveto.fun.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 举报图片
 */
public class ReportActivity extends BaseActivity {

    @InjectView(R.id.report_reason_radiogroup)
    RadioGroup reportReasonRadioGroup;
    @InjectView(R.id.report_submit_button)
    Button reportSubmitButton;

    private String userId; // 图片主人
    private String picId;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        settingActionbar();
        // The injected views are only filled in once the content view is set, so the listener
        // below can be attached only after this line.
        setContentView(R.layout.activity_report);
        // Missing extras fall back to empty strings, which are sent as they are.
        userId = getStringExtra("userId", "");
        picId = getStringExtra("picId", "");
        reportSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing checked, the group returns -1, findViewById finds no view, and the
                // prompt to pick a reason is shown.
                RadioButton checked = (RadioButton) findViewById(reportReasonRadioGroup
                    .getCheckedRadioButtonId());
                if (checked == null) {
                    ToastUtil.show(ReportActivity.this, "请选择举报原因");
                } else {
                    // The checked button's label text is itself the reason sent to the server.
                    report(checked.getText().toString());
                }
            }
        });
    }

    private void settingActionbar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("举报");
    }

    private void report(String reason) {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("user_uuid", SharedPrefsUtils.getStringPreference(this, "userid"));
        jsonobject.addProperty("target_user_uuid", userId);
        jsonobject.addProperty("pic_uuid", picId);
        jsonobject.addProperty("reason", reason);
        RequestParams params = HttpUtil.buildParams("ClientHandler.report", jsonobject);
        HttpUtil.post("http://api.example:12300", params, this,
            new AsyncHttpResponseHandlerNoDialogWrapper(this) {

                @Override
                public void onSuccessHandledException(String content) {
                    JsonObject jsonObject = new JsonParser().parse(content).getAsJsonObject();
                    // Only the code field is read; any value other than CODE_SUCCESS counts as a
                    // failed report.
                    if (JsonUtil.jsonElementToInteger(jsonObject.get("code")) == HttpUrls.CODE_SUCCESS) {
                        ToastUtil.show(ReportActivity.this, "举报成功，我们会尽快处理");
                        finish();
                    } else {
                        ToastUtil.show(ReportActivity.this, "举报失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                    // The wrapper's own failure handling runs before the toast.
                    super.onFailure(statusCode, headers, responseBody, error);
                    ToastUtil.show(ReportActivity.this, "网络不好，举报失败");
                }
            });
    }
}
