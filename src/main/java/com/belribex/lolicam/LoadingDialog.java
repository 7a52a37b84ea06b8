/*
 * Shows a dialog with a rounded white panel, an optional message and a frame-by-frame loading
 * animation. onCreate inflates the layout and styles the panel through ShapeBuilder. When a view
 * tagged loading_icon exists, it gets an AnimatedImageDrawable built from four drawables, each
 * shown for the same time.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.vapor.R;

public class LoadingDialog extends Dialog {
    public Context context;
    public String message;
    public View rootLayout;
    public ImageView loadingIcon;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public LoadingDialog(Context context,int theme,String message){
        super(context,theme);
        this.context=context;
        this.message=message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        rootLayout = findViewById(R.id.root_layout);

        ShapeBuilder builder = ShapeFactory.createShape();
        builder.setSolidColor("#ffffff");
        builder.setCornerRadius(context, 5.0f);
        builder.applyTo(findViewById(R.id.loading_layout));

        // The view is looked up by tag under the root layout; if the layout has no such view, no
        // animation is set.
        loadingIcon = (ImageView) rootLayout.findViewWithTag("loading_icon");
        if (loadingIcon != null) {
            SequenceImage spec = createSpec();
            Drawable animationDrawable = new AnimatedImageDrawable(spec);
            loadingIcon.setImageDrawable(animationDrawable);
        }

        TextView tv = (TextView) findViewById(R.id.con_txt);
        // With a null or empty message, the layout's own text stays.
        if (!TextUtils.isEmpty(message)) {
            tv.setText(message);
        }
    }

    private SequenceImage createSpec() {
        final int[] imageArray = new int[]{R.drawable.loading_1, R.drawable.loading_2,R.drawable.loading_3,R.drawable.loading_4};
        // 1000/6 is about 166.67, which rounds to 167 ms per frame, so the four frames take about
        // 668 ms in all.
        final int frameTime = Math.round(1000f / 6f); //每秒约6帧
        final int[] timeArray = new int[imageArray.length];
        for (int i = 0; i < timeArray.length; i++) {
            timeArray[i] = frameTime;
        }
        return new SequenceImage(context, imageArray, timeArray, null);
    }
}
