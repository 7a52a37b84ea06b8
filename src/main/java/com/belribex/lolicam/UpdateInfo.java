package com.belribex.lolicam;

/**
 * Reply of cameraSeries/update.php: code "1" means data holds the newest version.
 */
public class UpdateInfo {
    public String code;
    public String msg;
    public Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * forceUpdate: "" none, "0" optional, "1" forced; size is the APK length in bytes.
     */
    public static class Data {
        public String forceUpdate;
        public String version;
        public String size;
        public String md5;
        public String url;
        public String description;

        public String getForceUpdate() {
            return forceUpdate;
        }

        public String getVersion() {
            return version;
        }

        public String getSize() {
            return size;
        }

        public String getMd5() {
            return md5;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }
    }
}
