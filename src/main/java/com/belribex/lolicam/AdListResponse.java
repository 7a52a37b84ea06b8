/*
 * Plain holders the reply is read into, with field names that must equal the reply's keys, since
 * values are matched by name. A key the reply lacks leaves its field null.
 */
package com.belribex.lolicam;

import java.util.List;

/**
 * Reply of the dynamic sticker lists: data.list of {id, thumb, image, fileType}.
 */
public class AdListResponse {
    public String code;
    /**
     * Null when the reply has no data object, so check getData() before calling getList().
     */
    public DynamicStickerData data;

    public DynamicStickerData getData() {
        return data;
    }

    public static class DynamicStickerData {
        /**
         * Null when the data object has no list, which is not the same as an empty list.
         */
        public List<AdListItem> list;

        public List<AdListItem> getList() {
            return list;
        }
    }

    public static class AdListItem {
        public String id;
        public String thumb;
        public String image;
        public String fileType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }
    }
}
