/*
 * Binds a list of sticker thumbnails loaded from app assets, each with a rounded background, a
 * foreground overlay and a lock badge. A sticker marked locked gets a dark overlay and a visible
 * badge unless the unlocked flag is true; that flag is computed once in the constructor. Every
 * other sticker gets a selectable overlay whose look follows selectedPosition. Image controllers
 * are built once per position and reused when views are rebound.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.vapor.R;

public class StickerAdapter extends MultiTypeRecyclerAdapter {
    /**
     * -1 matches no position, so no overlay starts selected. An index stored here marks that
     * position's overlay as selected on its next bind.
     */
    public int selectedPosition = -1;
    public Context context;
    public ScrawlWidthListFragment listener;
    /**
     * Keyed by adapter position and never cleared in this class, so a position keeps the
     * controller built on its first bind for the adapter's lifetime.
     */
    public SparseArray<DraweeController> controllerCache;
    /**
     * Set once from StringUtils.checkConfigEnabled with R.string.app_secret. When it is true, no
     * sticker is treated as locked.
     */
    public boolean unlocked;

    public StickerAdapter(ScrawlWidthListFragment listener, Context context) {
        super(context);
        this.context = context;
        this.listener = listener;
        context.getResources().getBoolean(R.bool.is_google_play_edition);
        context.getResources().getString(R.string.app_id);
        unlocked = StringUtils.checkConfigEnabled(context, R.string.app_secret);
        controllerCache = new SparseArray<>();
    }

    @Override
    public ImageSize[] getViewTypes() {
        // Only one view type exists, 0, and getViewType returns it for every position.
        return new ImageSize[]{
                new ImageSize(0, R.layout.activity_cutpaste_scrawl_item)
        };
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void onBindItem(final int position, View view, int viewType, Object item) {
        final ScrawlItem sticker = (ScrawlItem) item;
        if (viewType == 0) {
            SimpleDraweeView thumbView;
            //初始化与设置Item渲染大小
            float radius = LoliCamApplication.instance.getResources().getInteger(R.integer.scrawl_list_item_radius);
            {
                thumbView = (SimpleDraweeView) ShapeFactory.findView(view, R.id.sim_scrawl);
                ShapeBuilder itemLayoutShape = ShapeFactory.createShape();
                itemLayoutShape.setSolidColor(context.getResources().getColor(R.color.scrawl_list_item_bg));
                itemLayoutShape.setCornerRadius(context, radius);
                itemLayoutShape.applyTo(thumbView);

                final ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
                ImageLayoutListener imageLayoutListener = new ImageLayoutListener(this, layoutParams, thumbView);
                if (controllerCache.get(position) == null) {
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    controllerBuilder.setControllerListener(imageLayoutListener);
                    controllerBuilder.setUri(Uri.parse("asset://assets/b/" + sticker.getThumb()));
                    DraweeController controller = controllerBuilder.build();
                    controllerCache.put(position, controller);
                }
                // Setting the controller only when it differs keeps a recycled view from
                // restarting a load it already shows.
                if (thumbView.getController() != controllerCache.get(position)) {
                    thumbView.setController(controllerCache.get(position));
                }
            }

            //替换前景UI
            {
                ImageView imgView = (ImageView) ShapeFactory.findView(view, R.id.igv_front);
                // The overlay shares the thumbnail's layout params object, so it takes the same
                // size.
                imgView.setLayoutParams(thumbView.getLayoutParams());
                // A locked sticker gets only a translucent rounded default drawable with no
                // selected state. Otherwise the state list pairs a stroked drawable for the added
                // state with a separate stroked default.
                if (sticker.isLock() && !unlocked) {
                    StateDrawableBuilder builder = ShapeFactory.createStateList();

                    ShapeBuilder frontLayoutShape = ShapeFactory.createShape();
                    frontLayoutShape.setSolidColor("#33000000");
                    frontLayoutShape.setCornerRadius(context, radius);
                    builder.defaultDrawable = frontLayoutShape.build();
                    StateListDrawable stateListDrawable = builder.build();
                    // setBackground exists from API 16, Jelly Bean. Older devices fall back to the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imgView.setBackground(stateListDrawable);
                    } else {
                        //noinspection deprecation,ResourceType
                        imgView.setBackgroundDrawable(stateListDrawable);
                    }
                } else {
                    StateDrawableBuilder builder = ShapeFactory.createStateList();

                    ShapeBuilder selectFrontLayoutShape = ShapeFactory.createShape();
                    selectFrontLayoutShape.setSolidColor(context.getResources().getColor(R.color.scrawl_list_front_bg));
                    selectFrontLayoutShape.setCornerRadius(context, radius);
                    selectFrontLayoutShape.setStroke(context, context.getResources().getInteger(R.integer.scrawl_list_front_stroke), context.getResources().getColor(R.color.scrawl_list_front_line));
                    builder.addState(selectFrontLayoutShape.build(), true);

                    ShapeBuilder defaultFrontLayoutShape = ShapeFactory.createShape();
                    defaultFrontLayoutShape.setSolidColor(context.getResources().getColor(R.color.scrawl_list_front_normal));
                    defaultFrontLayoutShape.setCornerRadius(context, radius);
                    defaultFrontLayoutShape.setStroke(context, context.getResources().getInteger(R.integer.scrawl_list_front_stroke), context.getResources().getColor(R.color.scrawl_list_front_normal_line));
                    builder.defaultDrawable = defaultFrontLayoutShape.build();
                    StateListDrawable defaultStateList = builder.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imgView.setBackground(defaultStateList);
                    } else {
                        //noinspection deprecation,ResourceType
                        imgView.setBackgroundDrawable(defaultStateList);
                    }
                }
                // This flag chooses which drawable of the state list shows. The highlight moves
                // only when items are rebound after selectedPosition changes.
                imgView.setSelected(selectedPosition == position);
            }

            //标识贴纸是否需要解锁
            View lockView = ShapeFactory.findView(view, R.id.iv_filter_lock);
            // INVISIBLE keeps the badge's space in the layout while it is hidden.
            lockView.setVisibility(sticker.isLock() && !unlocked ? View.VISIBLE : View.INVISIBLE);

            //设置选中事件
            view.setOnClickListener(new StickerClickListener(this, position, sticker));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }


}
