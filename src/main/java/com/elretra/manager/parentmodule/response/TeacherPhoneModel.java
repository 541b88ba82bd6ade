package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * The teachers of the current child, for the contacts screen.
 */
public class TeacherPhoneModel implements Serializable {
    private List<TeacherEntity> teacher;

    public List<TeacherEntity> getTeacher() {
        return teacher;
    }

    public static class TeacherEntity implements Serializable {
        private String name;
        private String phone;
        private List<String> group;
        /** The groups joined for display; set on the client. */
        private String identity;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public List<String> getGroup() {
            return group;
        }

        public String getIdentity() {
            return identity;
        }

        public void setIdentity(String identity) {
            this.identity = identity;
        }
    }
}
