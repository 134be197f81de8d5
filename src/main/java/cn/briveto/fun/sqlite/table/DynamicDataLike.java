/*
 * Defines a LitePal table for like entries, a narrower sibling of DynamicData without headimg,
 * message, isAttend or messageid. DataSupport supplies saving and querying, and each string field
 * becomes a column with the same name.
 */
package cn.briveto.fun.sqlite.table;

import org.litepal.crud.DataSupport;

/**
 * 与用户交互的点赞表
 */

public class DynamicDataLike extends DataSupport {

    private String user_uuid;              //用户UUID

    private String nickname;               //昵称

    private String pic_uuid;               //动态UUID

    private String pic_key;                //图片路径

    private String action_type;            //动态类型

    /**
     * A text column like the rest, so comparisons on it in SQLite are lexical.
     */
    private String action_time;            //动态时间

    /**
     * Spelled userinfor_id as in DynamicData; DynamicDataComment and DynamicMessage use userinfor
     * instead.
     */
    private String userinfor_id;

    public String getUserinfor_id() {
        return userinfor_id;
    }

    public void setUserinfor_id(String userinfor_id) {
        this.userinfor_id = userinfor_id;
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

    public String getPic_uuid() {
        return pic_uuid;
    }

    public void setPic_uuid(String pic_uuid) {
        this.pic_uuid = pic_uuid;
    }

    public String getPic_key() {
        return pic_key;
    }

    public void setPic_key(String pic_key) {
        this.pic_key = pic_key;
    }
}
