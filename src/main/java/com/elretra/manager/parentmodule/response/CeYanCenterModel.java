/*
 * Holds one test result as plain read-only fields. Because it is Serializable, an instance can
 * travel inside an Intent or Bundle extra.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/**
 * The detail of a test (测验) entry of the home-school feed: the student's result and the class average.
 */
public class CeYanCenterModel implements Serializable {
    private String course_name;
    /**
     * Scores are text, not numbers, so they are shown as received and must be parsed before any
     * arithmetic.
     */
    private String class_avg_score;
    private String type_name;
    private String name;
    /**
     * A key missing from the source leaves these ints at 0 and the strings null.
     */
    private int attend;
    private int mode;
    private String line_name;
    private int line_id;
    private String score;

    public String getCourse_name() {
        return course_name;
    }

    public String getClass_avg_score() {
        return class_avg_score;
    }

    public String getType_name() {
        return type_name;
    }

    public String getName() {
        return name;
    }

    public int getAttend() {
        return attend;
    }

    public int getMode() {
        return mode;
    }

    public String getLine_name() {
        return line_name;
    }

    public int getLine_id() {
        return line_id;
    }

    public String getScore() {
        return score;
    }
}
