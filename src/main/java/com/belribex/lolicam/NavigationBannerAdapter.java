/*
 * Concrete banner adapter whose items are string-keyed maps that may carry "banner" or "bannerAd"
 * entries. It adds only the host callback, which GalleryPagerAdapter casts to in order to load
 * banner images.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class NavigationBannerAdapter extends GalleryPagerAdapter<Map<String, Object>> {
    public final NavigationActivity.HomeDataCallback host;

    public NavigationBannerAdapter(NavigationActivity.HomeDataCallback host,
                                   Context context,
                                   List<Map<String, Object>> data,
                                   GalleryPagerAdapter.OnItemClickListener itemOnClickListener) {
        super(context, data, itemOnClickListener);
        this.host = host;
    }
}
