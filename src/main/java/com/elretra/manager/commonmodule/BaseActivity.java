/*
 * Runs a fixed start-up order in onCreate and offers small helpers for view lookup, a loading
 * dialog and starting other screens.
 */
package com.elretra.manager.commonmodule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens: sets getLayoutId() as the content, lets the subclass look up its
 * views in initViews, then fill them in initData.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Created on the first showLoading and reused after that.
     */
    private ProgressDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before initViews, or findView finds nothing. initData
        // runs last, so it can rely on the views being looked up.
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    /**
     * The cast is unchecked, so asking for the wrong view type only fails with a
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中…");
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when showLoading was never called.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public Intent createIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * Both openActivity and direct calls go through launchActivity, so overriding launchActivity
     * changes how every screen is started.
     */
    public void openActivity(Class<?> cls) {
        launchActivity(createIntent(cls));
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
