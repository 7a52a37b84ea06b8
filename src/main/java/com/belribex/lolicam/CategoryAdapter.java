/*
 * Drives a horizontal strip of category tabs in which every tab gets an equal share of the screen
 * width. Each tab shows the name of a StickerCategory or TemplateTabData.TemplateCategory item,
 * and the selected tab is marked through the selected state of its text and underline views.
 * setItems computes the width that onBindItem applies to each row. The color list and the layered
 * drawables are built once per view and then reused when recycled views are rebound.
 * setSelectedIndex refreshes only the rows whose selected state changes.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.vapor.R;

import java.util.List;

public class CategoryAdapter extends MultiTypeRecyclerAdapter<Object> {

    /**
     * Position drawn as selected. A value of -1 means no row was selected, and setSelectedIndex
     * then skips refreshing an old row.
     */
    public int selectedIndex = 0;
    /**
     * Pixel width applied to every row on bind, recomputed by each setItems call.
     */
    public int itemWidth;
    public int screenWidth;

    public CategoryAdapter(Context context) {
        super(context);
        // Read once here. setItems divides this stored value, so the display is not queried again.
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @Override
    public ImageSize[] getViewTypes() {
        // The only entry uses type 0 with the category row layout, which matches getViewType
        // returning 0 for every position.
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_category)};
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Only the old and new rows are rebound. Moving from 0 to 3 refreshes rows 0 and 3, and
     * passing the current index refreshes nothing.
     */
    public void setSelectedIndex(int index) {
        int preIndex = selectedIndex;
        selectedIndex = index;
        if (preIndex != index) {
            if (preIndex != -1) {
                notifyItemChanged(preIndex);
            }
            notifyItemChanged(index);
        }
    }

    @Override
    public void setItems(List<Object> items, boolean clear) {
        // This is integer division: 1080 px over 7 items gives 154 px each, and the last 2 px stay
        // empty. An empty list keeps the full width. "clear" only controls the notify call; the old
        // items are always replaced.
        itemWidth = items.isEmpty() ? screenWidth : screenWidth / items.size();
        this.items.clear();
        this.items.addAll(items);
        if (clear) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindItem(int position, View itemView, int type, Object item) {
        // Set on every bind so that recycled rows match the width from the latest setItems call.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        itemView.setLayoutParams(layoutParams);

        TextView textView = (TextView) ShapeFactory.findView(itemView, R.id.tv_category);
        String name = "";
        // Items of any other type show an empty name.
        if (item instanceof StickerCategory) {
            name = ((StickerCategory) item).getName();
        } else if (item instanceof TemplateTabData.TemplateCategory) {
            name = ((TemplateTabData.TemplateCategory) item).getName();
        }
        textView.setText(name);
        // the tag marks a text view whose color states are already set
        if (textView.getTag() == null) {
            ColorStateListBuilder colorStateListBuilder = ShapeFactory.createColorStateBuilder();
            colorStateListBuilder.addState(textView.getContext().getResources().getColor(R.color.muban_more_list_txt_select), true);
            colorStateListBuilder.setDefaultColor(textView.getContext().getResources().getColor(R.color.muban_more_list_txt));
            textView.setTextColor(colorStateListBuilder.build());
            textView.setTag(new Object());
        }
        // Picks between the two colors of the list built above: the select color when selected,
        // otherwise the default.
        textView.setSelected(selectedIndex == position);

        ImageView viewLine = (ImageView) ShapeFactory.findView(itemView, R.id.tv_category_bottom_line);
        // A recycled view keeps the drawable it was given earlier, so the state drawable is built
        // only for views that have none yet.
        if (viewLine.getDrawable() == null) {
            Context context = viewLine.getContext();

            StateDrawableBuilder stateListDrawableBuilder = ShapeFactory.createStateList();

            // The selected state stacks two rounded layers: the line color first, then the item
            // background with its last offset set to 3 instead of 0.
            GradientBuilder gradientBuilder = ShapeFactory.createGradientBuilder();
            ShapeBuilder lineBuilder = ShapeFactory.createShape();
            lineBuilder.setSolidColor(viewLine.getContext().getResources().getColor(R.color.muban_more_list_item_line));
            lineBuilder.setCornerRadius(viewLine.getContext(), viewLine.getContext().getResources().getInteger(R.integer.muban_category_bg_select_radius));
            gradientBuilder.addLayer(lineBuilder.build(), context, 0, 0, 0, 0);

            ShapeBuilder builder = ShapeFactory.createShape();
            builder.setSolidColor(viewLine.getContext().getResources().getColor(R.color.muban_more_list_item_bg));
            builder.setCornerRadius(viewLine.getContext(), viewLine.getContext().getResources().getInteger(R.integer.muban_category_bg_select_radius));
            gradientBuilder.addLayer(builder.build(), context, 0, 0, 0, 3);

            stateListDrawableBuilder.addState(gradientBuilder.build(), true);

            ShapeBuilder defaultShapeBuilder = ShapeFactory.createShape();
            defaultShapeBuilder.setSolidColor(viewLine.getContext().getResources().getColor(R.color.muban_more_list_item_bg));
            // The unselected state is the plain background color with no rounded corners and no
            // line color.
            stateListDrawableBuilder.defaultDrawable = defaultShapeBuilder.build();

            viewLine.setImageDrawable(stateListDrawableBuilder.build());
        }
        viewLine.setSelected(selectedIndex == position);
    }

    @Override
    public int getViewType(int position) {
        // Every position uses the single type 0 declared in getViewTypes.
        return 0;
    }
}
