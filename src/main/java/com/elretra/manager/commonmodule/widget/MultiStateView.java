package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elretra.manager.R;

/**
 * Shows one of three states: its content (the child given in the layout), an empty view (icon
 * empty_icon_text and text empty_text) or an error view.
 */
public class MultiStateView extends FrameLayout {
    public enum ViewState {
        CONTENT, EMPTY, ERROR
    }

    private ViewState viewState = ViewState.CONTENT;
    private View contentView;
    private View emptyView;
    private View errorView;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        emptyView = inflater.inflate(R.layout.multi_state_empty, this, false);
        errorView = inflater.inflate(R.layout.multi_state_error, this, false);
        addView(emptyView);
        addView(errorView);
        setViewState(viewState);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        contentView.setVisibility(viewState == ViewState.CONTENT ? VISIBLE : GONE);
        emptyView.setVisibility(viewState == ViewState.EMPTY ? VISIBLE : GONE);
        errorView.setVisibility(viewState == ViewState.ERROR ? VISIBLE : GONE);
    }

    /** Hides the empty view's icon, for a screen that has none. */
    public void setIconVisibility() {
        emptyView.findViewById(R.id.empty_icon_text).setVisibility(GONE);
    }

    public void setEmptyMsg(String message) {
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(message);
    }

    /** What a tap on the empty or error view does. */
    public void setOnRetryListener(OnClickListener listener) {
        emptyView.setOnClickListener(listener);
        errorView.setOnClickListener(listener);
    }
}
