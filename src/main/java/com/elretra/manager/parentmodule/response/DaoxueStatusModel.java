package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/**
 * Where the student stands in one guide lesson: its status, whether it is finished and corrected.
 */
public class DaoxueStatusModel implements Serializable {
    private int exist_subject;
    private int status;
    private int finish;
    private int correct;

    public int getExist_subject() {
        return exist_subject;
    }

    public int getStatus() {
        return status;
    }

    public int getFinish() {
        return finish;
    }

    public int getCorrect() {
        return correct;
    }
}
