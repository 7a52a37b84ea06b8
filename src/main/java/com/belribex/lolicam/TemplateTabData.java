package com.belribex.lolicam;

import java.util.List;

/**
 * Reply of getStickerTemplateConfig.php: data.list of template categories.
 */
public class TemplateTabData {
    public String code;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<TemplateCategory> list;

        public List<TemplateCategory> getList() {
            return list;
        }
    }

    /** One category of the online template panel: its name and lszcId. */
    public static class TemplateCategory {
        public String name;
        public String lszcId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLszcId() {
            return lszcId;
        }

        public void setLszcId(String lszcId) {
            this.lszcId = lszcId;
        }
    }
}
