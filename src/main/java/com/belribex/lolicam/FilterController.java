package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.vapor.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the filter strip. Each item shows the fragment's photo run through its filter (the
 * first item, the original, unfiltered); a tap selects it and tells the fragment's FilterCallback.
 */
public class FilterController extends RecyclerView.Adapter<FilterController.ItemHolder> {

    public final FilterFragment fragment;
    public final Context context;
    public List<FilterParams> items = new ArrayList<>();
    public int selectedIndex = -1;
    /** Full-size renderer of the chosen filter, when the host keeps one. */
    public FilterRenderer renderer;
    /** Renders the thumbnails; built by LoadFilterTask from the photo. */
    public BitmapFilter bitmapFilter;
    /** Pro edition: no lock is shown on paid filters. */
    public boolean editionEnabled;

    public FilterController(FilterFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /** Replaces the list; the selected filter stays selected by id. */
    public void setItems(List<FilterParams> list, boolean notify) {
        int selectedId = selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex).getId() : -1;
        items = new ArrayList<>(list);
        selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (selectedId != -1 && items.get(i).getId() == selectedId) {
                selectedIndex = i;
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** Selects the filter with this id, as a tap on it would. */
    public void setItems(String id, boolean notify) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i).getId()).equals(id)) {
                onUnlockClicked(i, items.get(i), notify);
                return;
            }
        }
    }

    /** Selects the filter with this name (a template's filter), as setItems(id, notify) does by id. */
    public void setFilterByName(String name, boolean notify) {
        for (int i = 0; i < items.size(); i++) {
            if (name != null && name.equals(items.get(i).getName())) {
                onUnlockClicked(i, items.get(i), notify);
                return;
            }
        }
    }

    /**
     * Selects the item: the original hides the strength bar, any other filter shows it. With
     * notify set the callback hears of it (reset for the original); without, only the strip
     * follows a choice made elsewhere. A locked item opens the Pro page instead of being chosen.
     */
    public void onUnlockClicked(int position, FilterParams item, boolean notify) {
        if (notify && !item.isFree() && !editionEnabled) {
            PaymentActivity.startWithAnimation(fragment.getActivity(), "从滤镜");
            return;
        }
        int last = selectedIndex;
        selectedIndex = position;
        if (last != -1) {
            notifyItemChanged(last);
        }
        notifyItemChanged(position);
        fragment.filterRecyclerView.smoothScrollToPosition(position);
        FilterFragment.FilterCallback callback = notify ? fragment.filterCallback : null;
        if (position == 0) {
            fragment.alphaSeekBar.setVisibility(View.GONE);
            if (callback != null) {
                callback.onFilterReset();
            }
        } else {
            fragment.alphaSeekBar.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onFilterSelected(item);
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.list_item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        FilterParams item = items.get(position);
        holder.itemView.setSelected(position == selectedIndex);
        holder.nameView.setText(item.getName());
        holder.lockView.setVisibility(!item.isFree() && !editionEnabled ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new UnlockClickListener(this, item, position));
        String photo = fragment.photoPath;
        if (photo == null) {
            return;
        }
        Uri uri = new File(photo).exists() ? Uri.fromFile(new File(photo)) : Uri.parse("asset:///" + photo);
        int size = AppUtils.dipToPx(context, 60);
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(size, size));
        if (position != 0 && bitmapFilter != null && item.getFilterPath() != null) {
            request.setPostprocessor(new FilterPosterProcessor(context, item, bitmapFilter, fragment.cameraFilter ? 1 : 2));
        }
        holder.thumbView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build()).setOldController(holder.thumbView.getController()).build());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView thumbView;
        public final TextView nameView;
        public final ImageView lockView;

        public ItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.filter_thumb);
            nameView = itemView.findViewById(R.id.filter_name);
            lockView = itemView.findViewById(R.id.filter_lock);
        }
    }
}
