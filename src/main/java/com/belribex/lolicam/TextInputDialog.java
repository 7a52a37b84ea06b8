/*
 * Full-screen dialog for editing a text string that opens with the soft keyboard forced up.
 * Callers set defaultText, typeface and filterConfig before show, because onCreate reads them, and
 * a defaultText equal to the default title shows as an empty field. Every edit is rewritten
 * through two AppUtils.changeCase passes driven by filterConfig. OK applies the same passes to the
 * final text, substitutes the default title for blank input and then hands the result to callback.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belribex.vapor.R;

public class TextInputDialog extends Dialog {
    public OnTextConfirmListener callback;
    public AutoFitTextDrawable filterConfig;
    public EditText editText;
    public String defaultText;
    public Context context;
    /**
     * Starts true so that the first user edit is rewritten, and each afterTextChanged call then
     * flips it.
     */
    public boolean selfChange = true;

    public Typeface typeface;


    public TextInputDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //去除标题和状态栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // super.onCreate and setContentView follow the window feature request, because
        // requestFeature must come before any content is added.
        super.onCreate(savedInstanceState);
        //设置内容
        setContentView(R.layout.dialog_edit_text);
        // A transparent background (color 0) and a match-parent layout let the window cover the
        // screen and show only the layout's own visuals.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText = (EditText) findViewById(R.id.edit_text);
        // If defaultText equals the default title string, the field starts empty so the user types
        // fresh text; any other value, including null, is set as is.
        String tempText = context.getResources().getString(R.string.text_default_tit).equals(defaultText) ? "" : defaultText;
        editText.setText(tempText);
        editText.requestFocus();
        editText.setTypeface(typeface);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The flag skips the change event caused by our own setText below.
                if (selfChange) {
                    selfChange = false;
                    // The caret offset is saved before setText and restored after it, because
                    // setText moves the caret. changeCase runs first with offsetX and false, then
                    // with offsetY and true.
                    int change = editText.getSelectionStart();
                    editText.setText(AppUtils.changeCase(filterConfig.offsetY, AppUtils.changeCase(filterConfig.offsetX,  editable.toString(), false), true));
                    editText.setSelection(change);
                } else {
                    selfChange = true;
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismiss, while getCurrentFocus still returns the
                // edit view.
                hideKeyboard();
                dismiss();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                dismiss();
                String result = editText.getText().toString();
                // The trimmed, newline-free copy is used only for the emptiness test. For example,
                // "  \n" becomes the default title, while non-blank input keeps its newlines.
                String temp = result.trim().replace("\n", "");
                if (TextUtils.isEmpty(temp)) {
                    result = context.getResources().getString(R.string.text_default_tit);
                }
                // Applies the same two passes as live editing, so the default title is also
                // transformed before it reaches the callback.
                result = AppUtils.changeCase(filterConfig.offsetY, AppUtils.changeCase(filterConfig.offsetX, result, false), true);
                if (callback != null) {
                    callback.onTextConfirm(result);
                }
            }
        });
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED raises the keyboard as soon as the dialog is created.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    public void hideKeyboard() {
        // Needs a focused view in the dialog, whose window token is passed to the input method
        // manager.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public interface OnTextConfirmListener {
        void onTextConfirm(String text);
    }
}
