/*
 * Plain fields filled from JSON; getData and getList return null when the reply lacks those keys.
 */
package com.belribex.lolicam;

import java.util.List;

/**
 * Reply of getStickerConfig.php: data.list of sticker categories.
 */
public class StickerCategoryResponse {
    public String code;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<StickerCategory> list;

        public List<StickerCategory> getList() {
            return list;
        }
    }
}
