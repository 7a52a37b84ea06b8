/*
 * Turns a click on a RecyclerView row into a call to the adapter's item listener, passing the
 * row's position.
 */
package com.belribex.lolicam;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row click of a MultiTypeRecyclerAdapter: hands the row's current position to the adapter's
 * item listener.
 */
public class ItemClickHandler implements View.OnClickListener {
    public final MultiTypeRecyclerAdapter adapter;
    public final MultiTypeRecyclerAdapter.ItemViewHolder holder;

    public ItemClickHandler(MultiTypeRecyclerAdapter adapter, MultiTypeRecyclerAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The position is read when the click happens, so inserts or moves since binding don't
        // matter; NO_POSITION means the row was removed or its position is not yet known, and that
        // click is dropped.
        int position = holder.getAdapterPosition();
        if (adapter.onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            adapter.onItemClickListener.onItemClick(view, position);
        }
    }
}
