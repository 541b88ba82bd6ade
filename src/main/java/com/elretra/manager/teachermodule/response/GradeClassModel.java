/*
 * Gson-mapped answer holding grades, each with its classes; fields take their JSON keys' names,
 * and a field absent from the answer stays null, or zero for class_id.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The grades the signed-in teacher may see, each with its classes.
 */
public class GradeClassModel implements Serializable {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        private String grade_name;
        /**
         * class is a Java keyword, so the JSON key "class" is mapped onto classX.
         */
        @SerializedName("class")
        private List<ClassEntity> classX;

        public String getGrade_name() {
            return grade_name;
        }

        public List<ClassEntity> getClassX() {
            return classX;
        }
    }

    public static class ClassEntity implements Serializable {
        private int class_id;
        private String class_name;

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }
    }
}
