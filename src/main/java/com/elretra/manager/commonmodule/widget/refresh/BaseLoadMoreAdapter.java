package com.elretra.manager.commonmodule.widget.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;

/**
 * A RecyclerView adapter with a footer row after the data. When the footer comes into view it
 * asks its OnLoadMoreListener for the next page, once until stopLoadMore; after showNoMore it
 * says so instead and asks nothing until setNoMore(false). Each row's layout id is also its view
 * type.
 */
public abstract class BaseLoadMoreAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_FOOTER = -1;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private boolean noMore;
    private TextView footer;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public abstract void bindItem(BaseViewHolder holder, int position);

    public abstract int getItemLayoutId(int position);

    public abstract int getDataCount();

    public abstract void onItemClick(View view, int position);

    public abstract boolean isLoadMoreEnabled();

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        updateFooter();
    }

    /** The footer says there is nothing more to load. */
    public void showNoMore() {
        setNoMore(true);
    }

    /** The page asked for has arrived or failed: the footer may ask again when seen next. */
    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }

    private boolean hasFooter() {
        return isLoadMoreEnabled() && loadMoreEnabled && getDataCount() > 0;
    }

    private void updateFooter() {
        if (footer != null) {
            footer.setText(noMore ? "没有更多了" : loading ? "加载中…" : "上拉加载更多");
        }
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < getDataCount() ? getItemLayoutId(position) : TYPE_FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(footer);
        }
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            bindItem(holder, position);
            return;
        }
        if (!noMore && !loading && onLoadMoreListener != null) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
        updateFooter();
    }
}
