package com.belribex.lolicam;

import java.util.Comparator;

/**
 * Orders the home gallery ads by sortIndex, lowest first, so each is inserted at its index in turn.
 */
public class GallerySortComparator implements Comparator<HomeData.Content.GalleryAdItem> {
    public final NavigationActivity.GalleryAdapter adapter;

    public GallerySortComparator(NavigationActivity.GalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(HomeData.Content.GalleryAdItem a, HomeData.Content.GalleryAdItem b) {
        return a.getSortIndex() < b.getSortIndex() ? -1 : (a.getSortIndex() == b.getSortIndex() ? 0 : 1);
    }
}
