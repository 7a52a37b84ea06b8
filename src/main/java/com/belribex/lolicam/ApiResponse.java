/*
 * Plain data holder for a server reply: a numeric code, a message, and a data object that wraps a
 * list of resource items. Each item carries an id, image and archive URLs, checksums, a scale and
 * a name. Every field is public and is also exposed through a getter and setter pair with no extra
 * logic.
 */
package com.belribex.lolicam;

import java.util.List;

public class ApiResponse {

    public int code;
    public String msg;
    /**
     * Null when the reply carries no data, so callers must check it before calling getList.
     */
    public ResourceList data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResourceList getData() {
        return data;
    }

    public void setData(ResourceList data) {
        this.data = data;
    }

    /**
     * Wraps the list one level down, so the items sit at data.list in the reply.
     */
    public static class ResourceList {
        public List<ResourceItem> list;

        public List<ResourceItem> getList() {
            return list;
        }

        public void setList(List<ResourceItem> list) {
            this.list = list;
        }
    }

    public static class ResourceItem {

        public String id;
        public String image;
        public String md5;
        /**
         * A primitive float, so it reads 0 when never set rather than null.
         */
        public float scale;
        public String svgmd5;
        public String svgurl;
        public String userIndexPage;
        public String zipurl;
        public String name;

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

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public String getSvgmd5() {
            return svgmd5;
        }

        public void setSvgmd5(String svgmd5) {
            this.svgmd5 = svgmd5;
        }

        public String getSvgurl() {
            return svgurl;
        }

        public void setSvgurl(String svgurl) {
            this.svgurl = svgurl;
        }

        public String getUserIndexPage() {
            return userIndexPage;
        }

        public void setUserIndexPage(String userIndexPage) {
            this.userIndexPage = userIndexPage;
        }

        public String getZipurl() {
            return zipurl;
        }

        public void setZipurl(String zipurl) {
            this.zipurl = zipurl;
        }

        /**
         * This getter and setter pair works on the name field even though the method names differ
         * from it.
         */
        public String getUNickname() {
            return name;
        }

        public void setUNickname(String name) {
            this.name = name;
        }

    }

}
