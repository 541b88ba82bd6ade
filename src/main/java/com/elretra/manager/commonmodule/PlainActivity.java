package com.elretra.manager.commonmodule;

import android.view.View;
import android.widget.TextView;

import com.elretra.manager.R;

/**
 * A screen that other screens open and whose content is not part of this app yet: the top bar
 * with a back button, titled from the extra it is handed that names something.
 */
public class PlainActivity extends BaseActivity {
    private static final String[] TITLE_EXTRAS = {"title", "function_name", "toolbar_title", "class_name", "name"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    public void initViews() {
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        for (String extra : TITLE_EXTRAS) {
            String title = getIntent().getStringExtra(extra);
            if (title != null) {
                ((TextView) findView(R.id.normal_topbar_title)).setText(title);
                return;
            }
        }
    }
}
