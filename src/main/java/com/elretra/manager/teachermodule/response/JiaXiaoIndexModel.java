package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * One page of home-school notices and the cursor of the next page.
 */
public class JiaXiaoIndexModel implements Serializable {
    private List<JiaXiaoListEntity> list;
    private int last_id;

    public List<JiaXiaoListEntity> getList() {
        return list;
    }

    public int getLast_id() {
        return last_id;
    }

    /**
     * A notice: who sent it, when and of which type. detail is the notice's body as JSON text,
     * parameter the JSON text that names the notice (noticep); detailsModel is detail parsed.
     */
    public static class JiaXiaoListEntity implements Serializable {
        private String teacher_name;
        private int sex;
        private String avatar;
        private int create;
        private String function_name;
        private String detail;
        private String parameter;
        private XiaoNeiIndexDetailsModel detailsModel;

        public String getTeacher_name() {
            return teacher_name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getCreate() {
            return create;
        }

        public String getFunction_name() {
            return function_name;
        }

        public String getDetail() {
            return detail;
        }

        public String getParameter() {
            return parameter;
        }

        public XiaoNeiIndexDetailsModel getDetailsModel() {
            return detailsModel;
        }

        public void setDetailsModel(XiaoNeiIndexDetailsModel detailsModel) {
            this.detailsModel = detailsModel;
        }
    }
}
