/*
 * Read-only holder for an activity's id, title and description; with no setters, Gson fills the
 * fields by reflection. An explicit serialVersionUID fixes the version of the serialized form.
 */
package cn.briveto.fun.model;

import java.io.Serializable;

/**
 * The activity ("pic_new_action") an activity row of the home list points to; filled by Gson.
 */
public class ActionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String actid;

    private String title;

    private String desc;

    public String getActid() {
        return actid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
