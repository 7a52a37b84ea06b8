/*
 * Holds four strings (an id, a zip folder, a photo path and a zip path) with plain getters and
 * setters.
 */
package com.belribex.lolicam.entity;

public class BelribexMuban {
    /**
     * id is a String, and no setter checks its argument, so null or empty values are kept as
     * given.
     */
    private String id;
    private String zipFolder;
    private String photoPath;
    private String zipPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZipFolder() {
        return zipFolder;
    }

    public void setZipFolder(String zipFolder) {
        this.zipFolder = zipFolder;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }
}
