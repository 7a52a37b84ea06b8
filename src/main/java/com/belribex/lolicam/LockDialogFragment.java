/*
 * Dialog fragment that shows an animated image with action buttons, in one of two layouts chosen
 * by the "from" argument. newInstance stores the mode and the image URL in the arguments, and
 * onCreateView reads them back. It builds a two-button layout for "compile" or a one-button layout
 * for "main", and loads the URL through Fresco with autoplay. Button and image clicks go to the
 * callback field, which must be assigned before the user taps. show and dismiss are guarded, so
 * repeated or badly timed calls do nothing.
 */
package com.belribex.lolicam;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.vapor.R;

public class LockDialogFragment extends DialogFragment {
    public SimpleDraweeView adImage;
    public DialogActionListener callback;
    public String from;
    public String imageUrl;

    /**
     * Arguments survive fragment re-creation, which is why onCreateView reads the mode and URL
     * from them rather than from fields.
     */
    public static LockDialogFragment newInstance(String from, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("dialog_image_url", imageUrl);
        LockDialogFragment dialogFragment = new LockDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void dismiss() {
        // Skips the dismissal when no dialog exists or it is not showing, so calling dismiss twice
        // is harmless.
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here in onCreate, before the dialog is created, for the theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        from = (String) getArguments().get("from");
        imageUrl = (String) getArguments().get("dialog_image_url");

        // Mode strings are compared exactly, and from must be non-null or equals throws. Any other
        // value falls through to return null.
        if (from.equals("compile")) {
            View contentView = inflater.inflate(R.layout.dialog_lock, null);
            Button btn_cancel = contentView.findViewById(R.id.dialog_btn_cancel);
            Button btn_affirm = contentView.findViewById(R.id.dialog_btn_affirm);
            btn_cancel.setBackgroundResource(R.drawable.shape_dialog_btn_cancel);
            btn_affirm.setBackgroundResource(R.drawable.shape_dialog_btn_affirm);
            // "compile" mode keeps both buttons and gives each its own shape and text.
            btn_affirm.setText(R.string.quit_compile_affirm);
            btn_cancel.setText(R.string.quit_compile_cancel);
            adImage = contentView.findViewById(R.id.dialog_ad_content);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            // The URL is parsed as given, and autoplay starts animated images once they load.
            controllerBuilder.setUri(Uri.parse(imageUrl));
            controllerBuilder.setAutoPlayAnimations(true);
            DraweeController mDraweeController = controllerBuilder.build();
            adImage.setController(mDraweeController);

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // callback is used without a null check, so a tap before it is set throws
                    // NullPointerException.
                    callback.onCancel();
                }
            });

            btn_affirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onConfirm();
                }
            });

            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAdClick();
                }
            });
            return contentView;
        }

        if (from.equals("main")) {
            View contentView = inflater.inflate(R.layout.dialog_lock, null);
            Button btn_cancel = contentView.findViewById(R.id.dialog_btn_cancel);
            Button btn_affirm = contentView.findViewById(R.id.dialog_btn_affirm);
            // "main" mode hides cancel and gives the remaining button the cancel shape with white
            // text, so only confirm and image taps reach the callback.
            btn_cancel.setVisibility(View.GONE);
            btn_affirm.setBackgroundResource(R.drawable.shape_dialog_btn_cancel);
            btn_affirm.setText(R.string.quit_girlscam_affirm);
            btn_affirm.setTextColor(getActivity().getResources().getColor(R.color.white));
            adImage = contentView.findViewById(R.id.dialog_ad_content);
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setUri(Uri.parse(imageUrl));
            controllerBuilder.setAutoPlayAnimations(true);
            DraweeController mDraweeController = controllerBuilder.build();
            adImage.setController(mDraweeController);

            btn_affirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onConfirm();
                }
            });

            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAdClick();
                }
            });

            return contentView;
        }

        // A null view leaves the dialog with no content.
        return null;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }

        // A dialog that is already showing is not shown again.
        if (getDialog() != null && getDialog().isShowing()) {
            return;
        }

        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Receives the three user actions; only "compile" mode can trigger onCancel.
     */
    public interface DialogActionListener {
        void onAdClick();

        void onCancel();

        void onConfirm();
    }
}
