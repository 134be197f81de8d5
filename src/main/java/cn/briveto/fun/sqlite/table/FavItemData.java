/*
 * Caches one favorited post as a LitePal row and converts it to and from Gson JsonObjects.
 * fromJson overwrites every field on this instance from the keys of a parsed object, ToJson writes
 * the same nine keys back, and DataSupport supplies saving and querying. The columns match
 * HomeItemData plus pic_action.
 */
package cn.briveto.fun.sqlite.table;

import cn.briveto.fun.util.JsonUtil;

import com.google.gson.JsonObject;

import org.litepal.crud.DataSupport;

/**
 * 收藏的缓存
 */

public class FavItemData extends DataSupport {

    private String pic_uuid;//动态UUID

    private String qiniu_key;//缩略图路径

    private int pic_type;//动态类型

    private String nick_name;//昵称

    private String head_img;//头像

    private long date_time;//发布时间

    private String user_uuid;//用户UUID

    private int favorite;//是否收藏

    /**
     * Present only in this cache, not in HomeItemData, and carried through fromJson and ToJson as
     * a string.
     */
    private String pic_action;//动态属性







    public long getDate_time() {
        return date_time;
    }

    public void setDate_time(long date_time) {
        this.date_time = date_time;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPic_action() {
        return pic_action;
    }

    public void setPic_action(String pic_action) {
        this.pic_action = pic_action;
    }

    public int getPic_type() {
        return pic_type;
    }

    public void setPic_type(int pic_type) {
        this.pic_type = pic_type;
    }

    public String getPic_uuid() {
        return pic_uuid;
    }

    public void setPic_uuid(String pic_uuid) {
        this.pic_uuid = pic_uuid;
    }

    public String getQiniu_key() {
        return qiniu_key;
    }

    public void setQiniu_key(String qiniu_key) {
        this.qiniu_key = qiniu_key;
    }

    public String getUser_uuid() {
        return user_uuid;
    }

    public void setUser_uuid(String user_uuid) {
        this.user_uuid = user_uuid;
    }

    /**
     * Unlike the model classes' fromJson, this fills the current object and returns nothing. The
     * LitePal row identity held by DataSupport is untouched, so a saved instance keeps its row.
     * JsonUtil converts each value to the field's type: long for date_time and int for favorite
     * and pic_type.
     */
    public void fromJson(JsonObject jsonObject) {
        date_time = JsonUtil.jsonElementToLong(jsonObject.get("date_time"));
        favorite = JsonUtil.jsonElementToInteger(jsonObject.get("favorite"));
        head_img = JsonUtil.jsonElementToString(jsonObject.get("head_img"));
        nick_name = JsonUtil.jsonElementToString(jsonObject.get("nick_name"));
        pic_action = JsonUtil.jsonElementToString(jsonObject.get("pic_action"));
        pic_type = JsonUtil.jsonElementToInteger(jsonObject.get("pic_type"));
        pic_uuid = JsonUtil.jsonElementToString(jsonObject.get("pic_uuid"));
        qiniu_key = JsonUtil.jsonElementToString(jsonObject.get("qiniu_key"));
        user_uuid = JsonUtil.jsonElementToString(jsonObject.get("user_uuid"));
    }

    /**
     * A null String field is added as a JSON null.
     */
    public JsonObject ToJson() {
        // Writes exactly the nine keys that fromJson reads, under the same names, so a new field
        // must be added to both methods to survive a round trip. Numbers are written as JSON
        // numbers.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("date_time", date_time);
        jsonObject.addProperty("favorite", favorite);
        jsonObject.addProperty("head_img", head_img);
        jsonObject.addProperty("nick_name", nick_name);
        jsonObject.addProperty("pic_action", pic_action);
        jsonObject.addProperty("pic_type", pic_type);
        jsonObject.addProperty("pic_uuid", pic_uuid);
        jsonObject.addProperty("qiniu_key", qiniu_key);
        jsonObject.addProperty("user_uuid", user_uuid);
        return jsonObject;
    }
}
