// Stand-in for the Umeng share SDK (not served). Sign-in answers "not signed in" (onError) unless
// a test's own call to setAuthAnswer gives the user data (keys "uid", "name") to answer with.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    public static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;
    private static Map<String, String> authAnswer;
    public String appKey;

    public static void init(Context context, String appKey) {
        get(context).appKey = appKey;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Test hook: the user data the next sign-ins answer with; null = not signed in. */
    public static void setAuthAnswer(Map<String, String> answer) {
        authAnswer = answer;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        final Map<String, String> answer = authAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (answer == null) {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("not signed in"));
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<String, String>(answer));
                }
            }
        });
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
