/*
 * Plain data holder for a sticker layout: screen, filter, version, platform and scale strings, a
 * list of TuleEdtStickers, and two nested groups for a background area and SVG data. Accessors
 * only read and write fields, with no parsing or validation. Nearly every value stays a string,
 * and only the SVG width and height are numeric.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.TuleEdtStickers;

import java.util.List;

public class StickerConfig {
    /**
     * Separate from screen; both are independent strings, and nothing here links one to the other.
     */
    public String andscreen;
    public String bkid;
    public String filter;
    public String idDelBackground;
    public String screen;
    /**
     * Null until setStickers is called; getStickers hands back this same list object.
     */
    public List<TuleEdtStickers> stickers;
    public String version;
    public String platform;
    /**
     * The only field with a default; setScale replaces it with any string, including null.
     */
    public String scale = "1";
    public BgArea bgArea;
    /**
     * Both nested groups stay null until their setters assign them.
     */
    public SvgInfo svgInfo;

    public String getAndscreen() {
        return this.andscreen;
    }

    public BgArea getBgArea() {
        return this.bgArea;
    }

    public String getBkid() {
        return this.bkid;
    }

    public String getFilter() {
        return this.filter;
    }

    public String getIdDelBackground() {
        return this.idDelBackground;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getScale() {
        return this.scale;
    }

    public String getScreen() {
        return this.screen;
    }

    public List<TuleEdtStickers> getStickers() {
        return this.stickers;
    }

    public SvgInfo getSvgInfo() {
        return this.svgInfo;
    }

    public String getVersion() {
        return this.version;
    }

    public void setAndscreen(String andscreen) {
        this.andscreen = andscreen;
    }

    public void setBgArea(BgArea bgArea) {
        this.bgArea = bgArea;
    }

    public void setBkid(String bkid) {
        this.bkid = bkid;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setIdDelBackground(String idDelBackground) {
        this.idDelBackground = idDelBackground;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setStickers(List<TuleEdtStickers> stickers) {
        this.stickers = stickers;
    }

    public void setSvgInfo(SvgInfo svgInfo) {
        this.svgInfo = svgInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Declared as an inner class, so each BgArea instance is tied to an enclosing StickerConfig
     * and is built as outer.new BgArea(), unlike the static SvgInfo.
     */
    public class BgArea {
        /**
         * Edges and rotation are kept as strings, with no numeric conversion or range check in
         * this class.
         */
        public String bottom;
        public String degrees;
        public String left;
        public String right;
        public String top;

        public String getBottom() {
            return this.bottom;
        }

        public String getDegrees() {
            return this.degrees;
        }

        public String getLeft() {
            return this.left;
        }

        public String getRight() {
            return this.right;
        }

        public String getTop() {
            return this.top;
        }

        public void setBottom(String bottom) {
            this.bottom = bottom;
        }

        public void setDegrees(String degrees) {
            this.degrees = degrees;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public void setRight(String right) {
            this.right = right;
        }

        public void setTop(String top) {
            this.top = top;
        }
    }

    /**
     * Static nested, so it can be created without a StickerConfig instance.
     */
    public static class SvgInfo {
        /**
         * Defaults to false, as width and height default to 0, until the setters run.
         */
        public boolean dragSvg;
        public String file;
        public String fill;
        /**
         * Float, unlike the string-valued edges in BgArea, so readers get numbers directly.
         */
        public float height;
        /**
         * A string here, unlike EffectConfig's int mode.
         */
        public String mode;
        public String svg;
        public float width;

        public String getFile() {
            return this.file;
        }

        public String getFill() {
            return this.fill;
        }

        public float getHeight() {
            return this.height;
        }

        public String getMode() {
            return this.mode;
        }

        public String getSvg() {
            return this.svg;
        }

        public float getWidth() {
            return this.width;
        }

        public boolean isDragSvg() {
            return this.dragSvg;
        }

        public void setDragSvg(boolean dragSvg) {
            this.dragSvg = dragSvg;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setFill(String fill) {
            this.fill = fill;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setSvg(String svg) {
            this.svg = svg;
        }

        /**
         * Accepts any float, zero or negative included, without checks.
         */
        public void setWidth(float width) {
            this.width = width;
        }
    }
}
