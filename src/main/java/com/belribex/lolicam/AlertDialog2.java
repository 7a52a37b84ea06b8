package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.vapor.R;

/**
 * Dialog that explains the permissions about to be asked for: one row (icon, title, text) per
 * permission in contentLayout, and a confirm button whose listener the caller sets.
 */
public class AlertDialog2 extends Dialog {
    public final View rootView;
    public final LinearLayout contentLayout;
    public final View confirmButton;

    public AlertDialog2(Context context) {
        super(context, R.style.DialogTheme);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_grant, null);
        contentLayout = rootView.findViewById(R.id.permission_grant_content);
        confirmButton = rootView.findViewById(R.id.permission_grant_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
    }

    /** One explanation row; the caller adds it to contentLayout. */
    public View createPermissionView(int iconRes, int titleRes, int contentRes) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.item_permission_grant, contentLayout, false);
        ((ImageView) row.findViewById(R.id.permission_grant_icon)).setImageResource(iconRes);
        ((TextView) row.findViewById(R.id.permission_grant_title)).setText(titleRes);
        ((TextView) row.findViewById(R.id.permission_grant_text)).setText(contentRes);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
