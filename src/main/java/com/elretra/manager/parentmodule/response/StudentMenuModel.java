package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * The study menu: function groups, each a list of entries, plus the course lists that some
 * functions hand to their screens.
 */
public class StudentMenuModel implements Serializable {
    private StudiesEntity studies;

    public StudiesEntity getStudies() {
        return studies;
    }

    public static class StudiesEntity implements Serializable {
        private List<FunctionEntity> function;
        private List<CourseEntity> course;
        private List<CourseEntity> exercise_course;

        public List<FunctionEntity> getFunction() {
            return function;
        }

        public List<CourseEntity> getCourse() {
            return course;
        }

        public List<CourseEntity> getExercise_course() {
            return exercise_course;
        }

        public static class FunctionEntity implements Serializable {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            /** A menu entry as in the growth menu, with its unread count and group start. */
            public static class ListBean extends RecordModel.ListBean {
                private int count;
                /** First entry of its group; set on the client. */
                private boolean header;

                public void setCount(int count) {
                    this.count = count;
                }

                public boolean isHeader() {
                    return header;
                }

                public void setHeader(boolean header) {
                    this.header = header;
                }
            }
        }

        /** A course handed on to the screen that lists it. */
        public static class CourseEntity implements Serializable {
            private int course_id;
            private String course_name;
        }
    }
}
