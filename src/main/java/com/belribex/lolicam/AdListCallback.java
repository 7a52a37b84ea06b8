/*
 * Parses a string response into an AdListResponse and, when its data holds a non-empty list,
 * stores that list on the application instance; the error callback does nothing.
 */
package com.belribex.lolicam;

import java.util.List;

import okhttp3.Call;

/*
    广告列表回调 解析json 广告列表
 */
public class AdListCallback extends ResponseCallback2 {

    public AdListCallback(WelcomeActivity welcomeActivity) {
    }

    @Override
    public void onSuccess(Object obj, int requestId) {
        // The response object must be a String, or the cast throws ClassCastException.
        String response = (String) obj;

        AdListResponse adListResponse = AppUtils.parseResponse(response, AdListResponse.class);
        AdListResponse.DynamicStickerData data = adListResponse.getData();
        if (data != null) {
            List<AdListResponse.AdListItem> adList = data.getList();
            // A null or empty list leaves any list already stored on the application unchanged.
            if (adList != null && adList.size() > 0) {
                LoliCamApplication.instance.setAdList(adList);
            }
        }
    }

    @Override
    public void onError(Call tag, Exception e, int requestId) {

    }
}
