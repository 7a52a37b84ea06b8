/*
 * Binds adjustment effects into a list with a single row layout. Each row shows the effect's name,
 * a lock badge unless the effect is free or the app is unlocked, and an icon and background that
 * switch to the selected look only for the row at selectedIndex. The two-state background is built
 * once per row view and kept when the row is reused, so later binds only flip the view's selected
 * state. selectedIndex is read only while binding, so moving the highlight means changing it and
 * binding the rows again.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.vapor.R;

public class AdjustmentItemAdapter extends MultiTypeRecyclerAdapter<EffectConfig> {
    public Context context;
    /**
     * -1 matches no position, so no row looks selected until this is set.
     */
    public int selectedIndex = -1;
    /**
     * Set once in the constructor from the app_secret config check; when true, every bound row
     * hides its lock badge whatever the effect's free flag is.
     */
    public boolean isUnlocked;

    @SuppressLint({"ResourceType", "ResourceAsColor"})
    public AdjustmentItemAdapter(FilterListFragment2 fragment, Context context) {
        super(context);
        this.context = context;
        this.context.getResources().getBoolean(R.bool.is_google_play_edition);
        this.context.getResources().getString(R.string.app_id);
        this.isUnlocked = StringUtils.checkConfigEnabled(this.context, R.string.app_secret);
    }

    @Override
    @SuppressLint({"WrongViewCast"})
    public void onBindItem(int position, View item, int itemType, EffectConfig data) {
        EffectConfig config = data;
        if (itemType == 0) {
            Context itemContext = item.getContext();
            View view = ShapeFactory.findView(item, R.id.adjustment_bg);
            View root = ShapeFactory.findView(item, R.id.root_layout);
            // The background is built only for views that have none, so a reused row keeps the
            // drawable made on its first bind instead of building a new one each time.
            if (view.getBackground() == null) {
                StateDrawableBuilder stateBuilder = ShapeFactory.createStateList();
                ShapeBuilder selectedShape = ShapeFactory.createShape();
                selectedShape.shape = 0;
                selectedShape.setGradient(GradientDrawable.Orientation.TOP_BOTTOM, this.context.getResources().getColor(R.color.color_shade_start), this.context.getResources().getColor(R.color.color_shade_end));
                selectedShape.setStroke(itemContext, getDimenFloat(this.context, R.dimen.adjust_item_selected_stroke), this.context.getResources().getColor(R.color.adjust_item_bg_selected_stroke));
                selectedShape.setCornerRadius(this.context, (float) this.context.getResources().getInteger(R.integer.adjust_item_radius));
                // The gradient shape is added as a state of the list and the solid shape becomes
                // its default; the setSelected calls below change the view's selected state, which
                // the StateListDrawable reads to pick one of them.
                stateBuilder.addState(selectedShape.build(), true);
                ShapeBuilder normalShape = ShapeFactory.createShape();
                normalShape.shape = 0;
                normalShape.setSolidColor(this.context, R.color.adjust_item_bg_normal);
                normalShape.setStroke(itemContext, getDimenFloat(this.context, R.dimen.adjust_item_normal_stroke), this.context.getResources().getColor(R.color.adjust_item_bg_normal_stroke));
                normalShape.setCornerRadius(this.context, (float) this.context.getResources().getInteger(R.integer.adjust_item_radius));
                stateBuilder.defaultDrawable = normalShape.build();
                StateListDrawable background = stateBuilder.build();
                int i = Build.VERSION.SDK_INT;
                view.setBackground(background);
            }
            ((TextView) ShapeFactory.findView(item, R.id.adjustment_name)).setText(this.context.getResources().getString(config.getResId()));
            ImageView iconView = (ImageView) ShapeFactory.findView(item, R.id.adjustment_icon);
            // The badge is looked up by tag under root_layout and may be missing from the layout,
            // so both branches check it for null before touching it.
            ImageView unlock = (ImageView) root.findViewWithTag("adjustment_unlock");
            // A reused row may still show the previous row's badge setting, so the badge is set to
            // visible or gone on every bind, never left as it was.
            if (config.isFree() || this.isUnlocked) {
                if (unlock != null) {
                    unlock.setVisibility(View.GONE);
                }
            } else if (unlock != null) {
                unlock.setVisibility(View.VISIBLE);
            }
            // Both branches set the icon and the selected state, because a reused view keeps
            // whatever the previous row left; the early return keeps the normal icon away from the
            // selected row.
            if (this.selectedIndex == position) {
                iconView.setImageResource(config.getSelectedDrawableId());
                view.setSelected(true);
                return;
            }
            iconView.setImageResource(config.getNormalDrawableId());
            view.setSelected(false);
        }
    }

    @Override
    public ImageSize[] getViewTypes() {
        // The single entry pairs type 0 with list_item_adjustment, and getViewType returns 0 for
        // every position, which is the only type onBindItem handles.
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_adjustment)};
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void onItemClick(View item, int position) {
    }

    /**
     * Reads the resource through TypedValue with references resolved and returns its data as a
     * float, so the resource must hold a float-typed value.
     */
    public final float getDimenFloat(Context context, int resId) {
        TypedValue floatValue = new TypedValue();
        context.getResources().getValue(resId, floatValue, true);
        return floatValue.getFloat();
    }
}
