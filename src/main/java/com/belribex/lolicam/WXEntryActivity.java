/*
 * Receives WeChat callbacks through Umeng's WXCallbackActivity, adding nothing of its own.
 */
package com.belribex.lolicam;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
