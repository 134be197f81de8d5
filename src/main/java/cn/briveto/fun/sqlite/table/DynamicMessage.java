/*
 * Defines a LitePal notification table in which each row carries a per-item count, and DataSupport
 * supplies saving and querying. All fields map to columns with the same names, count is the only
 * integer column, and toString builds a one-line text of the fields.
 */
package cn.briveto.fun.sqlite.table;

import org.litepal.crud.DataSupport;

/**
 * 与用户交互的通知表
 */

public class DynamicMessage extends DataSupport {

    private String               pic_uuid;               // 动态UUID

    private String               parters;                // 动态提醒类别

    /**
     * Integer column; the setter stores any value, including negatives, without checks.
     */
    private int                  count;                  // 消息数量

    private String               pic_type;               // 动态类型

    private String               qiniu_key;              // 动态路径

    /**
     * Unlike the long date_time in HomeItemData, this is a string column, so queries compare it as
     * text.
     */
    private String               date_time;              // 动态时间

    private String               userinfor;


    public String getUserinfor() {
        return userinfor;
    }

    public void setUserinfor(String userinfor) {
        this.userinfor = userinfor;
    }

    public String getQiniu_key() {
        return qiniu_key;
    }

    public void setQiniu_key(String qiniu_key) {
        this.qiniu_key = qiniu_key;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getPic_uuid() {
        return pic_uuid;
    }

    public void setPic_uuid(String pic_uuid) {
        this.pic_uuid = pic_uuid;
    }

    public String getParters() {
        return parters;
    }

    public void setParters(String parters) {
        this.parters = parters;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPic_type() {
        return pic_type;
    }

    public void setPic_type(String pic_type) {
        this.pic_type = pic_type;
    }

    @Override
    public String toString() {
        // Lists every field except userinfor, so that column does not appear in the output.
        return "DynamicMessage [pic_uuid=" + pic_uuid + ", parters=" + parters + ", count=" + count + ", pic_type="
                + pic_type + ", qiniu_key=" + qiniu_key + ", date_time=" + date_time + "]";
    }

}
