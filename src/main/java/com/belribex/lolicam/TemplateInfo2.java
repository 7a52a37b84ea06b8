package com.belribex.lolicam;

/**
 * One entry of the template strip: its id, the template file (asset "d/x.wf", http URL or local
 * path) and, for server templates, the preview image URL.
 */
public class TemplateInfo2 {
    public String id;
    public String filePath;
    public String photoPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
