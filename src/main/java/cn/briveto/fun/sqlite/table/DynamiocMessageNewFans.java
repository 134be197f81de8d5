package cn.briveto.fun.sqlite.table;

import org.litepal.crud.DataSupport;

/**
 * A LitePal table of new-fan events, with the columns of DynamicData.
 */
public class DynamiocMessageNewFans extends DataSupport {

    private String pic_uuid;

    private String user_uuid;

    private String headimg;

    private String nickname;

    private String pic_key;

    private String action_type;

    private String action_time;

    private String message;

    private String isAttend;

    private String messageid;

    private String userinfor_id;

    public void setUserinfor_id(String userinfor_id) {
        this.userinfor_id = userinfor_id;
    }

    public void setPic_key(String pic_key) {
        this.pic_key = pic_key;
    }

    public void setPic_uuid(String pic_uuid) {
        this.pic_uuid = pic_uuid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIsAttend(String isAttend) {
        this.isAttend = isAttend;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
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
