/*
 * Base RecyclerView adapter for several item layouts. Each ImageSize from getViewTypes carries a
 * view-type id in width and a layout resource in height. The constructor checks that these ids run
 * 0, 1, 2 and so on. onCreateViewHolder inflates the layout for a type, runs the onItemClick hook
 * once and stores the type in the holder. onBindViewHolder passes that type and the item to
 * onBindItem. setItems replaces the adapter's own list.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTypeRecyclerAdapter<T> extends RecyclerView.Adapter{
    public final SparseArray<ImageSize> viewTypes;
    public final List<T> items;
    public final LayoutInflater inflater;
    public OnItemClickListener onItemClickListener;

    /**
     * getViewTypes is called from this constructor, so it runs before the subclass's field
     * initializers and must not depend on them.
     */
    public MultiTypeRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        ImageSize[] types = getViewTypes();
        if (types.length == 0) {
            throw new RuntimeException("View types array length can not be 0.");
        } else {
            SparseArray<ImageSize> array = new SparseArray<>(types.length);

            for(int i = 0; i < types.length; ++i) {
                ImageSize type = types[i];
                // Entry i must have width i. For example, widths {0, 1, 2} pass, while {0, 2}
                // throws at index 1 with the value 2.
                if (type.width != i) {
                    throw new RuntimeException(StringUtils.newBuilder("View types starts from 0 and need to be contiguous : ").append(type.width).toString());
                }
                if (array.get(type.width) != null) {
                    throw new RuntimeException(StringUtils.newBuilder("View types can not have same type : ").append(type.width).toString());
                }
                array.put(type.width, type);
            }
            this.viewTypes = array;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public final int getItemViewType(int position) {
        return getViewType(position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        // itemHolder.position holds the view type, not the adapter position. The item is null when
        // position is at or past items.size().
        onBindItem(position, itemHolder.itemView, itemHolder.position, position >= items.size() ? null : items.get(position));
        if (null != onItemClickListener) {
            // A new click handler is attached on every bind, and only while a listener is set.
            itemHolder.itemView.setOnClickListener(new ItemClickHandler(this, itemHolder));
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageSize type = viewTypes.get(viewType);
        if (type == null) {
            throw new RuntimeException(StringUtils.concatIntSuffix("Can not find view type: ", viewType));
        } else {
            // The ImageSize height is used as the layout resource id.
            View view = inflater.inflate(type.height, parent, false);
            // Runs once for each newly inflated view, with its view type, before any binding; it
            // does not run on a click.
            onItemClick(view, viewType);
            // The view type is stored in the holder's position field.
            return new ItemViewHolder(view, viewType);
        }
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow((ItemViewHolder) holder);
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow((ItemViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled((ItemViewHolder) holder);
    }

    /**
     * Unlike binding, this throws IndexOutOfBoundsException for a position outside the list.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Copies the given items into the adapter's own list. Null throws NullPointerException after
     * the list has already been cleared. With notifyNow false, the caller must notify the adapter
     * itself.
     */
    public void setItems(List<T> items, boolean notifyNow) {
        this.items.clear();
        this.items.addAll(items);
        if (notifyNow) {
            this.notifyDataSetChanged();
        }
    }

    public abstract int getViewType(int position);

    public abstract void onItemClick(View itemView, int viewtype);

    public abstract ImageSize[] getViewTypes();

    public abstract void onBindItem(int position, View itemView, int viewType, T item);

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Keeps the inflated view, and in position it keeps the view type passed at creation.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public int position;
        public ItemViewHolder(View itemView, int position) {
            super(itemView);
            this.itemView = itemView;
            this.position = position;
        }
    }
}
