/*
 * Holds one comment as a Gson-mapped bean. Gson fills the private fields by their exact names, so
 * each JSON key must match a field name such as nick_name or date_time, and the getters and
 * setters only read and write those fields. The class is Serializable, and HomeItemModel keeps a
 * list of these comments.
 */
package cn.briveto.fun.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 评论
 */
public class CommentModel implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized
     * CommentModel data fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -3063305610315810693L;

    private String nick_name;

    private String user_uuid;

    private String comment_uuid;

    /**
     * Gson reads a JSON number into this long. A missing key leaves it 0, and a missing key for
     * any String field leaves that field null.
     */
    private long date_time;

    private String head_img;

    private String newbubble_id;

    private String newexpre_id;

    private int bubble_id;


    private String comment;

    /**
     * offset, scale and the two pic_location values are kept as strings, so a caller must parse
     * them before doing any arithmetic.
     */
    private String offset;

    private String scale;

    private String pic_locationx;

    private String pic_locationy;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_uuid() {
        return user_uuid;
    }

    public void setUser_uuid(String user_uuid) {
        this.user_uuid = user_uuid;
    }

    public String getComment_uuid() {
        return comment_uuid;
    }

    public void setComment_uuid(String comment_uuid) {
        this.comment_uuid = comment_uuid;
    }

    public long getDate_time() {
        return date_time;
    }

    public void setDate_time(long date_time) {
        this.date_time = date_time;
    }

    public String getNewbubble_id() {
        return newbubble_id;
    }

    public void setNewbubble_id(String newbubble_id) {
        this.newbubble_id = newbubble_id;
    }

    public String getNewexpre_id() {
        return newexpre_id;
    }

    public void setNewexpre_id(String newexpre_id) {
        this.newexpre_id = newexpre_id;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public int getBubble_id() {
        return bubble_id;
    }

    public void setBubble_id(int bubble_id) {
        this.bubble_id = bubble_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getPic_locationx() {
        return pic_locationx;
    }

    public void setPic_locationx(String pic_locationx) {
        this.pic_locationx = pic_locationx;
    }

    public String getPic_locationy() {
        return pic_locationy;
    }

    public void setPic_locationy(String pic_locationy) {
        this.pic_locationy = pic_locationy;
    }


    /**
     * Leaves this object unchanged: it turns the JsonObject back into text, has a new Gson build a
     * fresh CommentModel and returns that. JSON keys with no matching field are skipped.
     */
    public CommentModel fromJson(JsonObject jsonObject) {
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), CommentModel.class);
    }

}
