/*
 * Holds an exam result: the overall fields at the top, and one CourseBean per course in course.
 * All fields are read-only and every type is Serializable, so the whole tree can be passed between
 * screens.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of an exam (考试) entry of the home-school feed: totals, grade line and the result per course.
 */
public class ExamCenterModel implements Serializable {
    /**
     * Kept as a raw int flag; nothing here decides whether total_score is shown.
     */
    private int show_total_score;
    private int push_type;
    /**
     * This is null when the source has no course list, so callers must check it before iterating.
     */
    private List<CourseBean> course;
    private int attend;
    /**
     * The total score and the exam mode are text, shown as received.
     */
    private String total_score;
    private String line_name;
    private String exam_mode;
    private int line_num;
    private int line_id;
    private String type_name;
    private String name;

    public int getShow_total_score() {
        return show_total_score;
    }

    public int getPush_type() {
        return push_type;
    }

    public List<CourseBean> getCourse() {
        return course;
    }

    public int getAttend() {
        return attend;
    }

    public String getTotal_score() {
        return total_score;
    }

    public String getLine_name() {
        return line_name;
    }

    public String getExam_mode() {
        return exam_mode;
    }

    public int getLine_num() {
        return line_num;
    }

    public int getLine_id() {
        return line_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getName() {
        return name;
    }

    /** One course's result. */
    public static class CourseBean implements Serializable {
        private String course_name;
        /**
         * The per-course attend is separate from the exam-wide attend above.
         */
        private int attend;
        private String score;
        /**
         * course_id is a String here while type_id is an int, so course ids must be matched as
         * text.
         */
        private String course_id;
        private String type_name;
        private int type_id;

        public String getCourse_name() {
            return course_name;
        }

        public int getAttend() {
            return attend;
        }

        public String getScore() {
            return score;
        }

        public String getCourse_id() {
            return course_id;
        }

        public String getType_name() {
            return type_name;
        }

        public int getType_id() {
            return type_id;
        }
    }
}
