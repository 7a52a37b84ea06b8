package com.belribex.lolicam;

/**
 * One sticker of the strip or of a loaded template: its id, name, file path (asset "c/x.wf", URL
 * or local file), thumbnail, and the view that shows it on the canvas once placed.
 */
public class AssetSticker {
    public String photoId;
    public String photoName;
    public String photoPath;
    public String thumb;
    public StickerItem hSuperImageView;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public StickerItem gethSuperImageView() {
        return hSuperImageView;
    }

    public void sethSuperImageView(StickerItem view) {
        this.hSuperImageView = view;
    }
}
