// Stand-in for the pull-to-refresh library com.cjj (not served by any registry). A working
// pull-to-refresh with load-more: autoRefresh() starts a refresh, as does pulling down anywhere
// over it while the list is at its top; pushing up at the end of the list, or scrolling a
// RecyclerView to its end, loads more while load-more is on. finishRefresh() ends a refresh,
// finishRefreshLoadMore() a load-more. A progress bar shows while either runs.
package com.cjj;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private static final int PULL_DISTANCE_DP = 64;

    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private ProgressBar progressBar;
    private View scrollTarget;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        scrollTarget = findScrollTarget(getChildAt(0));
        if (scrollTarget instanceof RecyclerView) {
            ((RecyclerView) scrollTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    private static View findScrollTarget(View view) {
        if (view instanceof RecyclerView || !(view instanceof ViewGroup)) {
            return view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = findScrollTarget(group.getChildAt(i));
            if (found instanceof RecyclerView || found instanceof android.widget.AbsListView) {
                return found;
            }
        }
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && scrollTarget != null) {
            float pulled = event.getY() - downY;
            float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
            if (pulled > distance && !scrollTarget.canScrollVertically(-1)) {
                autoRefresh();
            } else if (-pulled > distance && !scrollTarget.canScrollVertically(1)) {
                startLoadMore();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /** Keeps a gesture that no child took, so that a pull over a view that takes no touch counts too. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /** Starts a refresh unless one or a load-more is running. */
    public void autoRefresh() {
        if (refreshing || loadingMore || listener == null) {
            return;
        }
        refreshing = true;
        progressBar.setVisibility(VISIBLE);
        listener.onRefresh(this);
    }

    private void startLoadMore() {
        if (!loadMore || refreshing || loadingMore || listener == null) {
            return;
        }
        loadingMore = true;
        progressBar.setVisibility(VISIBLE);
        listener.onRefreshLoadMore(this);
    }

    /** Ends a refresh. */
    public void finishRefresh() {
        refreshing = false;
        progressBar.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    /** Ends a load-more. */
    public void finishRefreshLoadMore() {
        loadingMore = false;
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }
}
