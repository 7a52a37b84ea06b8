/*
 * Holds a filter category and its list of filter items as plain data. Each field is public and
 * also has a getter and setter that only read or assign it, with no checks, defaults or copies, so
 * a null stays null. The nested item type works the same way, and three of its fields carry the
 * ExcludeFromJson mark.
 */
package com.belribex.lolicam;

import java.util.List;

/**
 * 滤镜分类
 */
public class FilterCategory {

    /** 分类ID号 */
    public String categoryId;
    /** 滤镜包名字 */
    public String name;
    /** 描述 */
    public String desc;
    /** 滤镜包预览图 */
    public String preview;
    /** 标记颜色 */
    public String labelColor;
    /** 滤镜包个数 */
    public String total;
    /** 产品id */
    public String productId;
    /** 解锁方式 */
    public String unlockType;
    /** 滤镜列表 */
    public List<FilterItem> filterList;

    public String getCategoryId() {
        return categoryId;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this
     * category's list.
     */
    public List<FilterItem> getFilterList() {
        return filterList;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The count is kept as a String, so a caller wanting a number must parse it and handle null or
     * non-numeric text.
     */
    public String getTotal() {
        return total;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * here too.
     */
    public void setFilterList(List<FilterItem> filter_list) {
        this.filterList = filter_list;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    /**
     * 滤镜条目
     */
    public class FilterItem {
        /** 滤镜id */
        public String filterId;
        /** 滤镜名 */
        public String name;
        /** 下载滤镜包的url */
        public String url;
        /** 滤镜包的md5值 */
        public String md5;
        /** 滤镜预览大图 */
        public String preview;
        /** 滤镜列表中的小图片 */
        public String thumb;
        /* 滤镜资源路径 */
        @ExcludeFromJson
        public String filterPath;
        /* thumb资源照片地址 */
        @ExcludeFromJson
        public String thumbPath;
        /* 标记颜色 */
        @ExcludeFromJson
        public String labelColor;

        /**
         * FilterItem is an inner, non-static class, so each instance is tied to an enclosing
         * FilterCategory and must be created through one.
         */
        public String getFilterId() {
            return filterId;
        }

        /**
         * filterPath, thumbPath and labelColor carry the ExcludeFromJson mark, unlike the other
         * item fields, and nothing in this class fills them, so they stay null until a setter is
         * called.
         */
        public String getFilterPath() {
            return filterPath;
        }

        /**
         * This label colour is a separate field from the category's own labelColor, and no code
         * here copies one into the other.
         */
        public String getLabelColor() {
            return labelColor;
        }

        public String getMd5() {
            return md5;
        }

        public String getName() {
            return name;
        }

        public String getPreview() {
            return preview;
        }

        public String getThumb() {
            return thumb;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public String getUrl() {
            return url;
        }

        public void setFilterId(String filterId) {
            this.filterId = filterId;
        }

        public void setFilterPath(String filterPath) {
            this.filterPath = filterPath;
        }

        public void setLabelColor(String labelColor) {
            this.labelColor = labelColor;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

}
