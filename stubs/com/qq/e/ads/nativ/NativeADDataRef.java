// Stand-in for the Tencent ad SDK (not served): one loaded native ad. The stand-in loads none.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getImgUrl();

    String getIconUrl();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
