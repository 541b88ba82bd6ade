package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/**
 * The detail of a leave (请假) entry of the home-school feed; student_leave_id 0 is a plain notice.
 */
public class QingjiaModel implements Serializable {
    private int student_leave_id;
    private String remark;
    private long begin_time;
    private long end_time;
    private int status;

    public int getStudent_leave_id() {
        return student_leave_id;
    }

    public String getRemark() {
        return remark;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getStatus() {
        return status;
    }
}
