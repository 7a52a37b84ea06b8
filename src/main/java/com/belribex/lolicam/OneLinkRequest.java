/*
 * Request built from a link URI. It accepts only hosts containing "onelink.me" with exactly two
 * path segments, taking the first as templateId and the second as linkId.
 */
package com.belribex.lolicam;

import android.net.Uri;
import android.text.TextUtils;

public final class OneLinkRequest extends BaseRequest3 {

    public String linkId;
    public LinkListener listener;

    public OneLinkRequest(Uri uri, Callback callback) {
        super(callback);

        boolean isUrlLegal = !TextUtils.isEmpty(uri.getHost()) && !TextUtils.isEmpty(uri.getPath());

        if (isUrlLegal) {
            // The leading slash yields an empty first element: "/abc/xyz" splits into "", "abc",
            // "xyz", so length 3 means two segments. Otherwise both ids stay unset.
            String[] pathSegments = uri.getPath().split("/");
            isUrlLegal = uri.getHost().contains("onelink.me") && pathSegments.length == 3;

            if (isUrlLegal) {
                templateId = pathSegments[1];
                linkId = pathSegments[2];
            }
        }
    }

    public interface LinkListener {

    }
}
