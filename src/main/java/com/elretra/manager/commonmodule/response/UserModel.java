package com.elretra.manager.commonmodule.response;

import java.io.Serializable;

/**
 * The signed-in account: its id, school stage and the child it follows.
 */
public class UserModel implements Serializable {
    private int user_id;
    private int stage;
    private ChildEntity child_list;

    public int getUser_id() {
        return user_id;
    }

    public int getStage() {
        return stage;
    }

    public ChildEntity getChild_list() {
        return child_list;
    }

    public static class ChildEntity implements Serializable {
        private int user_id;

        public int getUser_id() {
            return user_id;
        }
    }
}
