/*
 * Holds one moral activity entry as read-only fields, except its read flag, which can be set in
 * place.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/**
 * The detail of a moral activity (德育) entry of the home-school feed.
 */
public class MoralActiveModel implements Serializable {
    private int is_read;
    /**
     * The class and comment index ids are 0 when absent.
     */
    private int class_id;
    private String type_name;
    private int comment_index_id;
    private String subclass_name;
    private String title;
    /**
     * The start and end come as a single string rather than as two separate times.
     */
    private String start_end_time;

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getType_name() {
        return type_name;
    }

    public int getComment_index_id() {
        return comment_index_id;
    }

    public String getSubclass_name() {
        return subclass_name;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_end_time() {
        return start_end_time;
    }
}
