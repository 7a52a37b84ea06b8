package com.belribex.lolicam;

/**
 * Reply of checkResourceStatus.php: data.enabled is "1" while the resource may still be used.
 */
public class StickerDetailResponse {
    public String code;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String enabled;

        public String getEnabled() {
            return enabled;
        }
    }
}
