package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/**
 * The detail of an exercise (练习) entry of the home-school feed.
 */
public class LianXiModel implements Serializable {
    private String course_name;
    private String start_time;
    private String end_time;
    private String content;

    public String getCourse_name() {
        return course_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getContent() {
        return content;
    }
}
