package com.belribex.lolicam;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belribex.vapor.R;

/**
 * Asks whether to leave a screen. The buttons only report to the callback, which decides whether
 * to leave or dismiss; the callback must be set before the dialog is shown.
 */
public class QuitDialogFragment extends DialogFragment {
    public QuitDialogListener callback;

    public interface QuitDialogListener {
        void onConfirm();

        void onCancel();
    }

    /** The texts go into the arguments so they survive recreation. */
    public static QuitDialogFragment newInstance(String title, String affirm, String cancel) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("affirm", affirm);
        bundle.putString("cancel", cancel);
        QuitDialogFragment fragment = new QuitDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_quit, container, false);
        ((TextView) view.findViewById(R.id.quit_title)).setText(getArguments().getString("title"));
        Button affirm = (Button) view.findViewById(R.id.quit_affirm);
        affirm.setText(getArguments().getString("affirm"));
        affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
            }
        });
        Button cancel = (Button) view.findViewById(R.id.quit_cancel);
        cancel.setText(getArguments().getString("cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        return view;
    }

    /** Ignores a show while one is already on screen. */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (getDialog() != null && getDialog().isShowing()) {
            return;
        }
        super.show(manager, tag);
    }

    /** Dismissing with no dialog showing does nothing, so repeated calls are harmless. */
    @Override
    public void dismiss() {
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        super.dismiss();
    }
}
