/*
 * Shows a confirmation dialog with a title, a message and caller-supplied labels on a cancel and a
 * confirm button, all styled in code with ShapeBuilder backgrounds. The texts given to the
 * constructor reach the views in onCreate, and either button dismisses the dialog before calling
 * its optional listener.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;

public class ConfirmDialog2 extends Dialog implements View.OnClickListener {
    public Context context;
    /**
     * Optional; read at click time, so it can be assigned any time before the user taps.
     */
    public View.OnClickListener sureListener;
    public View.OnClickListener cancelListener;
    public String messageText;
    public String cancelText;
    public String sureText;
    public String titleText;

    /**
     * Only stores the texts; they are written into the views in onCreate, so changing these fields
     * after the dialog was first created has no visible effect.
     */
    public ConfirmDialog2(Context context, String title, String message, String cancel, String sure) {
        super(context, R.style.DialogTheme);
        this.titleText = title;
        this.messageText = message;
        this.cancelText = cancel;
        this.sureText = sure;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before each listener runs, and with a null listener a tap just
        // closes it; other view ids are ignored.
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                if (null != cancelListener) {
                    cancelListener.onClick(view);
                }
                break;
            case R.id.tv_sure:
                dismiss();
                if (null != sureListener) {
                    sureListener.onClick(view);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pro_exit);

        // White background with 10 corner radius behind the whole content.
        ShapeBuilder contentShape = ShapeFactory.createShape();
        contentShape.setSolidColor(Color.WHITE);
        contentShape.setCornerRadius(context, 10.0F);
        contentShape.applyTo(findViewById(R.id.cl_content));

        ((TextView) findViewById(R.id.tv_title)).setText(titleText);
        ((TextView) findViewById(R.id.tv_msg)).setText(messageText);

        // Cancel gets a transparent fill with a dark outline; the confirm button below has the
        // same outline but a solid fill.
        TextView tvCancel = findViewById(R.id.tv_cancel);
        ShapeBuilder cancelShape = ShapeFactory.createShape();
        cancelShape.setSolidColor(Color.TRANSPARENT);
        cancelShape.setCornerRadius(context, 4.0F);
        cancelShape.setStroke(context, 2.0F, 0xFF282828);
        cancelShape.applyTo(tvCancel);
        tvCancel.setText(cancelText);
        tvCancel.setOnClickListener(this);

        TextView tvSure = findViewById(R.id.tv_sure);
        ShapeBuilder sureShape = ShapeFactory.createShape();
        sureShape.setSolidColor(0xFF3FFFE3);
        sureShape.setCornerRadius(context, 4.0F);
        sureShape.setStroke(context, 2.0F, 0xFF282828);
        sureShape.applyTo(tvSure);
        tvSure.setText(sureText);
        tvSure.setOnClickListener(this);
    }
}
