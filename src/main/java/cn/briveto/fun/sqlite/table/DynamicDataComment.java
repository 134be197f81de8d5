/*
 * Defines a LitePal table for comment entries. As a DataSupport subclass, each instance can be
 * saved and queried, and each field maps to a column with the same name. All columns are strings,
 * and the accessors do nothing beyond reading and writing their field.
 */
package cn.briveto.fun.sqlite.table;

import org.litepal.crud.DataSupport;

/**
 * 与用户交互的评论表
 */

public class DynamicDataComment extends DataSupport {

    private String user_uuid;              //用户UUID

    private String headimg;                //头像

    private String nickname;               //昵称

    private String message;                //动态描述

    private String isAttend;               //是否关注

    private String pic_uuid;               //动态UUID

    private String pic_key;                //图片路径

    /**
     * action_type and action_time are kept as text, so ordering by action_time in SQLite is a
     * string comparison, not a numeric or date one.
     */
    private String action_type;            //动态类型

    private String action_time;            //动态时间

    /**
     * Named userinfor, where DynamicData and DynamicDataLike use userinfor_id; query conditions
     * must use this table's spelling.
     */
    private String userinfor;

    /**
     * Renaming this or any other field renames its LitePal column, which changes the table layout.
     */
    private String messageid;




    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getUserinfor() {
        return userinfor;
    }

    public void setUserinfor(String userinfor) {
        this.userinfor = userinfor;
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
