/*
 * Shows a dialog for one template resource. onCreate inflates the layout, paints the panel, cancel
 * control and button with ShapeFactory shapes, loads the resource image through Fresco at a size
 * derived from its scale, and shows the author's nickname. All clicks go through the one onClick:
 * the nickname opens the author's page in WebActivity and the button dismisses the dialog. Cancel
 * clears the dismiss listener before cancelling, so a caller's dismiss listener fires when the
 * button closes the dialog but not when cancel is tapped.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.vapor.R;

/**
 * TemplateDetailDialog
 */
public class TemplateDetailDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public ApiResponse.ResourceItem detail;

    public TemplateDetailDialog(Context context, ApiResponse.ResourceItem detail) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name:
                // The cast requires the constructor's context to be an Activity; any other Context
                // throws ClassCastException when the nickname is tapped.
                WebActivity.start((Activity) context, detail.getUserIndexPage());
                break;
            case R.id.btn:
                dismiss();
                break;
            case R.id.cancel:
                setOnDismissListener(null);
                cancel();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_template_detail);

        ShapeBuilder panelShape = ShapeFactory.createShape();
        panelShape.setSolidColor(getContext().getResources().getColor(R.color.dialog_template_bg));
        // Corner radii and stroke width come from resources declared as plain floats, read through
        // getFloatResource.
        panelShape.setCornerRadius(getContext(), getFloatResource(getContext(),R.dimen.dialog_template_bg));
        panelShape.applyTo(findViewById(R.id.panel));

        ShapeBuilder cancelShape = ShapeFactory.createShape();
        cancelShape.shape = 1;
        cancelShape.setSolidColor(getContext().getResources().getColor(R.color.dialog_template_cancel));
        cancelShape.applyTo(findViewById(R.id.cancel));

        ShapeBuilder btnShape = ShapeFactory.createShape();
        btnShape.setGradient(GradientDrawable.Orientation.TL_BR,
                context.getResources().getColor(R.color.color_shade_temp_dialog_start),
                context.getResources().getColor(R.color.color_shade_temp_dialog_end));
        btnShape.setStroke(getContext(), getFloatResource(getContext(),R.dimen.dialog_template_btn_stoke), getContext().getResources().getColor(R.color.muban_bt_stoke));
        btnShape.setCornerRadius(getContext(), getFloatResource(getContext(),R.dimen.dialog_template_btn));
        btnShape.applyTo(findViewById(R.id.btn));

        SimpleDraweeView photo = (SimpleDraweeView) findViewById(R.id.photo);
        // The photo box is photoSize tall and scale times that wide, truncated by the cast: if
        // photoSize is 555 px, a scale of 0.75 gives 416 px. The resize options let Fresco decode
        // near that size instead of at the full source size.
        int photoSize = AppUtils.dipToPx(getContext(), 185.0F);
        int imageWidth = (int) (detail.getScale() * photoSize);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(detail.getImage()))
                .setResizeOptions(new ResizeOptions(imageWidth, photoSize)).build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(request);
        // Passing the old controller lets Fresco reuse the view's existing controller, and
        // autoplay starts animated images as soon as they load.
        controllerBuilder.setOldController(photo.getController());
        controllerBuilder.setAutoPlayAnimations(true);
        photo.setController(controllerBuilder.build());


        TextView name = (TextView) findViewById(R.id.name);
        name.setText(detail.getUNickname() + " >");
        name.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.btn);
        btn.setPadding(0,0,0,0);
        btn.setOnClickListener(this);

        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * Resolves references and returns the value with getFloat, so the resource must be a raw
     * float; no unit conversion is applied as it would be for a dimension.
     */
    public float getFloatResource(Context context, int id) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, true);
        return value.getFloat();
    }
}
