/*
 * Builds an update prompt: onCreate styles the panel and both buttons with shape drawables, then
 * fills the title and text from the parsed update record and wires the buttons by its forceUpdate
 * mode. The confirm button logs an analytics event, does nothing more while a download is running,
 * and requests storage permissions before handing the url and md5 to DownloadPermissionCallback.
 * In mode "1", cancel finishes the activities held in static instance fields. setupButtons relies
 * on the button fields that onCreate assigns, so it must run after them.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.vapor.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Update prompt that reads the cached update JSON from UserInfoStore. The context must be a
 * FragmentActivity, because the confirm handler casts it to Activity and FragmentActivity.
 */
public class UpdateDialog extends Dialog {

    /**
     * Kept for resource lookups and for the Activity and FragmentActivity casts in the click
     * handlers.
     */
    public Context context;
    public Button okButton;
    public Button cancelButton;
    public TextView titleView;
    /**
     * Only read inside onCreate, so it must be set before the dialog is first shown; when non-null
     * it replaces the update description in the content text.
     */
    public String customContent = null;

    public UpdateDialog(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
    }

    /**
     * Static entry point that only delegates to showEnabledPairs on the given dialog.
     */
    public static void showPairs(UpdateDialog dialog, List<Pair<String, Boolean>> pairs) {
        dialog.showEnabledPairs(pairs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.update_dialog);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_all_bg);
        this.okButton = (Button) findViewById(R.id.umeng_update_id_ok);
        this.cancelButton = (Button) findViewById(R.id.umeng_update_id_cancel);
        // Each view gets its own builder: the panel a solid rounded fill, the confirm button a
        // top-left to bottom-right gradient with a stroke, and cancel a transparent fill so only
        // its stroke outline shows.
        ShapeBuilder styleFactory = ShapeFactory.createShape();
        styleFactory.setSolidColor(context, R.color.dialog_update_bg);
        // Radii and stroke widths are stored as integer resources and cast to float where the
        // builder needs it.
        styleFactory.setCornerRadius(context, (float) context.getResources().getInteger(R.integer.dialog_update_radius));
        styleFactory.applyTo(layout);
        ShapeBuilder styleFactory2 = ShapeFactory.createShape();
        styleFactory2.setGradient(GradientDrawable.Orientation.TL_BR, context.getResources().getColor(R.color.color_shade_update_dialog_start), context.getResources().getColor(R.color.color_shade_update_dialog_end));
        styleFactory2.setCornerRadius(context, (float) context.getResources().getInteger(R.integer.dialog_update_btn_radius));
        styleFactory2.setStroke(context, context.getResources().getInteger(R.integer.update_bt_ok_stroke_width), context.getResources().getColor(R.color.update_bt_ok_stroke));
        styleFactory2.applyTo(okButton);
        ShapeBuilder styleFactory3 = ShapeFactory.createShape();
        styleFactory3.setSolidColor("#00000000");
        styleFactory3.setCornerRadius(context, (float) context.getResources().getInteger(R.integer.dialog_update_btn_radius));
        styleFactory3.setStroke(context, context.getResources().getInteger(R.integer.update_bt_cancel_stroke_width), context.getResources().getColor(R.color.update_bt_cancel_stroke));
        styleFactory3.applyTo(cancelButton);
        titleView = (TextView) findViewById(R.id.txt_tit);
        TextView contentView = (TextView) findViewById(R.id.umeng_update_content);

