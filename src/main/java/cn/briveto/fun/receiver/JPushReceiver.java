/*
 * Handles JPush broadcasts. onReceive copies the alert and extras into instance fields, pulls
 * routing values out of a JSON payload nested under the data key of the custom extras, and logs
 * every extra. For a notification-opened broadcast it then starts the screen that matches
 * action_type, passing the id that screen needs. A registration broadcast only logs the
 * registration id, and the alias callback logs JPush tag and alias results, re-sending the alias
 * on code 6002.
 */
package cn.briveto.fun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.HomeActivity;
import cn.briveto.fun.ui.NewFansActivity;
import cn.briveto.fun.ui.TrendsLetterlistActiviet;
import cn.briveto.fun.ui.account.DetailedActivity;
import cn.briveto.fun.ui.action.ActionDetailActivity;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * mess and data hold the alert text and the raw custom-extras JSON of the latest broadcast.
     * mContext keeps the context so the alias callback can reach preferences and JPushInterface.
     */
    private String mess;
    private String data;
    private Context mContext;

    /**
     * Replaced only when the extras carry a payload. With no extras JSON it keeps its previous
     * value (0 on a new instance), which the opened-notification switch sends to its default
     * HomeActivity.
     */
    private int action_type = 0;
    private String user_uuid;
    private int nun;
    private String actionId;
    private String picUuid;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();
        mess = bundle.getString(JPushInterface.EXTRA_ALERT);
        data = bundle.getString(JPushInterface.EXTRA_EXTRA);

        if (data != null && !"{}".equals(data)) {
            // The value under data is turned into a string and parsed again, so that string must
            // parse as a JSON object; otherwise getAsJsonObject throws IllegalStateException.
            String jsondata = JsonUtil.jsonElementToString(
                    new JsonParser().parse(data).getAsJsonObject().get("data")
            );
            JsonObject json = new JsonParser().parse(jsondata).getAsJsonObject();
            action_type = JsonUtil.jsonElementToInteger(json.get("action_type"));
            user_uuid = JsonUtil.jsonElementToString(json.get("user_uuid"));
            nun = JsonUtil.jsonElementToInteger(json.get("n"));
            actionId = JsonUtil.jsonElementToString(json.get("actid"));
            picUuid = JsonUtil.jsonElementToString(json.get("pic_uuid"));

        } else if ("{}".equals(data)) {
            // An empty extras object sets -1, which matches no case, so the default branch opens
            // HomeActivity.
            action_type = -1;
        }

        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", " +
                "extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

            Log.d(TAG, "接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            Intent i = new Intent();
            // Example: a payload with action_type 4 and user_uuid u1 opens NewFansActivity with
            // extra fansuserid set to u1. Types 1, 2 and 5 all open DetailedActivity with the
            // pic_uuid as picId.
            switch (action_type) {
                case 1:
                case 2:
                case 5:
                    i.putExtra("fromPush", true);
                    i.putExtra("picId", picUuid);
                    i.setClass(context, DetailedActivity.class);
                    break;
                case 3:
                    i.putExtra("taguserid", user_uuid);
                    i.setClass(context, TrendsLetterlistActiviet.class);
                    break;
                case 4:
                    i.putExtra("fansuserid", user_uuid);
                    i.setClass(context, NewFansActivity.class);
                    break;
                case 6:
                    i.putExtra("actionId", actionId);
                    i.setClass(context, ActionDetailActivity.class);
                    break;
                default:

                    i.setClass(context, HomeActivity.class);

                    break;
            }
            // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP
            // removes activities above an existing instance of the target in its task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }



    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                // On this code the callback re-sends the user id stored under userid as the alias,
                // with this same callback, so it tries again each time the code comes back.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    String userUuid = SharedPrefsUtils.getStringPreference(mContext, "userid");
                    JPushInterface.setAliasAndTags(mContext, userUuid, null, mAliasCallback);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };



    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Reads the notification id as an int and the connection-change flag as a boolean, since
        // those extras are not strings; every other key is read with getString.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }



}
