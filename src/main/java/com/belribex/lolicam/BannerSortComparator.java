package com.belribex.lolicam;

import java.util.Comparator;

/**
 * Orders the home banner ads by sortIndex, lowest first, so each is inserted at its index in turn.
 */
public class BannerSortComparator implements Comparator<HomeData.Content.BannerAdItem> {
    public final NavigationActivity.HomeDataCallback host;

    public BannerSortComparator(NavigationActivity.HomeDataCallback host) {
        this.host = host;
    }

    @Override
    public int compare(HomeData.Content.BannerAdItem a, HomeData.Content.BannerAdItem b) {
        return a.getSortIndex() < b.getSortIndex() ? -1 : (a.getSortIndex() == b.getSortIndex() ? 0 : 1);
    }
}
