package com.belribex.lolicam;

import okhttp3.Call;

import org.json.JSONObject;

import com.belribex.vapor.R;

/**
 * Reply of the feedback POST ({code, msg}): code 1 shows the server's message and closes the
 * page; anything else shows it and lets the user send again.
 */
public class FeedbackCallback extends ResponseCallback2 {
    public final FeedbackActivity activity;

    public FeedbackCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response, int id) {
        if (activity.isFinishing()) return;
        String msg = "";
        boolean success = false;
        try {
            JSONObject json = new JSONObject((String) response);
            success = json.optInt("code") == 1;
            msg = json.optString("msg");
        } catch (Exception e) {
            msg = activity.getResources().getString(R.string.no_network);
        }
        activity.submitView.setEnabled(true);
        if (!"".equals(msg)) {
            FeedbackActivity.showToastFor(activity, msg);
        }
        if (success) {
            activity.finish();
        }
    }

    @Override
    public void onFailure(Call request, Exception e, int id) {
        if (activity.isFinishing()) return;
        activity.submitView.setEnabled(true);
        FeedbackActivity.showToastFor(activity, activity.getResources().getString(R.string.no_network));
    }
}
