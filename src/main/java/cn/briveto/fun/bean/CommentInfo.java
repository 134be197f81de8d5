/*
 * Comment record that travels between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and CREATOR.createFromParcel reads them back in exactly that order,
 * because a Parcel is read by position, not by name. Everything else is plain getters and setters;
 * offset, position and scale values are kept as unparsed Strings.
 */
package cn.briveto.fun.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentInfo implements Parcelable {


    private String user_uuid;

    public String getPic_user_uuid() {
        return pic_user_uuid;
    }

    public void setPic_user_uuid(String pic_user_uuid) {
        this.pic_user_uuid = pic_user_uuid;
    }

    private String pic_user_uuid;

    public String getTarget_user_uuid() {
        return target_user_uuid;
    }

    public void setTarget_user_uuid(String target_user_uuid) {
        this.target_user_uuid = target_user_uuid;
    }

    private String target_user_uuid;

    public String getPic_uuid() {
        return pic_uuid;
    }

    public void setPic_uuid(String pic_uuid) {
        this.pic_uuid = pic_uuid;
    }

    private String pic_uuid;
    private int anon;//匿名
    private int bubble_id;//气泡id
    private String comment;//评论
    private String comment_uuid;
    private long date_time;//评论时间
    private String head_img;//头像
    private String nick_name;//昵称
    private String offset;//拖动气泡偏移量
    private String pic_locationx;//气泡位于头像的位置X轴
    private String pic_locationy;//气泡位于头像的位置Y轴
    private String scale;//气泡缩放比例


    public String getUser_uuid() {
        return user_uuid;
    }

    public void setUser_uuid(String user_uuid) {
        this.user_uuid = user_uuid;
    }

    public int getAnon() {
        return anon;
    }

    public void setAnon(int anon) {
        this.anon = anon;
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

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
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

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }


    /**
     * Omits pic_uuid, target_user_uuid and pic_user_uuid, so two records that differ only in those
     * fields print the same.
     */
    @Override
    public String toString() {
        return "CommentInfo [anon=" + anon + ", bubble_id=" + bubble_id
                + ", comment=" + comment + ", comment_uuid=" + comment_uuid
                + ", date_time=" + date_time + ", head_img=" + head_img
                + ", nick_name=" + nick_name + ", offset=" + offset
                + ", pic_locationx=" + pic_locationx + ", pic_locationy="
                + pic_locationy + ", scale=" + scale + ", user_uuid="
                + user_uuid + "]";
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format: two ints, the comment and its uuid as strings, the long time,
     * then ten more strings. Adding, removing or reordering a field must be mirrored in
     * createFromParcel, or every later read lands on the wrong value or type. The flags argument
     * is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.anon);
        dest.writeInt(this.bubble_id);
        dest.writeString(this.comment);
        dest.writeString(this.comment_uuid);
        dest.writeLong(this.date_time);
        dest.writeString(this.head_img);
        dest.writeString(this.nick_name);
        dest.writeString(this.offset);
        dest.writeString(this.pic_locationx);
        dest.writeString(this.pic_locationy);
        dest.writeString(this.scale);
        dest.writeString(this.user_uuid);
        // These three trail the rest even though they are declared earlier in the class; the
        // reader keeps the same trailing order.
        dest.writeString(this.pic_uuid);
        dest.writeString(this.target_user_uuid);
        dest.writeString(this.pic_user_uuid);

    }

    /**
     * Required by the Parcelable contract; newArray lets the platform build typed arrays of the
     * requested size.
     */
    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }

        @Override
        public CommentInfo createFromParcel(Parcel source) {
            // Uses the no-argument constructor and assigns fields directly, skipping the setters.
            // Each read must match the write at the same position; for example, the fifth read is
            // readLong for date_time.
            CommentInfo p = new CommentInfo();
            p.anon = source.readInt();
            p.bubble_id = source.readInt();
            p.comment = source.readString();
            p.comment_uuid = source.readString();
            p.date_time = source.readLong();
            p.head_img = source.readString();
            p.nick_name = source.readString();
            p.offset = source.readString();
            p.pic_locationx = source.readString();
            p.pic_locationy = source.readString();
            p.scale = source.readString();
            p.user_uuid = source.readString();
            p.pic_uuid = source.readString();
            p.target_user_uuid = source.readString();
            p.pic_user_uuid = source.readString();
            return p;
        }
    };

}
