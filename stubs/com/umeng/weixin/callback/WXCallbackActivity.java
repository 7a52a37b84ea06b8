// Stand-in for the Umeng WeChat callback activity (not served): WeChat's return lands here and
// is handed back to the share SDK; with no WeChat client it only closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
