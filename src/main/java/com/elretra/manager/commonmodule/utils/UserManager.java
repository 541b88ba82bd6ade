package com.elretra.manager.commonmodule.utils;

import android.content.Context;

import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.SchoolModel;
import com.elretra.manager.commonmodule.response.UserModel;

/**
 * The signed-in account, kept in the cache so that it outlives the process. Sign-in saves it;
 * the getters give null while nobody is signed in.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void save(Context context, UserModel user, PersonalModel userInfo, SchoolModel schoolInfo) {
        CacheUtils.putObject(context, "account_user", user);
        CacheUtils.putObject(context, "account_user_info", userInfo);
        CacheUtils.putObject(context, "account_school_info", schoolInfo);
    }

    public UserModel getUser(Context context) {
        return (UserModel) CacheUtils.getObject(context, "account_user");
    }

    /** The signed-in student's personal info. */
    public PersonalModel getUserInfo(Context context) {
        return (PersonalModel) CacheUtils.getObject(context, "account_user_info");
    }

    public SchoolModel getSchoolInfo(Context context) {
        return (SchoolModel) CacheUtils.getObject(context, "account_school_info");
    }
}
