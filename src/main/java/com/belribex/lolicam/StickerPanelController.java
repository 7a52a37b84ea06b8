/*
 * Recycler adapter for a template strip with three row kinds: a null item becomes a "more" cell, a
 * TemplateInfo2 becomes a template cell and anything else is treated as a local image path string.
 * Binding gives each recycled view a selection border once, marks the row at selectedPosition,
 * then loads the image: through Fresco for paths and remote templates, or by decoding bytes read
 * from a local template file. secretValid decides whether remote templates show a lock view, and
 * refreshSecretState redraws every row when that flag changes.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.vapor.R;

import java.io.IOException;

public class StickerPanelController extends MultiTypeRecyclerAdapter<Object> {
    public Context context;
    /**
     * -1 means no row is selected; onBindItem compares it with each bound position.
     */
    public int selectedPosition = -1;
    /**
     * Cached result of the app_secret config check, read in the constructor and refreshed by
     * refreshSecretState.
     */
    public boolean secretValid;

    public StickerPanelController(Context context) {
        super(context);
        this.context = context;
        context.getResources().getBoolean(R.bool.is_google_play_edition);
        this.context.getResources().getString(R.string.app_id);
        // The two resource reads above discard their results; only this check changes state.
        this.secretValid = StringUtils.checkConfigEnabled(this.context, R.string.app_secret);
    }

    @Override
    public ImageSize[] getViewTypes() {
        // The numbers 0, 1 and 2 must match what getViewType returns.
        return new ImageSize[] {new ImageSize(0, R.layout.activity_cutpaste_zip_more_item ), new ImageSize(1, R.layout.activity_cutpaste_zip_ori_item ), new ImageSize(2, R.layout.activity_cutpaste_zip_item )};
    }

    public void refreshSecretState() {
        this.context.getResources().getBoolean(R.bool.is_google_play_edition);
        this.context.getResources().getString(R.string.app_id);
        boolean checkConfigEnabled = StringUtils.checkConfigEnabled(this.context, R.string.app_secret);
        if (this.secretValid != checkConfigEnabled) {
            this.secretValid = checkConfigEnabled;
            // Only a change triggers a redraw, and the range covers every item so each remote
            // template re-evaluates its lock view.
            notifyItemRangeChanged(0, this.items.size());
        }
    }

    @Override
    public int getViewType(int position) {
        if (this.items.get(position) == null) {
            return 0;
        }
        // Matching is by exact simple class name, so a subclass of TemplateInfo2 gets type 1 and
        // is bound as a path.
        if (this.items.get(position).getClass().getSimpleName().equals(TemplateInfo2.class.getSimpleName())) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindItem(int position, View view, int viewType, Object item) {
        if (viewType == 0) {
            TextView textView = (TextView)ShapeFactory.findView(view, R.id.txt_more);
            textView.setText(this.context.getResources().getString(R.string.cutpast_muban_more ));
            ImageView imageView = (ImageView)ShapeFactory.findView(view, R.id.igv_temple_new );
            // The badge shows only when templateNewShow is exactly 1.
            if (UserInfoStore.templateNewShow == 1L) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            ImageView frontView = (ImageView)ShapeFactory.findView(view, R.id.igv_front );
            // Recycled views keep their background, so the state list is built once per view, not
            // on every bind.
            if (frontView.getBackground() == null) {
                float cornerRadius = (float)LoliCamApplication.instance.getResources().getInteger(R.integer.zip_list_item_radius );
                StateDrawableBuilder stateBuilder = ShapeFactory.createStateList();
                ShapeBuilder selectedShape = ShapeFactory.createShape();
                selectedShape.setSolidColor("#00000000");
                selectedShape.setCornerRadius(this.context, cornerRadius);
                selectedShape.setStroke(this.context, 2.0f, this.context.getResources().getColor(R.color.muban_list_front_line ));
                // The selected state draws a 2.0 stroke in the muban_list_front_line color over a
                // transparent fill. The default state has the same corners and no stroke, so
                // unselected rows show no border.
                stateBuilder.addState(selectedShape.build(), true);
                ShapeBuilder defaultShape = ShapeFactory.createShape();
                defaultShape.setSolidColor("#00000000");
                defaultShape.setCornerRadius(this.context, cornerRadius);
                stateBuilder.defaultDrawable = defaultShape.build();
                StateListDrawable stateListDrawable = stateBuilder.build();
                int sdkInt = Build.VERSION.SDK_INT;
                frontView.setBackground(stateListDrawable);
            }
            // Only the row at selectedPosition shows the border; -1 matches no row.
            frontView.setSelected(this.selectedPosition == position);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView)ShapeFactory.findView(view, R.id.sim_sticker );
            if (viewType == 1) {
                String imagePath = (String) item;
                // 70 dp converted to pixels for both sides, so Fresco decodes a small thumbnail
                // instead of the full image.
                int imageSize = AppUtils.dipToPx(this.context, 70.0f);
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + imagePath))
                        .setResizeOptions(new ResizeOptions(imageSize, imageSize)).build();
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setImageRequest(imageRequest);
                // Passing the old controller lets Fresco reuse it when the view is recycled.
                controllerBuilder.setOldController(simpleDraweeView.getController());
                simpleDraweeView.setController(controllerBuilder.build());
            } else if (viewType == 2) {
                // The lock view is hidden first so a recycled view never keeps the previous row's
                // lock state.
                View findViewWithTag = view.findViewWithTag("ivLockTag");
                if (findViewWithTag != null) {
                    findViewWithTag.setVisibility(View.GONE);
                }
                TemplateInfo2 templateInfo2 = (TemplateInfo2) item;
                // A path starting with "http" marks a remote template: it shows its photoPath and
                // the lock view while secretValid is false.
                if (templateInfo2.getFilePath() != null && templateInfo2.getFilePath().startsWith("http")) {
                    if (findViewWithTag != null && !this.secretValid) {
                        findViewWithTag.setVisibility(View.VISIBLE);
                    } else if (findViewWithTag != null) {
                        findViewWithTag.setVisibility(View.GONE);
                    }
                    simpleDraweeView.setImageURI(templateInfo2.getPhotoPath());
                    return;
                } else {
                    if (findViewWithTag != null) {
                        findViewWithTag.setVisibility(View.GONE);
                    }
                    Context context = this.context;
                    String filePath = templateInfo2.getFilePath();
                    Bitmap bitmap = null;
                    if (filePath != null) {
                        try {
                            // Reads a segment of the local file through AppKeyProvider and decodes
                            // its bytes as a bitmap; an IOException or a null segment leaves the
                            // bitmap null.
                            ChunkHeader resourceData = new AppKeyProvider(context).loadSegment(context, filePath, 3, 1);
                            if (resourceData != null) {
                                byte[] bytes = resourceData.data;
                                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            }
                        } catch (IOException e) {
                        }
                    }
                    // A null bitmap clears whatever image a recycled view still showed.
                    simpleDraweeView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int i) {
    }

    /**
     * With keepSelection false, selection is cleared and the previously selected row is redrawn
     * without its border.
     */
    public void resetSelection(boolean keepSelection) {
        if (!keepSelection) {
            int previousPosition = this.selectedPosition;
            this.selectedPosition = -1;
            notifyItemChanged(previousPosition);
        }
    }
}
