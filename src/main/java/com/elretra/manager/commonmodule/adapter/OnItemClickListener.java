/*
 * Receives the adapter position of a row that BaseAdapter saw tapped.
 */
package com.elretra.manager.commonmodule.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
