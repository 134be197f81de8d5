/*
 * Defines a LitePal table: extending DataSupport lets instances be saved and queried, with each
 * private field stored in a column named after it. Every column is text, including action_type and
 * action_time, and the getters and setters only read and write fields.
 */
package cn.briveto.fun.sqlite.table;

import org.litepal.crud.DataSupport;

public class DynamicData extends DataSupport {

    private String pic_uuid;

    private String user_uuid;

    private String headimg;

    private String nickname;

    private String pic_key;

    /**
     * Stored as strings, so SQLite compares these values as text if they are ordered or filtered
     * on, and callers must convert them to numbers themselves.
     */
    private String action_type;

    private String action_time;

    private String message;

    private String isAttend;

    private String messageid;

    /**
     * The column is named userinfor_id here and in DynamicDataLike but userinfor in
     * DynamicDataComment, so queries across these tables must use each table's own spelling.
     */
    private String userinfor_id;




    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getUserinfor_id() {
        return userinfor_id;
    }

    public void setUserinfor_id(String userinfor_id) {
        this.userinfor_id = userinfor_id;
    }

    public String getPic_key() {
        return pic_key;
    }

    public void setPic_key(String pic_key) {
        this.pic_key = pic_key;
    }

    public String getPic_uuid() {
        return pic_uuid;
    }

    public void setPic_uuid(String pic_uuid) {
        this.pic_uuid = pic_uuid;
    }
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIsAttend() {
        return isAttend;
    }

    public void setIsAttend(String isAttend) {
        this.isAttend = isAttend;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public String getAction_time() {
        return action_time;
    }

    public void setAction_time(String action_time) {
        this.action_time = action_time;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_uuid() {
        return user_uuid;
    }

    public void setUser_uuid(String user_uuid) {
        this.user_uuid = user_uuid;
    }
}
