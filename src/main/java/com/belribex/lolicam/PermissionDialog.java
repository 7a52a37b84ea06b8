/*
 * Shows a dialog explaining why a permission is needed, with a confirm button and an optional
 * cancel button. The constructor inflates the layout and looks up its text views, onCreate styles
 * the dialog and buttons, setPermission fills in the title and body text, and setCallbacks wires
 * the buttons. The setters return the dialog so calls can be chained before it is shown.
 * Confirming also records in the permission preferences that the settings dialog was shown.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;

public class PermissionDialog extends Dialog {
    public TextView contentView;
    public BackPressedCallback backCallback;
    public TextView okView;
    public TextView cancelView;
    public TextView titleView;

    public interface BackPressedCallback {
        void onBack();
    }

    public interface PermissionDialogListener {
        void onCancel();

        void onConfirm();
    }

    @Override
    public void onBackPressed() {
        // The base call cancels the dialog when it is cancelable; the callback runs afterwards,
        // and only if one is set.
        super.onBackPressed();
        if (this.backCallback != null) {
            this.backCallback.onBack();
        }
    }

    public PermissionDialog(Context context, boolean hideCancel) {
        super(context, R.style.DialogTheme);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_setting_permissions, null));
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.contentView = (TextView) findViewById(R.id.tv_content);
        this.okView = (TextView) findViewById(R.id.tv_ok);
        this.cancelView = (TextView) findViewById(R.id.tv_cancel);
        // With hideCancel set, the cancel button is removed from the layout entirely, so only the
        // confirm button shows.
        if (hideCancel) {
            this.cancelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShapeBuilder shapeBuilder = ShapeFactory.createShape();
        // The dialog body gets an opaque white fill (-1 is 0xFFFFFFFF) with rounded corners of 12.
        shapeBuilder.setSolidColor(-1);
        shapeBuilder.setCornerRadius(getContext(), 12.0f);
        shapeBuilder.applyTo(findViewById(R.id.layout_dialog));
        shapeBuilder = ShapeFactory.createShape();
        shapeBuilder.setSolidColor(getContext().getResources().getColor(R.color.permission_setting_dialog_ok_btn));
        shapeBuilder.setCornerRadius(getContext(), (float) getContext().getResources().getInteger(R.integer.permission_setting_dialog_btn_radius));
        shapeBuilder.setStroke(getContext(), getContext().getResources().getInteger(R.integer.permission_grant_dialog_btn_stroke), getContext().getResources().getColor(R.color.permission_grant_dialog_stroke));
        shapeBuilder.applyTo(this.okView);
        shapeBuilder = ShapeFactory.createShape();
        // A fill of 0 is fully transparent, so the cancel button shows only its stroke outline.
        shapeBuilder.setSolidColor(0);
        shapeBuilder.setCornerRadius(getContext(), (float) getContext().getResources().getInteger(R.integer.permission_setting_dialog_btn_radius));
        shapeBuilder.setStroke(getContext(), getContext().getResources().getInteger(R.integer.permission_setting_dialog_cancel_btn_stroke), getContext().getResources().getColor(R.color.permission_setting_dialog_cancel_btn));
        shapeBuilder.applyTo(this.cancelView);
    }

    public PermissionDialog setPermission(String permission) {
        // Empty or null input leaves the texts as the layout defined them.
        if (TextUtils.isEmpty(permission)) {
            return this;
        }
        int code;
        // The permission string is first mapped to a code, then the code picks the texts. The two
        // storage permissions map to codes 0 and 1 and share the same texts. Any other permission
        // gets -1, which matches no case and changes nothing.
        switch (permission) {
            case "android.permission.CAMERA":
                code = 2;
                break;
            case "android.permission.READ_PHONE_STATE":
                code = 3;
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
                code = 1;
                break;
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                code = 0;
                break;
            default:
                code = -1;
                break;
        }
        switch (code) {
            case 0:
            case 1:
                this.titleView.setText(R.string.permissions_setting_dialog_storage_title);
                this.contentView.setText(R.string.permissions_setting_dialog_storage_content);
                break;
            case 2:
                this.titleView.setText(R.string.permissions_setting_dialog_camera_title);
                this.contentView.setText(R.string.permissions_setting_dialog_camera_content);
                break;
            case 3:
                this.titleView.setText(R.string.permissions_setting_dialog_phone_state_title);
                this.contentView.setText(R.string.permissions_setting_dialog_phone_state_content);
                break;
        }
        return this;
    }

    public PermissionDialog setCallbacks(final PermissionDialogListener listener) {
        this.okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; a null listener is allowed and
                // then the click only dismisses.
                PermissionDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                // The shown flag is saved only on confirm, after the listener returns; cancel
                // leaves it untouched.
                PermissionPrefs.getInstance(PermissionDialog.this.getContext()).setSettingsDialogShown(true);
            }
        });
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return this;
    }
}
