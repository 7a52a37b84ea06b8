/*
 * Handles a click that should open the camera: while the camera permission is still denied it
 * shows a non-cancelable explanation dialog instead, otherwise it logs the choice and hides the
 * photo-selection fragment.
 */
package com.belribex.lolicam;

import android.view.View;

import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

public class CameraPermissionClickListener implements View.OnClickListener {
    public final SelectPhotoFragment fragment;

    public CameraPermissionClickListener(SelectPhotoFragment selectPhotoFragment) {
        this.fragment = selectPhotoFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Nothing happens when the fragment has no listener; when present it must be a
        // MainActivity.ItemHolder, whose activity is used for the permission check and for the
        // dialog.
        SelectPhotoFragment.FragmentListener fragmentListener = this.fragment.fragmentListener;
        if (fragmentListener != null) {
            MainActivity.ItemHolder itemHolder = (MainActivity.ItemHolder) fragmentListener;
            boolean isEmpty = PermissionRequester.getDeniedPermissions(itemHolder.mainActivity, new String[]{"android.permission.CAMERA"}).isEmpty();
            if (!isEmpty) {
                // The list holds only the camera permission, so of the three checks below only the
                // camera explanation view is added to the dialog.
                List<String> arrayList = new ArrayList<>();
                arrayList.add("android.permission.CAMERA");
                AlertDialog2 customDialog = new AlertDialog2(itemHolder.mainActivity);
                // Not cancelable, so Back and outside taps do not close it; the confirm button's
                // listener receives the holder, the dialog and the permission list.
                customDialog.setCancelable(false);
                if (arrayList.contains("android.permission.WRITE_EXTERNAL_STORAGE") || arrayList.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                    View createPermissionView = customDialog.createPermissionView(R.drawable.limit_photo, R.string.permissions_grant_dialog_storage_title, R.string.permissions_grant_dialog_storage_content);
                    customDialog.contentLayout.addView(createPermissionView);
                }
                if (arrayList.contains("android.permission.CAMERA")) {
                    View createPermissionView2 = customDialog.createPermissionView(R.drawable.limit_cam, R.string.permissions_grant_dialog_camera_title, R.string.permissions_grant_dialog_camera_content);
                    customDialog.contentLayout.addView(createPermissionView2);
                }
                if (arrayList.contains("android.permission.READ_PHONE_STATE")) {
                    View createPermissionView3 = customDialog.createPermissionView(R.drawable.limit_info, R.string.permissions_grant_dialog_phone_state_title, R.string.permissions_grant_dialog_phone_state_content);
                    customDialog.contentLayout.addView(createPermissionView3);
                }
                DismissClickListener laterClickListener = new DismissClickListener(itemHolder, customDialog, arrayList);
                customDialog.confirmButton.setOnClickListener(laterClickListener);
                customDialog.show();
            }
            // Runs only when no permission was denied; the two branches never both run because
            // they test the same value.
            if (isEmpty) {
                Analytics.logEvent(this.fragment.getActivity(), "select_camera");
                SelectPhotoFragment.hideFragment(this.fragment);
            }
        }
    }
}
