/*
 * Holds a response envelope: a code string, a message string and a Content payload made of four
 * lists. Two of the lists hold items that share one field layout, and the other two hold items
 * that share a second layout. Every field is public and also has a getter/setter pair that stores
 * or returns the same reference with no checks or copies, so callers that share a list mutate it
 * in place. Content and its four item types are non-static inner classes, so each instance is tied
 * to an enclosing instance of the class that declares it.
 */
package com.belribex.lolicam;

import java.util.List;

/**
 * Nothing here validates fields: a value that is never set stays null, or 0 for the nested int
 * fields. Readers must null-check code, msg and data before using them.
 */
public class HomeData {

    /**
     * code and msg are kept as raw strings with no parsing here, so any status comparison is left
     * to the caller.
     */
    public String code;
    public String msg;
    /**
     * data is null until set, and getData() then returns that null, so callers reaching into
     * Content have to check it first.
     */
    public Content data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Content getData() {
        return data;
    }

    public void setData(Content data) {
        this.data = data;
    }

    /**
     * Content is a non-static inner class, so plain Java code can only create one through an
     * existing HomeData instance, as in home.new Content().
     */
    public class Content {
        /**
         * Each list is null until set. The setters keep the caller's list rather than a copy, so
         * later changes to that list show through the getters.
         */
        public List<BannerItem> banner;
        public List<BannerAdItem> bannerAd;
        public List<GalleryItem> gallery;
        public List<GalleryAdItem> galleryAd;

        public List<BannerItem> getBanner() {
            return banner;
        }

        public void setBanner(List<BannerItem> banner) {
            this.banner = banner;
        }

        public List<BannerAdItem> getBannerAd() {
            return bannerAd;
        }

        public void setBannerAd(List<BannerAdItem> bannerAd) {
            this.bannerAd = bannerAd;
        }

        public List<GalleryItem> getGallery() {
            return gallery;
        }

        public void setGallery(List<GalleryItem> gallery) {
            this.gallery = gallery;
        }

        public List<GalleryAdItem> getGalleryAd() {
            return galleryAd;
        }

        public void setGalleryAd(List<GalleryAdItem> galleryAd) {
            this.galleryAd = galleryAd;
        }

        /**
         * BannerItem has the same eight fields as GalleryItem except that its id is named bannerId
         * instead of galleryId. Changing one class without the other makes the two lists differ in
         * shape.
         */
        public class BannerItem {
            public String bannerId;
            public String image;
            /**
             * jumpContent and jumpType are both free strings; nothing in this class ties a type
             * value to the form its content must take.
             */
            public String jumpContent;
            public String jumpType;
            public String md5;
            public String name;
            /**
             * sticker and template are objects of other classes and each stays null when not set;
             * as far as this class goes, either, both or neither may be present.
             */
            public StickerInfo sticker;
            public TemplateInfo template;

            public String getBannerId() {
                return bannerId;
            }

            public void setBannerId(String bannerId) {
                this.bannerId = bannerId;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getJumpContent() {
                return jumpContent;
            }

            public void setJumpContent(String jumpContent) {
                this.jumpContent = jumpContent;
            }

            public String getJumpType() {
                return jumpType;
            }

            public void setJumpType(String jumpType) {
                this.jumpType = jumpType;
            }

            public String getMd5() {
                return md5;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public StickerInfo getSticker() {
                return sticker;
            }

            public void setSticker(StickerInfo sticker) {
                this.sticker = sticker;
            }

            public TemplateInfo getTemplate() {
                return template;
            }

            public void setTemplate(TemplateInfo template) {
                this.template = template;
            }
        }

        /**
         * BannerAdItem has the same fields and types as GalleryAdItem but is a separate class. A
         * value of one cannot be assigned to a variable of the other without copying field by
         * field.
         */
        public class BannerAdItem {
            public String id;
            public String image;
            /**
             * isStatAd is held as a String, not a boolean, so any flag test has to compare text.
             */
            public String isStatAd;
            public String linkId;
            public String linkType;
            public String md5;
            public String name;
            /**
             * sortIndex is a primitive int, so a missing value reads as 0 rather than null and
             * cannot be told apart from an explicit zero.
             */
            public int sortIndex;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getIsStatAd() {
                return isStatAd;
            }

            public void setIsStatAd(String isStatAd) {
                this.isStatAd = isStatAd;
            }

            public String getLinkId() {
                return linkId;
            }

            public void setLinkId(String linkId) {
                this.linkId = linkId;
            }

            public String getLinkType() {
                return linkType;
            }

            public void setLinkType(String linkType) {
                this.linkType = linkType;
            }

            public String getMd5() {
                return md5;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getSortIndex() {
                return sortIndex;
            }

            public void setSortIndex(int sortIndex) {
                this.sortIndex = sortIndex;
            }
        }

        /**
         * GalleryItem repeats BannerItem's layout with galleryId in place of bannerId; the two
         * lists are typed separately even though their elements hold the same kinds of data.
         */
        public class GalleryItem {
            public String galleryId;
            public String image;
            public String jumpContent;
            public String jumpType;
            public String md5;
            public String name;
            public StickerInfo sticker;
            public TemplateInfo template;

            public String getGalleryId() {
                return galleryId;
            }

            public void setGalleryId(String galleryId) {
                this.galleryId = galleryId;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getJumpContent() {
                return jumpContent;
            }

            public void setJumpContent(String jumpContent) {
                this.jumpContent = jumpContent;
            }

            public String getJumpType() {
                return jumpType;
            }

            public void setJumpType(String jumpType) {
                this.jumpType = jumpType;
            }

            public String getMd5() {
                return md5;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public StickerInfo getSticker() {
                return sticker;
            }

            public void setSticker(StickerInfo sticker) {
                this.sticker = sticker;
            }

            public TemplateInfo getTemplate() {
                return template;
            }

            public void setTemplate(TemplateInfo template) {
                this.template = template;
            }
        }

        /**
         * GalleryAdItem mirrors BannerAdItem field for field, including the string isStatAd and
         * the int sortIndex that reads 0 when unset.
         */
        public class GalleryAdItem {
            public String id;
            public String image;
            public String isStatAd;
            public String linkId;
            public String linkType;
            public String md5;
            public String name;
            public int sortIndex;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getIsStatAd() {
                return isStatAd;
            }

            public void setIsStatAd(String isStatAd) {
                this.isStatAd = isStatAd;
            }

            public String getLinkId() {
                return linkId;
            }

            public void setLinkId(String linkId) {
                this.linkId = linkId;
            }

            public String getLinkType() {
                return linkType;
            }

            public void setLinkType(String linkType) {
                this.linkType = linkType;
            }

            public String getMd5() {
                return md5;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getSortIndex() {
                return sortIndex;
            }

            public void setSortIndex(int sortIndex) {
                this.sortIndex = sortIndex;
            }
        }
    }
}
