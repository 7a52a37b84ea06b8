package com.belribex.lolicam;

import android.os.Build;

public class VersionCompat {

    public interface Callback {
    }

    // 2 on API 21 and above, 1 on API 18 and above, 0 below
    public static int level;

    static {
        // Computed once at class load. The highest level is checked first, so API 21 and above
        // gets 2, not 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            level = 2;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            level = 1;
        else
            level = 0;
    }
}
