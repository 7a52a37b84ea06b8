package com.belribex.lolicam;

/**
 * Reads the editor's quit-ad answer (getQuitPicEditAd.php): type "1" keeps the own ad for the
 * compile dialog, "2" asks for the third-party dialog. onBackPressed reads both.
 */
public class QuitAdCallback extends ResponseCallback2 {
    public final CutpasteActivity activity;

    public QuitAdCallback(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object responseString, int bizCode) {
        String responseBody = (String) responseString;
        try {
            AdResponse response = AppUtils.parseConfigResponse(responseBody);
            String type = response.getData().getType();
            // Only types "1" and "2" are stored; anything else, or a parse failure, keeps the
            // plain quit dialog.
            if (type.equals("1")) {
                activity.nativeAd = response.getData().getQuitPicEdit();
                CutpasteActivity.setSavedPath(activity, type);
            } else if (type.equals("2")) {
                CutpasteActivity.setSavedPath(activity, type);
            }
        } catch (Exception ignored) {
        }
    }
}
