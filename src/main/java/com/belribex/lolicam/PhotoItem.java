package com.belribex.lolicam;

/**
 * One picture of the media store: its row id and file path. The picker's camera tile is an item
 * without a path.
 */
public class PhotoItem {
    public int id;
    public String path;

    public PhotoItem() {
    }

    public PhotoItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
