/*
 * A Serializable holder parsed from server JSON by field name and saved by UserManager. Renaming a
 * field therefore stops Gson filling it.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * The signed-in parent's personal info, with the student it belongs to.
 */
public class PersonalModel implements Serializable {
    private int user_id;
    private DetailsEntity details;

    public int getUser_id() {
        return user_id;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    /**
     * details may be null when the answer lacks it, and its ints read 0 when omitted.
     */
    public static class DetailsEntity implements Serializable {
        private int student_id;
        private String name;
        private int grade_id;
        private int class_id;

        public int getStudent_id() {
            return student_id;
        }

        public String getName() {
            return name;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public int getClass_id() {
            return class_id;
        }
    }
}
