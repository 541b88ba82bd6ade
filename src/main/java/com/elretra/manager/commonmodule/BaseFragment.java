package com.elretra.manager.commonmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of the app's fragments: inflates getLayoutId(), lets the subclass look up its views in
 * initViews, then fills them in initData once the view exists.
 */
public abstract class BaseFragment extends RxFragment {

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public Intent createIntent(Class<?> cls) {
        return new Intent(getActivity(), cls);
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    public void openActivity(Class<?> cls) {
        openActivity(createIntent(cls));
    }

    /** The list starts out showing its content, with load-more off until a page says more. */
    public void initRefreshView(MaterialRefreshLayout refreshLayout, MultiStateView multiStateView) {
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        refreshLayout.setLoadMore(false);
    }

    /** A tap on the empty or error view shows the content again and refreshes. */
    public void initStateView(final MaterialRefreshLayout refreshLayout, final MultiStateView multiStateView) {
        multiStateView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }
}
