/*
 * Serializable bean carrying the fields of a phone-number login or SMS request: login type,
 * number, password, device details, profile fields and the codes. Every field has a plain getter
 * and setter with no checks, so any value, null included, is stored exactly as given.
 */
package cn.briveto.fun.bean;

import java.io.Serializable;

public class Cellphone implements Serializable {



    private  String login_type;//登录类型
    private  String cellpass;//手机号密码
    private  String cellphonenum;//手机号
    private  String device_id;//手机串号
    private  String device_info;//手机型号
    private  String version;//版本号
    private  String nick_name;//昵称
    private  String location;//国家-省份-城市
    private  String sex;//性别

    public String getCellpass() {
        return cellpass;
    }

    public void setCellpass(String cellpass) {
        this.cellpass = cellpass;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Declared below its accessors; as an int it reads 0 until set, unlike the String fields,
     * which start as null.
     */
    private  int code;//动态码

    private  String verifycode;//验证码

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    public int getSms_type() {
        return sms_type;
    }

    public void setSms_type(int sms_type) {
        this.sms_type = sms_type;
    }

    /**
     * Also an int defaulting to 0, so the getter cannot tell an unset type from an explicit 0.
     */
    private  int sms_type;//短信类型

    public String getCellphonenum() {
        return cellphonenum;
    }

    public void setCellphonenum(String cellphonenum) {
        this.cellphonenum = cellphonenum;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_info() {
        return device_info;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Prints the nine String fields in declaration order, then sms_type, code and verifycode;
     * unset Strings appear as null, for example nick_name=null.
     */
    @Override
    public String toString() {
        return "Cellphone [login_type=" + login_type + ", cellpass=" + cellpass
                + ", cellphonenum=" + cellphonenum + ", device_id=" + device_id
                + ", device_info=" + device_info + ", version=" + version
                + ", nick_name=" + nick_name + ", location=" + location
                + ", sex=" + sex + ", sms_type=" + sms_type + ", code=" + code + ", verifycode=" + verifycode + "]";
    }
}
