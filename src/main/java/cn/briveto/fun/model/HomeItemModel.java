/*
 * Holds one home-list entry that Gson builds from JSON by field name. Its scalar fields map to
 * keys with the same names, the comments key becomes a list of CommentModel built the same way,
 * and pic_new_action becomes an ActionModel. fromJson turns a parsed JsonObject into a new
 * instance, and the getters and setters just read and write the fields.
 */
package cn.briveto.fun.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 首页列表
 */
public class HomeItemModel implements Serializable {

    /**
     * Fixed serialization version id; keep it unchanged so earlier serialized entries still load.
     */
    private static final long serialVersionUID = -4862799828593463281L;

    private String pic_uuid;
    private String pic_url;
    private String qiniu_key;
    private int pic_type;
    private String nick_name;
    private String head_img;
    private String user_uuid;
    private long date_time;
    private String bg;
    private int favorite;
    /**
     * Unlike the snake_case fields, this field, isShield and isFavorite match JSON keys spelled
     * exactly commentsCount, isShield and isFavorite.
     */
    private long commentsCount;
    /**
     * Gson uses this field's generic type to build each array element as a CommentModel. A missing
     * key leaves the list null, not empty.
     */
    private List<CommentModel> comments;
    private ActionModel pic_new_action;

    /**
     * Gson matches this flag to the key isShield, the field name, even though its accessors are
     * named isShield() and setShield().
     */
    private boolean isShield;
    private int isFavorite;

    /**
     * Gson also fills this field from a key named jsonObject if the JSON has one. Otherwise it
     * stays null unless setJsonObject is called.
     */
    @Deprecated
    private JsonObject jsonObject;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }


    public boolean isShield() {
        return isShield;
    }

    public void setShield(boolean shield) {
        isShield = shield;
    }

    public long getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(long commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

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

    public ActionModel getPic_new_action() {
        return pic_new_action;
    }

    public void setPic_new_action(ActionModel pic_new_action) {
        this.pic_new_action = pic_new_action;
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

    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }

    /**
     * Ignores this instance's fields: it serializes the argument to text and returns a new
     * HomeItemModel parsed from it, with nested comments rebuilt as CommentModel objects.
     */
    public HomeItemModel fromJson(JsonObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), HomeItemModel.class);
    }

}
