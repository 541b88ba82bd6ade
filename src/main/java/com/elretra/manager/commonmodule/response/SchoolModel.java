/*
 * A Serializable holder saved by UserManager and filled from JSON by field name. Its ints read 0
 * when the answer omits them.
 */
package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * The school of the signed-in account, with its current term.
 */
public class SchoolModel implements Serializable {
    private int term_id;
    private String school_code;
    private String school_name;
    private int stage;

    public int getTerm_id() {
        return term_id;
    }

    public String getSchool_code() {
        return school_code;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getStage() {
        return stage;
    }
}
