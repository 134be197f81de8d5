/*
 * Fetches the signed-in user's activity feeds (current events, comments, new fans) from the server
 * and mirrors them into the LitePal database. Each fetch posts the "userid" preference as
 * user_uuid, parses the JSON "data" array into table rows and stores them, then reads back the
 * newest cached rows for that account. It sends them to the caller's Handler as msg.obj. Network
 * failures also trigger the cache read, so the screen still gets the last stored list.
 * getPersonalInfor writes the "userid" preference, and every fetch and cache query here depends on
 * it.
 */
package cn.briveto.fun.http;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.briveto.fun.common.HttpUrls;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.core.BaseActivity;
import cn.briveto.fun.sqlite.table.DynamicData;
import cn.briveto.fun.sqlite.table.DynamicDataComment;
import cn.briveto.fun.sqlite.table.DynamiocMessageNewFans;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.litepal.util.BaseUtility;

public class HttpGetData {
    /**
     * Shared by getcurrentevents and setdata: it holds the rows parsed from the latest
     * current-events response until they are stored. Any call of getcurrentevents or
     * getCurrentNewFasEvents empties it.
     */
    public static List<DynamicData> listdynamicData = new ArrayList<>();

    /**
     * 获得用户的现在数据
     */
    public static void getcurrentevents(String sid, final Activity activity, final Handler handler, final String style) {
        JsonObject data = new JsonObject();
        // The request body is only the local user's id, which HttpUtil.buildParams DES-encrypts
        // together with sid.
        data.addProperty ("user_uuid",  SharedPrefsUtils.getStringPreference(activity,"userid"));
        RequestParams params = HttpUtil.buildParams(sid, data);
        // The wrapper's callbacks run when the response arrives, so the caller learns of the
        // result only through the Handler message, not through a return value.
        HttpUtil.post("http://api2.app.example:12300", params,activity, new AsyncHttpResponseHandlerNoDialogWrapper(activity ) {
            @Override
            public void onSuccessHandledException(String response) {
                JsonParser jsonParser = new JsonParser();
                final JsonObject datajson = jsonParser.parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(datajson.get("code"));
                // On any other code nothing is stored and no message reaches the handler, unlike
                // getCurrentNewFasEvents, which still sends the cached list.
                if(HttpUrls.CODE_SUCCESS== code){
                    ((BaseActivity)activity).hideProgressView();

                    // The "data" array must be present; a missing key makes get return null and
                    // the chained call throws.
                    JsonArray data = datajson.get("data").getAsJsonArray();
                    Iterator<JsonElement> iterator = data.iterator();
                    // Cleared before filling so that setdata and saveAll only see rows from this
                    // response.
                    listdynamicData.clear();
                    while (iterator.hasNext()) {
                        JsonObject jsonobject = iterator.next().getAsJsonObject();
                        DynamicData dynamicData = new DynamicData();

                        // Tagging each row with the local user id keeps cached rows of different
                        // accounts apart; the read-back queries filter on this column.
                        dynamicData.setUserinfor_id(SharedPrefsUtils.getStringPreference(activity,"userid"));
                        String user_uuid = JsonUtil.jsonElementToString(jsonobject.get("user_uuid"));
                        dynamicData.setUser_uuid(user_uuid);
                        dynamicData.setNickname(JsonUtil.jsonElementToString(jsonobject.get("nickname")));
                        dynamicData.setHeadimg(JsonUtil.jsonElementToString(jsonobject.get("headimg")));
                        dynamicData.setAction_type(JsonUtil.jsonElementToString(jsonobject.get("action_type")));
                        dynamicData.setAction_time(JsonUtil.jsonElementToString(jsonobject.get("action_time")));
                        dynamicData.setIsAttend(JsonUtil.jsonElementToString(jsonobject.get("isAttend")));
                        // The server's last_message field is stored in the message column.
                        dynamicData.setMessage(JsonUtil.jsonElementToString(jsonobject.get("last_message")));
                        dynamicData.setPic_uuid(JsonUtil.jsonElementToString(jsonobject.get("pic_uuid")));
                        dynamicData.setPic_key(JsonUtil.jsonElementToString(jsonobject.get("pic_key")));
                        listdynamicData.add(dynamicData);

                    }

                    ((BaseActivity)activity).hideProgressView();
                    if(listdynamicData.size()>0){
                        // The style string picks the storage route: TrendsLetterlistActivity
                        // upserts through setdata, while LikeActivty inserts every row with
                        // saveAll. Any other style stores nothing and sends nothing.
                        if( ("TrendsLetterlistActivity").equals(style)){
                            setdata();
                            readSaveHistoryNew();
                        }else if(("LikeActivty").equals(style)){
                            // The cache read sits in finally, so the handler still gets the stored
                            // list even if saveAll throws.
                            try {
                                DataSupport.saveAll(listdynamicData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                readSaveHistorylikeNew();
                            }
                        }

                    }else{
                        // An empty response skips storing but still delivers whatever is already
                        // cached for the matching style.
                        if(("TrendsLetterlistActivity").equals(style)){
                            readSaveHistoryNew();
                        }else if(("LikeActivty").equals(style)){
                            readSaveHistorylikeNew();
                        }

                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Shows a short toast reporting the failed load, then falls back to the cache.
                Toast.makeText(activity, "网路不好，数据加载失败", Toast.LENGTH_SHORT).show();
                // Any style other than TrendsLetterlistActivity takes the like branch here,
                // including styles the success path ignores.
                if (("TrendsLetterlistActivity").equals(style)) {
                    readSaveHistoryNew();
                } else {
                    readSaveHistorylikeNew();
                }
            }
            // Reads up to 20 newest cached rows with action_type "2" for the current user and
            // posts them to the handler.
            private void readSaveHistorylikeNew() {
                List<DynamicData> list = new ArrayList<>();
                // The count covers the whole table across all users and types, not just the rows
                // the query matches. For example, a count of 35 adds limit(20), and a count of 12
                // leaves the query unlimited. Both cases yield at most 20 matching rows. A count
                // of 0 sends an empty list.
                int count = DataSupport.count(DynamicData.class);
                if (count > 0) {
                    if (count <= 20) {
                        list = DataSupport.where("action_type=?and userinfor_id =?","2",SharedPrefsUtils.getStringPreference(activity,"userid")).order("action_time desc").find(DynamicData.class);
                    } else {
                        list = DataSupport.where("action_type=?and userinfor_id =?","2",SharedPrefsUtils.getStringPreference(activity,"userid")).order("action_time desc").limit(20).find(DynamicData.class);
                    }
                }
                if (list != null) {
                    // The message carries only obj (what stays 0), so the receiving Handler tells
                    // results apart by the list's element type or by which Handler it is.
                    Message msg = new Message();
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
            }

            // Same read-back as readSaveHistorylikeNew but for action_type "3", which is the type
            // setdata upserts for the letter list screen.
            private void readSaveHistoryNew() {
                List<DynamicData> list = new ArrayList<>();
                int count = DataSupport.count(DynamicData.class);
                if (count > 0) {
                    if (count <= 20) {
                        list = DataSupport.where("action_type = ?and userinfor_id =?","3",SharedPrefsUtils.getStringPreference(activity,"userid")).order("action_time desc").find(DynamicData.class);
                    } else {
                        list = DataSupport.where("action_type = ?and userinfor_id =?","3",SharedPrefsUtils.getStringPreference(activity,"userid")).order("action_time desc").limit(20).find(DynamicData.class);
                    }
                }
                if (list != null) {
                    Message msg = new Message();
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     *获取当前用户的数据
     * @param sid
     * @param activity
     * @param handler
     */
    public static void getCurrentCommentEvents(String sid, final Activity activity, final Handler handler) {
        // Local to this call, unlike listdynamicData, so concurrent comment fetches don't share
        // rows.
        final List<DynamicDataComment> dynamicDataCommentlist = new ArrayList<>();
        JsonObject data = new JsonObject();
        data.addProperty("user_uuid",  SharedPrefsUtils.getStringPreference(activity,"userid"));
        RequestParams params = HttpUtil.buildParams(sid, data);
        HttpUtil.post("http://api2.app.example:12300", params, activity, new AsyncHttpResponseHandlerNoDialogWrapper(activity ) {
            @Override
            public void onSuccessHandledException(String response) {
                // Logs the raw response body under the LoginActivity tag.
                Log.i("LoginActivity",response);
                JsonParser jsonParser = new JsonParser();
                final JsonObject datajson = jsonParser.parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(datajson.get("code"));
                if(HttpUrls.CODE_SUCCESS== code){
                    JsonArray data = datajson.get("data").getAsJsonArray();
                    Iterator<JsonElement> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        JsonObject jsonobject = iterator.next().getAsJsonObject();
                        DynamicDataComment dynamicData = new DynamicDataComment();

                        // The comment table's owner column is userinfor, not userinfor_id;
                        // readSaveHistoryNew below filters on that name.
                        dynamicData.setUserinfor(SharedPrefsUtils.getStringPreference(activity, "userid"));
                        String user_uuid = JsonUtil.jsonElementToString(jsonobject.get("user_uuid"));
                        dynamicData.setUser_uuid(user_uuid);
                        dynamicData.setNickname(JsonUtil.jsonElementToString(jsonobject.get("nickname")));
                        dynamicData.setHeadimg(JsonUtil.jsonElementToString(jsonobject.get("headimg")));
                        dynamicData.setAction_type(JsonUtil.jsonElementToString(jsonobject.get("action_type")));
                        dynamicData.setAction_time(JsonUtil.jsonElementToString(jsonobject.get("action_time")));
                        dynamicData.setIsAttend(JsonUtil.jsonElementToString(jsonobject.get("isAttend")));
                        // The comment text goes into message and its comment_uuid into messageid.
                        dynamicData.setMessage(JsonUtil.jsonElementToString(jsonobject.get("comment")));
                        dynamicData.setMessageid(JsonUtil.jsonElementToString(jsonobject.get("comment_uuid")));
                        dynamicData.setPic_uuid(JsonUtil.jsonElementToString(jsonobject.get("pic_uuid")));
                        dynamicData.setPic_key(JsonUtil.jsonElementToString(jsonobject.get("pic_key")));
                        dynamicDataCommentlist.add(dynamicData);

                    }

                    if(dynamicDataCommentlist.size()>0){
                        ((BaseActivity)activity).hideProgressView();
                        // Rows are inserted with saveAll and no existence check, so every
                        // successful response adds its rows again.
                        DataSupport.saveAll(dynamicDataCommentlist);
                        readSaveHistoryNew();
                    }else{
                        readSaveHistoryNew();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Toast.makeText(activity, "网路不好，数据加载失败", Toast.LENGTH_SHORT).show();
                // A failed request still delivers the cached comments after the toast.
                readSaveHistoryNew();
            }

            // Unlike the DynamicData readers, this filters only by owner and not by action_type,
            // returning up to 20 newest comment rows.
            private void readSaveHistoryNew() {
                List<DynamicDataComment> list = new ArrayList<>();
                int count = DataSupport.count(DynamicDataComment.class);
                if (count > 0) {
                    if (count <= 20) {
                        String userid =SharedPrefsUtils.getStringPreference(activity,"userid");
                        list = DataSupport.where("userinfor=?",userid).order("action_time desc").find(DynamicDataComment.class);
                    } else {
                        list = DataSupport.where("userinfor=?",SharedPrefsUtils.getStringPreference(activity,"userid")).order("action_time desc").limit(20).find(DynamicDataComment.class);
                    }
                }
                if (list != null) {
                    Message msg = new Message();
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 有更新保存数据库
     */
    private static void setdata() {
        // Upserts each row in listdynamicData, so repeated fetches of the letter list leave one
        // row per user_uuid, action_type and owner. It needs getcurrentevents to have filled the
        // list first.
        if (listdynamicData != null) {
            for (int i = 0; i < listdynamicData.size(); i++) {
                DynamicData dynamicData = listdynamicData.get(i);
                ContentValues cv = new ContentValues();
                cv.put("userinfor_id", dynamicData.getUserinfor_id());
                cv.put("user_uuid", dynamicData.getUser_uuid());
                cv.put("nickname", dynamicData.getNickname());
                cv.put("action_type", dynamicData.getAction_type());
                cv.put("action_time", dynamicData.getAction_time());
                cv.put("isAttend", dynamicData.getIsAttend());
                cv.put("message", dynamicData.getMessage());
                cv.put("pic_uuid", dynamicData.getPic_uuid());
                cv.put("pic_key", dynamicData.getPic_key());
                cv.put("headimg", dynamicData.getHeadimg());
                // Finds existing rows for the same remote user and owner; the loop below drops
                // those with a different action_type.
                List<DynamicData> list = DataSupport.where("user_uuid = ? and userinfor_id = ?", dynamicData.getUser_uuid(), dynamicData.getUserinfor_id()).find(DynamicData.class);
                for (Iterator<DynamicData> it = list.iterator(); it.hasNext(); ) {
                    // The equals call is made on the incoming row's action_type, so that value
                    // must not be null. For example, stored types "2" and "3" with an incoming "3"
                    // leave one match, which leads to an update.
                    if (!dynamicData.getAction_type().equals(it.next().getAction_type())) {
                        it.remove();
                    }
                }
                if (list.size() > 0) {
                    //数据库中已经存在记录，更新记录信息
                    SQLiteDatabase db = Connector.getDatabase();
                    // The update goes straight through SQLite, bypassing LitePal's model API. The
                    // table name is derived from the class name with LitePal's own case rule, so
                    // it matches the table LitePal created.
                    db.update(
                            BaseUtility.changeCase(DynamicData.class.getSimpleName()),
                            cv, "user_uuid=?and action_type=?and userinfor_id=?", new String[]{dynamicData.getUser_uuid(), dynamicData.getAction_type(), dynamicData.getUserinfor_id()});
                } else {
                    // With no match, the parsed object is inserted as a new row.
                    dynamicData.save();
                }
            }
        }
    }

    /**
     * 获得用户的新粉丝信息
     */
    public static void getCurrentNewFasEvents(String sid, final Activity activity, final Handler handler) {
        // Collects this response's rows for saving; listdynamicData is not used to hold them.
        final List<DynamiocMessageNewFans> dynamicDataNewFans = new ArrayList<>();

        JsonObject data = new JsonObject();
        data.addProperty("user_uuid",  SharedPrefsUtils.getStringPreference(activity,"userid"));
        RequestParams params = HttpUtil.buildParams(sid, data);
        HttpUtil.post("http://api2.app.example:12300", params, activity, new AsyncHttpResponseHandlerNoDialogWrapper(activity ) {
            @Override
            public void onSuccessHandledException(String response) {
                JsonParser jsonParser = new JsonParser();
                final JsonObject datajson = jsonParser.parse(response).getAsJsonObject();
                int code = JsonUtil.jsonElementToInteger(datajson.get("code"));
                if(HttpUrls.CODE_SUCCESS== code){
                    ((BaseActivity)activity).hideProgressView();
                    JsonArray data = datajson.get("data").getAsJsonArray();
                    Iterator<JsonElement> iterator = data.iterator();
                    // Empties the shared listdynamicData, which this method never refills.
                    listdynamicData.clear();
                    while (iterator.hasNext()) {
                        JsonObject jsonobject = iterator.next().getAsJsonObject();
                        DynamiocMessageNewFans dynamicData = new DynamiocMessageNewFans();
                        String curr_user_uuid = SharedPrefsUtils.getStringPreference(activity,"userid");

                        dynamicData.setUserinfor_id(curr_user_uuid);
                        dynamicData.setAction_type(JsonUtil.jsonElementToString(jsonobject.get("action_type")));
                        dynamicData.setAction_time(JsonUtil.jsonElementToString(jsonobject.get("action_time")));
                        // The server's att_type field fills isAttend here, where the other feeds
                        // read isAttend directly.
                        dynamicData.setIsAttend(JsonUtil.jsonElementToString(jsonobject.get("att_type")));
                        // Every entry must carry an "info" object; the remote user's id, nickname
                        // and head image come from its e_-prefixed fields. A missing info makes
                        // get return null and the call throws.
                        JsonObject info = jsonobject.get("info").getAsJsonObject();
                        String user_uuid = JsonUtil.jsonElementToString(info.get("e_user_uuid"));
                        dynamicData.setUser_uuid(user_uuid);
                        dynamicData.setNickname(JsonUtil.jsonElementToString(info.get("e_nickname")));
                        dynamicData.setHeadimg(JsonUtil.jsonElementToString(info.get("e_head_img")));
                        dynamicData.setMessage(JsonUtil.jsonElementToString(jsonobject.get("last_message")));
                        dynamicData.setPic_uuid(JsonUtil.jsonElementToString(jsonobject.get("pic_uuid")));
                        dynamicData.setPic_key(JsonUtil.jsonElementToString(jsonobject.get("pic_key")));
                        dynamicDataNewFans.add(dynamicData);

                    }
                    if(dynamicDataNewFans.size()>0){
                        ((BaseActivity)activity).hideProgressView();
                        // Plain inserts as in the comment feed, so each successful response
                        // appends its rows.
                        DataSupport.saveAll(dynamicDataNewFans);
                        readSaveHistorynewfansNew();
                    }else{
                        readSaveHistorynewfansNew();
                    }

                }else{
                    // A non-success code also falls back to the cache, so this screen always
                    // receives a list.
                    readSaveHistorynewfansNew();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                Toast.makeText(activity, "网路不好，数据加载失败", Toast.LENGTH_SHORT).show();
                readSaveHistorynewfansNew();
            }

            // Reads up to 20 newest cached rows of action_type "4" for the current user. The
            // table-wide count decides whether limit(20) is added, as in the other readers.
            private void readSaveHistorynewfansNew() {
                List<DynamiocMessageNewFans> list = new ArrayList<>();
                int count = DataSupport.count(DynamiocMessageNewFans.class);
                if (count > 0) {
                    if (count <= 20) {
                        list = DataSupport.where("action_type=? and userinfor_id =?","4",SharedPrefsUtils.getStringPreference(activity,"userid")).order("action_time desc").find(DynamiocMessageNewFans.class);
                    } else {

                        list = DataSupport.where("action_type=? and userinfor_id =?","4",SharedPrefsUtils.getStringPreference(activity,"userid")).order("action_time desc").limit(20).find(DynamiocMessageNewFans.class);
                    }
                }
                if (list != null) {
                    Message msg = new Message();
                    msg.obj = list;
                    handler.sendMessage(msg);
                }

            }
        });

    }

    /**
     * 个人信息界面数据缓存
     * @param activity
     * @param data
     */
    public static void getPersonalInfor(Context activity,JsonObject data){
        // Stores three profile fields in shared preferences; the "userid" written here is what
        // every fetch above sends and filters the cache by.
        SharedPrefsUtils.setStringPreference(activity,"head_img",JsonUtil.jsonElementToString(data.get("head_img")));
        SharedPrefsUtils.setStringPreference(activity,"nick_name",JsonUtil.jsonElementToString(data.get("nick_name")));
        SharedPrefsUtils.setStringPreference(activity,"userid",JsonUtil.jsonElementToString(data.get("user_uuid")));
    }
}
