/*
 * Shows a title, a message and one or two buttons on the tips layout, and reports OK or Cancel to
 * a LogoutCallback. create stores every text and the button mode in the arguments Bundle, and
 * onCreateView reads them back. Each button closes the dialog first and then calls the callback.
 * show skips a second display and also skips showing once the FragmentManager has saved its state.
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

import com.belribex.vapor.R;

/**
 * Account message dialog (kick-off, account error) on the tips layout. A single-button dialog
 * can't be cancelled: the user has to press OK.
 */
public class LogoutDialogHost extends DialogFragment {
    /**
     * May be null; the button clicks check for null before calling it.
     */
    public LogoutCallback callback;
    public TextView messageView;

    public interface LogoutCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Values go into the arguments rather than fields, so the framework can give them back when it
     * recreates the fragment.
     */
    public static LogoutDialogHost create(String title, String content, String okText, String cancelText, boolean singleButton) {
        LogoutDialogHost dialog = new LogoutDialogHost();
        Bundle args = new Bundle();
        args.putString("extraTitle", title);
        args.putString("extraContent", content);
        args.putString("extraOKText", okText);
        args.putString("extraCancelText", cancelText);
        args.putBoolean("extraSingleButton", singleButton);
        dialog.setArguments(args);
        // With one button the dialog is not cancelable, so Back or an outside tap does nothing and
        // only OK closes it.
        dialog.setCancelable(!singleButton);
        return dialog;
    }

    public void setCallback(LogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout params are not applied; the
        // dialog window holds the view.
        View view = inflater.inflate(R.layout.dialog_tips, null);
        Bundle data = getArguments();
        ((TextView) view.findViewById(R.id.tv_title)).setText(data.getString("extraTitle", ""));
        messageView = (TextView) view.findViewById(R.id.tv_message);
        messageView.setText(data.getString("extraContent", ""));
        // The tips line of the shared layout is never used here.
        view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
        TextView okView = (TextView) view.findViewById(R.id.tv_ok);
        okView.setText(data.getString("extraOKText", ""));
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setText(data.getString("extraCancelText", ""));
        // The single-button flag only hides the Cancel view; its text is still set above.
        cancelView.setVisibility(data.getBoolean("extraSingleButton") ? View.GONE : View.VISIBLE);

        // Gives the dialog body a white background with a corner radius of 12.
        ShapeBuilder shapeLayout = ShapeFactory.createShape();
        shapeLayout.setSolidColor(0xFFFFFFFF);
        shapeLayout.setCornerRadius(getContext(), 12);
        shapeLayout.applyTo(view.findViewById(R.id.layout_dialog));

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw when state is already saved, so the
                // callback below still runs.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Skips a dialog already showing; after state is saved the dialog is not shown.
        try {
            // getDialog is non-null only after the dialog has been created, so a fragment that was
            // never shown always gets past this check.
            Dialog dialog = getDialog();
            if (fm == null || (dialog != null && dialog.isShowing())) return;
            // show commits a fragment transaction, which throws IllegalStateException after
            // onSaveInstanceState; that case is caught and the dialog just isn't shown.
            super.show(fm, tag);
        } catch (IllegalStateException e) {
        }
    }
}