        // Reloads the stored configuration so updateConfig holds the current cached JSON before it
        // is checked.
        UserInfoStore.loadConfig(context);
        String updateJson = UserInfoStore.updateConfig;
        // Unless the JSON is non-empty and contains "code", no text is filled in and setupButtons
        // is never called.
        if (updateJson != null && !"".equals(updateJson) && UserInfoStore.updateConfig.contains("code")) {
            UpdateInfo updateInfo = AppUtils.parseUserResponse(UserInfoStore.updateConfig);
            String forceUpdate = updateInfo.getData().getForceUpdate();

            // A null or empty forceUpdate likewise leaves the text and buttons unset.
            if (forceUpdate != null && !"".equals(forceUpdate)) {
                String versionLine = "";
                // For version "2.1" this is the new-version label, then "2.1", then a newline.
                versionLine += context.getResources().getString(R.string.update_new_version) + updateInfo.getData().getVersion() + "\n";
                titleView.setText(context.getResources().getString(R.string.update_tit) + "(" + updateInfo.getData().getVersion() + ")");
                String sizeLine = context.getString(R.string.update_apk_downed);
                String apkPath = AppConstants.getUpdateApkPath();

                // Show the download size unless a matching apk has already been downloaded
                if (!new File(apkPath).exists()) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // The size is parsed as a whole byte count, and Integer.valueOf throws
                    // NumberFormatException on a non-numeric value. Example: 5242880 bytes / 1024
                    // / 1024 = 5.0, formatted as "5.00", giving the size label plus "5.00MB".
                    double apkSize = (double) Integer.valueOf(updateInfo.getData().getSize()).intValue();
                    Double.isNaN(apkSize);
                    sizeLine = context.getResources().getString(R.string.update_apk_size) + decimalFormat.format((apkSize / 1024.0d) / 1024.0d) + "MB";

                } else if (new File(apkPath).exists()) {
                    if (!FileUtils.fileMd5(apkPath).equals(updateInfo.getData().getMd5())) {
                        DecimalFormat decimalFormat2 = new DecimalFormat("0.00");
                        double apkSize2 = (double) Integer.valueOf(updateInfo.getData().getSize()).intValue();
                        Double.isNaN(apkSize2);
                        sizeLine = context.getResources().getString(R.string.update_apk_size) + decimalFormat2.format((apkSize2 / 1024.0d) / 1024.0d) + "MB";
                    }
                }
                // The description is placed after a leading newline so it starts on its own line
                // below the size line.
                String updateContent = StringUtils.newBuilder("\n").append(updateInfo.getData().getDescription()).append("").toString();
                // The text is the version line, the size line, a newline, then customContent when
                // it is set, otherwise the description.
                contentView.setText(versionLine + sizeLine + "\n" + (customContent != null ? StringUtils.appendTwo(StringUtils.newBuilder("\n"), customContent, "") : updateContent));
                // Modes "0" and "2" wire the buttons the same way; "1" also relabels cancel first;
                // any other value leaves both buttons without listeners.
                if ("0".equals(forceUpdate)) {
                    setupButtons(updateInfo, forceUpdate);
                } else if ("1".equals(forceUpdate)) {
                    cancelButton.setText(context.getResources().getString(R.string.update_cancel_app));
                    setupButtons(updateInfo, forceUpdate);
                } else if ("2".equals(forceUpdate)) {
                    setupButtons(updateInfo, forceUpdate);
                }
            }
        }
    }

    // A forced update ("1") keeps the dialog open on confirm and closes the app on cancel
    public final void setupButtons(final UpdateInfo updateInfo, final String forceUpdate) {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares simple class names to pick one of two event labels, depending on
                // whether the dialog was opened from SettingActivity.
                if (((Activity) context).getClass().getSimpleName().equals(SettingActivity.class.getSimpleName())) {
                    Analytics.logEvent(context, "update_update_click", "手动检测");
                } else {
                    Analytics.logEvent(context, "update_update_click", "自动检测");
                }
                // Non-forced dialogs close before the download check, so they close even when a
                // download is already running.
                if (!"1".equals(forceUpdate)) {
                    dismiss();
                }
                LoliCamApplication loliCamApplication = LoliCamApplication.instance;
                // An active download makes this click do nothing more; in mode "1" the dialog also
                // stays open.
                if (loliCamApplication != null && loliCamApplication.downloading) {
                    return;
                }
                String url = updateInfo.getData().getUrl();
                String md5 = updateInfo.getData().getMd5();
                PermissionRequester permissionRequest = new PermissionRequester((FragmentActivity) context);
                // Request code 10002 marks this permission request, which asks for both external
                // storage read and write before the callback gets the url and md5.
                permissionRequest.requestCode = 10002;
                permissionRequest.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"};
                permissionRequest.request(new DownloadPermissionCallback(UpdateDialog.this, url, md5));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // forceUpdate is non-null here because onCreate only wires the buttons for a
                // non-empty value.
                if (forceUpdate.equals("1")) {
                    // Each static instance is null-checked, so activities whose field is unset are
                    // skipped.
                    Activity mainActivity = MainActivity.instance;
                    if (mainActivity != null) {
                        mainActivity.finish();
                    }
                    Activity settingActivity = SettingActivity.activeInstance;
                    if (settingActivity != null) {
                        settingActivity.finish();
                    }
                    Activity cutpasteActivity = CutpasteActivity.instance;
                    if (cutpasteActivity != null) {
                        cutpasteActivity.finish();
                    }
                    Activity bindingActivity = BindingActivity.activeInstance;
                    if (bindingActivity != null) {
                        bindingActivity.finish();
                    }
                    Activity navigationActivity = NavigationActivity.instance;
                    if (navigationActivity != null) {
                        navigationActivity.finish();
                    }
                }
                // Runs in every mode, after any activities have been finished.
                dismiss();
            }
        });
    }

    public final void showEnabledPairs(List<Pair<String, Boolean>> pairs) {
        // Collects the first value of every pair whose Boolean is true, in list order; a null
        // Boolean throws NullPointerException on unboxing.
        List<String> disabledList = new ArrayList<>();
        for (Pair<String, Boolean> pair : pairs) {
            boolean enabled = pair.second;
            if (enabled) {
                disabledList.add(pair.first);
            }
        }
        // With no true flag, nothing is shown and the stored preference is left unchanged.
        if (!disabledList.isEmpty()) {
            // The preference is recorded before the dialog is built, so it is set even if showing
            // fails.
            PermissionPrefs.getInstance(context).setSettingsDialogShown(true);
            PermissionDialog dialog = new PermissionDialog(context, false);
            dialog.setCancelable(false);
            // Only the first collected name is passed, even when several flags are true.
            dialog.setPermission(disabledList.get(0));
            // Both listener methods are empty, so confirming or cancelling runs no code here.
            dialog.setCallbacks(new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                }
            });
            dialog.show();
        }
    }
}
