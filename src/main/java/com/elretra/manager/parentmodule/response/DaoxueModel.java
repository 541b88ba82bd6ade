/*
 * Holds one guide entry's ids and names as read-only fields. It is Serializable, so the whole
 * entry can be handed to another screen through an extra.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/**
 * The detail of a guide (导学) entry of the home-school feed: its course, topic and lessons.
 */
public class DaoxueModel implements Serializable {
    private String course_name;
    private String special_name;
    /**
     * These are the ids of the course, topic, lesson and class, and each is 0 when the source
     * leaves it out.
     */
    private int course_id;
    private int special_id;
    /**
     * is_toa and guiding_type are kept as raw ints, and no meaning is assigned to them here.
     */
    private int is_toa;
    private int curricula_id;
    private int guiding_type;
    private int class_id;
    /**
     * Lesson counts and hours are whole numbers, and an absent value reads as 0 rather than as
     * unknown.
     */
    private int curricula_hour;
    private String curricula_name;
    private int curricula_question_num;
    private int curricula_num;

    public String getCourse_name() {
        return course_name;
    }

    public String getSpecial_name() {
        return special_name;
    }

    public int getCourse_id() {
        return course_id;
    }

    public int getSpecial_id() {
        return special_id;
    }

    public int getIs_toa() {
        return is_toa;
    }

    public int getCurricula_id() {
        return curricula_id;
    }

    public int getGuiding_type() {
        return guiding_type;
    }

    public int getClass_id() {
        return class_id;
    }

    public int getCurricula_hour() {
        return curricula_hour;
    }

    public String getCurricula_name() {
        return curricula_name;
    }

    public int getCurricula_question_num() {
        return curricula_question_num;
    }

    public int getCurricula_num() {
        return curricula_num;
    }
}
