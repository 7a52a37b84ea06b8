/*
 * Shows the privacy notice with two linked phrases and two buttons. create stores the texts in the
 * arguments and makes the dialog non-cancellable; onCreateView reads them back, marks the phrases
 * with clickable spans and wires the buttons to the listener. The listener is a plain field, not
 * kept in the arguments, so after recreation it stays null until setListener is called again, and
 * the buttons then do nothing.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belribex.vapor.R;

/**
 * The privacy reminder shown before first use. It cannot be cancelled: the user has to agree or
 * disagree, and the listener decides what follows. The agreement and policy names in the message
 * open their pages.
 */
public class PrivacyDialog extends DialogFragment {
    public PrivacyDialogListener listener;

    public interface PrivacyDialogListener {
        void onDisagree();

        void onAgree();
    }

    public static PrivacyDialog create(String title, String message, String negative, String positive) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("negative", negative);
        bundle.putString("positive", positive);
        PrivacyDialog dialog = new PrivacyDialog();
        dialog.setArguments(bundle);
        // The back key and touches outside the dialog cannot close it.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.privacy_title)).setText(args.getString("title"));
        TextView messageView = (TextView) view.findViewById(R.id.privacy_message);
        // The spans go onto a SpannableString copy of the message, because a plain String cannot
        // carry them.
        SpannableString message = new SpannableString(args.getString("message"));
        linkText(message, getString(R.string.privacy_link_protocol), new PrivacyLinkSpan(getActivity()));
        linkText(message, getString(R.string.privacy_link_policy), new PrivacyLinkSpan2(getActivity()));
        messageView.setText(message);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach them.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        Button negative = (Button) view.findViewById(R.id.privacy_disagree);
        negative.setText(args.getString("negative"));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
        Button positive = (Button) view.findViewById(R.id.privacy_agree);
        positive.setText(args.getString("positive"));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        return view;
    }

    private static void linkText(SpannableString text, String part, ClickableSpan span) {
        // Only the first occurrence of the phrase is linked; when the message does not contain it,
        // the text stays plain.
        int start = text.toString().indexOf(part);
        if (start >= 0) {
            text.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Dismissing with no dialog showing does nothing. */
    @Override
    public void dismiss() {
        // Makes a second dismiss, or one before the dialog is shown, a no-op.
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        super.dismiss();
    }
}
