/*
 * Shows a confirmation dialog with a message and up to two buttons, each styled when the dialog is
 * created: a rounded white body, an outlined cancel button and a gradient sure button, all built
 * through ShapeFactory. The texts and listeners are public fields that onCreate and onClick read,
 * so they must be set before the dialog is shown or clicked. The dialog is itself the click
 * listener of both buttons, and it dismisses before calling the matching listener.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;

public class ConfirmDialog3 extends Dialog implements View.OnClickListener {
    /**
     * Both listeners are optional; when one is null, its button only dismisses the dialog.
     */
    public View.OnClickListener sureListener;
    public View.OnClickListener cancelListener;
    public String message;
    public String cancelText;
    public String sureText;
    public Context context;

    /**
     * Stores the texts for onCreate. A null strCancel hides the cancel button there, and only this
     * constructor can pass null, because the two-argument one always supplies a text.
     */
    public ConfirmDialog3(Context mContext, String msg, String strCancel, String strSure) {
        super(mContext, R.style.DialogTheme);
        message = msg;
        cancelText = strCancel;
        sureText = strSure;
        context = mContext;

    }

    /** The message with the default texts: the platform's cancel and the app's sure. */
    public ConfirmDialog3(Context mContext, String msg) {
        this(mContext, msg, mContext.getString(android.R.string.cancel), mContext.getString(R.string.app_sure));
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id, so clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                break;
            case R.id.tv_sure:
                dismiss();
                if (sureListener != null) {
                    sureListener.onClick(view);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        //主体背景
        ShapeBuilder builderMain = ShapeFactory.createShape();
        builderMain.setSolidColor(context.getResources().getColor(R.color.white_bg));
        builderMain.setCornerRadius(context, context.getResources().getInteger(R.integer.dialog_radius));
        builderMain.applyTo(findViewById(R.id.cl_content));

        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setText(message);

        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        //取消按钮背景
        ShapeBuilder builderCancel = ShapeFactory.createShape();
        builderCancel.setSolidColor(context.getResources().getColor(R.color.white_bg));
        builderCancel.setCornerRadius(context, context.getResources().getInteger(R.integer.dialog_btn_radius));
        // The stroke width is read through a TypedValue with references resolved and passed on as
        // a raw float rather than as a dimension.
        TypedValue typedValueViewAlpha = new TypedValue();
        context.getResources().getValue(R.dimen.dialog_btn_stroke_cancel_width, typedValueViewAlpha, true);
        builderCancel.setStroke(context,typedValueViewAlpha.getFloat(), context.getResources().getColor(R.color.dialog_txt_cancel_color));
        builderCancel.applyTo(tv_cancel);

        tv_cancel.setText(cancelText);
        tv_cancel.setOnClickListener(this);
        // Without a cancel text it is a one-button dialog (the lock dialogs), so there is no way
        // around the sure button.
        if (cancelText == null) {
            tv_cancel.setVisibility(View.GONE);
        }

        TextView tv_sure = (TextView) findViewById(R.id.tv_sure);
        //确定按钮背景
        ShapeBuilder builderOK = ShapeFactory.createShape();
        // Unlike the solid cancel button, the sure button gets a top-left to bottom-right gradient
        // between two colour resources, with its own stroke width and colour.
        builderOK.setGradient(GradientDrawable.Orientation.TL_BR,context.getResources().getColor(R.color.color_shade_message_dialog_start),context.getResources().getColor(R.color.color_shade_message_dialog_end));
        builderOK.setCornerRadius(context, context.getResources().getInteger(R.integer.dialog_btn_radius));
        TypedValue typedValueViewAlpha1 = new TypedValue();
        context.getResources().getValue(R.dimen.dialog_btn_stroke_ok_width, typedValueViewAlpha1, true);
        builderOK.setStroke(context, typedValueViewAlpha1.getFloat(), context.getResources().getColor(R.color.dialog_txt_ok_color));

        builderOK.applyTo(tv_sure);
        tv_sure.setText(sureText);
        tv_sure.setOnClickListener(this);
    }
}
