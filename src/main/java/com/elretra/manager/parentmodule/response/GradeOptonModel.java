package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * The grades a student has quality reports for, each with its term.
 */
public class GradeOptonModel implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String name;
        private int grade_id;
        private int term_id;
        // whether the drawer highlights this grade
        private boolean selected;

        public String getName() {
            return name;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public int getTerm_id() {
            return term_id;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
