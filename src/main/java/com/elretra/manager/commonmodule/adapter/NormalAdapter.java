/*
 * getItemCount follows the list, getItemLayoutId ignores the view type, and bindItem forwards to
 * bindData.
 */
package com.elretra.manager.commonmodule.adapter;

import java.util.List;

/**
 * A BaseAdapter over a list, every row of one layout, filled by bindData.
 */
public abstract class NormalAdapter<T> extends BaseAdapter {
    /**
     * The caller's list is kept, not copied. Changes to it show only after a notify call on the
     * adapter.
     */
    private final List<T> data;
    private final int layoutId;

    public NormalAdapter(List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    protected abstract void bindData(BaseViewHolder holder, int position);

    @Override
    protected void bindItem(BaseViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return layoutId;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
