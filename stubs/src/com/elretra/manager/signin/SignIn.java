// Stand-in for the school's sign-in service, which is not rebuilt: asks the school server for
// the account (user/sign_in) and saves it through UserManager, as a real sign-in would.
package com.elretra.manager.signin;

import android.content.Context;

import com.elretra.manager.commonmodule.api.ResponseCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.SchoolModel;
import com.elretra.manager.commonmodule.response.UserModel;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.commonmodule.utils.UserManager;

public class SignIn {

    /** Signs in, then runs done on the main thread, whether it worked or not. */
    public static void signIn(final Context context, final Runnable done) {
        HttpUtils2.request(context, "user/sign_in").build().execute(new ResponseCallback<BaseModel<Account>>() {
            @Override
            public void onSuccess(BaseModel<Account> result) {
                Account account = result.getData();
                UserManager.getInstance().save(context, account.user, account.user_info, account.school_info);
            }

            @Override
            public void onAfter() {
                done.run();
            }
        });
    }

    static class Account {
        UserModel user;
        PersonalModel user_info;
        SchoolModel school_info;
    }
}
