/*
 * Subclasses supply only a layout per view type and the binding. One shared listener, read at
 * click time, receives every row tap.
 */
package com.elretra.manager.commonmodule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter whose rows are inflated from getItemLayoutId and filled by bindItem; a
 * tap on a row goes to the OnItemClickListener.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * May be null or set at any time. Rows created earlier still use the new value, because the
     * click handler reads this field when tapped.
     */
    private OnItemClickListener onItemClickListener;

    protected abstract void bindItem(BaseViewHolder holder, int position);

    protected abstract int getItemLayoutId(int viewType);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false uses the parent's layout params without attaching the row, since
        // RecyclerView attaches the row itself.
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutId(viewType), parent, false));
        // Set once per holder at creation, not on every bind, so a recycled holder keeps a single
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because the holder moves between rows. It is
                // NO_POSITION while the row is being removed or the data changed before the next
                // layout, and such taps are dropped.
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
