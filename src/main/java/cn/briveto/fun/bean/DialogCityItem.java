/*
 * Holds one region row's name, pcode and desc, each filled in through its own setter.
 */
package cn.briveto.fun.bean;

/**
 * A province, city or county row of the region database.
 */
public class DialogCityItem {

    private String name;

    private String pcode;

    private String desc;

    public void setName(String name) {
        this.name = name;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
