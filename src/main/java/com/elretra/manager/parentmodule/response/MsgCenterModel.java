/*
 * Holds one page of the home-school feed. Each ListEntity carries its sender, its function_id and
 * the raw detail text. The typed detail models each have a setter, so they can be filled in after
 * loading, one slot per kind of entry. last_id points to the page that follows.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the home-school feed and the cursor of the page after it (-1: none).
 */
public class MsgCenterModel implements Serializable {
    /**
     * A reader that keeps paging must stop once this is -1 instead of asking again.
     */
    private int last_id;
    /**
     * This is null if the source omits the list, so check it before iterating.
     */
    private List<ListEntity> list;

    public int getLast_id() {
        return last_id;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /** One entry: its sender, its function_id and the detail parsed for that function_id. */
    public static class ListEntity implements Serializable {
        private int function_id;
        private String teacher_name;
        private int sex;
        private String avatar;
        private long create;
        private String function_name;
        /**
         * The detail stays here as raw text even after a typed model has been set.
         */
        private String detail;
        /**
         * parameter is the only plain field with a setter, so it can be replaced after loading.
         */
        private String parameter;
        private String url;
        /**
         * All eight detail slots start null, and nothing here ties a slot to function_id. A reader
         * must therefore use the slot that matches the entry's kind and expect null in the others.
         */
        private JiaXIaoModel jiaXIaoModel;
        private DaoxueModel mDaoxueModel;
        private LianXiModel lianXiModel;
        private MoralActiveModel moralActiveModel;
        private QingjiaModel mQingjiaModel;
        private KeTangModel mKetangModel;
        private ExamCenterModel mExamCenterModel;
        private CeYanCenterModel mCeYanCenterModel;

        public int getFunction_id() {
            return function_id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getCreate() {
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

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public String getUrl() {
            return url;
        }

        public JiaXIaoModel getJiaXIaoModel() {
            return jiaXIaoModel;
        }

        /**
         * Each setter stores the model as given, and setting one slot does not clear the others.
         */
        public void setJiaXIaoModel(JiaXIaoModel jiaXIaoModel) {
            this.jiaXIaoModel = jiaXIaoModel;
        }

        public DaoxueModel getmDaoxueModel() {
            return mDaoxueModel;
        }

        public void setmDaoxueModel(DaoxueModel mDaoxueModel) {
            this.mDaoxueModel = mDaoxueModel;
        }

        public LianXiModel getLianXiModel() {
            return lianXiModel;
        }

        public void setLianXiModel(LianXiModel lianXiModel) {
            this.lianXiModel = lianXiModel;
        }

        public MoralActiveModel getMoralActiveModel() {
            return moralActiveModel;
        }

        public void setMoralActiveModel(MoralActiveModel moralActiveModel) {
            this.moralActiveModel = moralActiveModel;
        }

        public QingjiaModel getmQingjiaModel() {
            return mQingjiaModel;
        }

        public void setmQingjiaModel(QingjiaModel mQingjiaModel) {
            this.mQingjiaModel = mQingjiaModel;
        }

        public KeTangModel getmKetangModel() {
            return mKetangModel;
        }

        public void setmKetangModel(KeTangModel mKetangModel) {
            this.mKetangModel = mKetangModel;
        }

        public ExamCenterModel getmExamCenterModel() {
            return mExamCenterModel;
        }

        public void setmExamCenterModel(ExamCenterModel mExamCenterModel) {
            this.mExamCenterModel = mExamCenterModel;
        }

        public CeYanCenterModel getmCeYanCenterModel() {
            return mCeYanCenterModel;
        }

        public void setmCeYanCenterModel(CeYanCenterModel mCeYanCenterModel) {
            this.mCeYanCenterModel = mCeYanCenterModel;
        }
    }
}
