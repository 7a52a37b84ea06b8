/*
 * Shows a styled tips dialog whose title, message, tips and two button labels come from the
 * argument bundle. Back press and the cancel button both call the listener's onCancel. The OK
 * button dismisses the binding activity's login prompt, clears the session's user info and both
 * tokens, resets image quality to 0 and starts LoginActivity. None of these act when listener is
 * null, and dismiss and show are guarded so that repeated calls do nothing.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.vapor.R;

public class TipsDialogFragment extends DialogFragment {

    /**
     * Declared as Callback but cast to BindingActivity.TipsDialogCallback at each use, so any
     * other Callback implementation raises ClassCastException on the first click or back press.
     */
    public Callback listener;

    public interface Callback {

    }

    public TextView titleView;
    public TextView messageView;
    public TextView tipsView;
    public TextView okView;
    public TextView cancelView;

    @Override
    public void dismiss() {
        // With no dialog, or one already hidden, dismiss returns early, so a second call is a
        // no-op.
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog reads getTheme() to build the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            // Back press does not close the dialog by itself; it only notifies the listener, so
            // the dialog stays open when listener is null.
            @Override
            public void onBackPressed() {
                if (null != listener) {
                    ((BindingActivity.TipsDialogCallback) listener).onCancel();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tips, null);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        tipsView = (TextView) view.findViewById(R.id.tv_tips);
        okView = (TextView) view.findViewById(R.id.tv_ok);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        ShapeBuilder shapeLayout = ShapeFactory.createShape();
        // Opaque white fill with a corner radius of 12 for the dialog panel; the cancel button
        // below gets a transparent fill, so only its stroke shows.
        shapeLayout.setSolidColor(0xFFFFFFFF);
        shapeLayout.setCornerRadius(getContext(), 12);
        shapeLayout.applyTo(view.findViewById(R.id.layout_dialog));

        ShapeBuilder btnOk = ShapeFactory.createShape();
        btnOk.setSolidColor(getContext().getResources().getColor(R.color.permission_setting_dialog_ok_btn)); // permission.setting.dialog.ok.btn
        btnOk.setCornerRadius(getContext(), getContext().getResources().getInteger(R.integer.permission_setting_dialog_btn_radius)); // permission.setting.dialog.btn.radius
        btnOk.setStroke(getContext(), getContext().getResources().getInteger(R.integer.permission_grant_dialog_btn_stroke), getContext().getResources().getColor(R.color.permission_grant_dialog_stroke)); //permission.grant.dialog.btn.stroke permission.grant.dialog.stroke
        btnOk.applyTo(okView);


        ShapeBuilder btnCancel = ShapeFactory.createShape();
        btnCancel.setSolidColor(0x00000000);
        btnCancel.setCornerRadius(getContext(), getContext().getResources().getInteger(R.integer.permission_setting_dialog_btn_radius)); // permission.setting.dialog.btn.radius
        btnCancel.setStroke(getContext(), getContext().getResources().getInteger(R.integer.permission_setting_dialog_cancel_btn_stroke), getContext().getResources().getColor(R.color.permission_setting_dialog_cancel_btn)); //permission.setting.dialog.cancel.btn.stroke permission.setting.dialog.cancel.btn
        btnCancel.applyTo(cancelView);

        Bundle data = getArguments();
        // Without arguments, the text views keep their layout text; a key missing from the bundle
        // sets empty text.
        if (data != null) {
            titleView.setText(data.getString("extraTitle", ""));
            messageView.setText(data.getString("extraContent", ""));
            tipsView.setText(data.getString("extraTips", ""));
            okView.setText(data.getString("extraOKText", ""));
            cancelView.setText(data.getString("extraCancelText", ""));
        }

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Dismisses the login prompt owned by the callback's activity; this dialog
                    // itself is not dismissed by the OK click.
                    BindingActivity.getLoginPromptDialog(((BindingActivity.TipsDialogCallback) listener).activity).dismiss();

                    UserSession.getInstance().setUserInfo(null);
                    UserSession.getInstance().token = null;
                    UserSession.getInstance().refreshToken = null;

                    UserPrefs.setImageQuality(((BindingActivity.TipsDialogCallback) listener).activity, 0);

                    LoginActivity.start((((BindingActivity.TipsDialogCallback) listener).activity), 1);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    ((BindingActivity.TipsDialogCallback) listener).onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            // A null manager or an already showing dialog makes show a no-op.
            if (null == fm || (getDialog() != null && getDialog().isShowing()))
                return;
            super.show(fm, tag);
        } catch (IllegalStateException e) {
            // state already saved, dialog not shown
        }
    }
}
