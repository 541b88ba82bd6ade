/*
 * Holds a two-level list of terms, each with a list of semesters. Both beans are read-only and
 * Serializable.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * A student's terms (school years) of a grade, each with its semesters.
 */
public class StudentXueNian implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private int term_id;
        /**
         * This is null when a term comes without semesters.
         */
        private List<SemesterListBean> semester_list;

        public int getTerm_id() {
            return term_id;
        }

        public List<SemesterListBean> getSemester_list() {
            return semester_list;
        }
    }

    /**
     * Declared beside ListBean rather than inside it, though only semester_list uses it.
     */
    public static class SemesterListBean implements Serializable {
        private int semester;
        private String semester_name;
        /**
         * visible is a raw int flag and is 0 when absent.
         */
        private int visible;

        public int getSemester() {
            return semester;
        }

        public String getSemester_name() {
            return semester_name;
        }

        public int getVisible() {
            return visible;
        }
    }
}
