package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/**
 * The detail of a class (课堂) entry of the home-school feed.
 */
public class KeTangModel implements Serializable {
    private String course_name;
    private String name;
    private int lession_id;

    public String getCourse_name() {
        return course_name;
    }

    public String getName() {
        return name;
    }

    public int getLession_id() {
        return lession_id;
    }
}
