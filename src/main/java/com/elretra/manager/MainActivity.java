/*
 * The main screen, built in BaseActivity's order. initViews binds each bottom-bar child to its own
 * index. initData shows tab 0 straight away when an account is cached, or else through the
 * Runnable handed to SignIn.signIn. selectTab swaps the fragment in main_content and recolours the
 * bar.
 */
package com.elretra.manager;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.parentmodule.activity.ParentJiaoXiaoListActivity;
import com.elretra.manager.parentmodule.fragment.AddressFragment;
import com.elretra.manager.parentmodule.fragment.StuGrowthRecordFragment;
import com.elretra.manager.parentmodule.fragment.StudySpaceFragment;
import com.elretra.manager.signin.SignIn;
import com.elretra.manager.teachermodule.fragment.HomeStudentFragment;
import com.elretra.manager.teachermodule.fragment.JiaXiaoIndexFragment;

/**
 * The launcher: signs in when no account is saved, then a bottom bar switches between the tabs;
 * its last entry opens the home-school feed.
 */
public class MainActivity extends BaseActivity {
    private ViewGroup tabBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        tabBar = findView(R.id.main_tabs);
        // A child's index is its tab number, so the order of children in main_tabs decides what
        // each one opens. Children at index 5 or above reach the default branch of selectTab.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // The anonymous listener needs a final copy, because the loop variable keeps changing.
            final int tab = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
    }

    @Override
    public void initData() {
        // getUser reads the cache file, and it gives null both when no account was saved and when
        // the file can't be read.
        if (UserManager.getInstance().getUser(this) == null) {
            SignIn.signIn(this, new Runnable() {
                @Override
                public void run() {
                    selectTab(0);
                }
            });
        } else {
            selectTab(0);
        }
    }

    private void selectTab(int tab) {
        Fragment fragment;
        switch (tab) {
            case 0:
                fragment = HomeStudentFragment.newInstance();
                break;
            case 1:
                fragment = JiaXiaoIndexFragment.newInstance();
                break;
            case 2:
                fragment = new StudySpaceFragment();
                break;
            case 3:
                fragment = new StuGrowthRecordFragment();
                break;
            case 4:
                fragment = AddressFragment.newInstance();
                break;
            // Index 5 and up opens another screen and returns early. Neither the colours nor the
            // content change, so the tab shown before stays highlighted.
            default:
                openActivity(ParentJiaoXiaoListActivity.class);
                return;
        }
        // Each child of main_tabs must be a TextView, or this cast throws. For example, with tab 2
        // only child 2 gets colorAccent and the rest get _9B9B9B.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(i == tab ? R.color.colorAccent : R.color._9B9B9B));
        }
        // commitNow applies the replace at once rather than later. No back stack entry is added,
        // so Back leaves the activity instead of going back to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitNow();
    }
}
