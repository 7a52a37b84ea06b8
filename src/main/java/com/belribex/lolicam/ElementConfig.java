/*
 * Describes one editable template element: an optional text part (WordInfo), an optional image
 * part (ImageInfo), and string geometry such as frame and backgroundImageSize, written as comma
 * lists wrapped in braces. The rectangle getters turn those strings into RectF. getBgRect parses
 * the background size and caches the result in mBgRect. getImgRect and getTextRect parse a
 * four-value frame and fall back to getBgRect when it is missing or unusable. Parse errors from
 * Float.parseFloat propagate through the declared throws Exception.
 */
package com.belribex.lolicam;

import android.graphics.RectF;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 素材配置<br>
 *
 */
public class ElementConfig implements Serializable {

    /**
     * A fixed version id lets serialized instances stay readable as long as the field layout stays
     * compatible; each nested class carries its own id.
     */
    public static final long serialVersionUID = -1785015842130751890L;
    public WordInfo word;
    public ImageInfo image;
    public String frame; //图框 "{x,y,w,h}"
    /**
     * Background size written as "{w,h}", for example "{640,960}"; only the first two values are
     * read.
     */
    public String backgroundImageSize;
    public String thumbnail;
    public String angle; //角度
    public String lock;

    /**
     * Cache for getBgRect. Once set it is returned as is, so a later setBackgroundImageSize does
     * not change the result unless this field is cleared.
     */
    public RectF mBgRect;

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getBackgroundImageSize() {
        return backgroundImageSize;
    }

    public void setBackgroundImageSize(String backgroundImageSize) {
        this.backgroundImageSize = backgroundImageSize;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public WordInfo getWord() {
        return word;
    }

    public void setWord(WordInfo word) {
        this.word = word;
    }

    public ImageInfo getImage() {
        return image;
    }

    public void setImage(ImageInfo image) {
        this.image = image;
    }



    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Example: "{640,960}" loses its braces, splits into 640 and 960, and yields
     * RectF(0,0,640,960), which is then cached. A null or empty size, fewer than two values, or a
     * zero or negative width or height returns null without caching, so the string is parsed again
     * on the next call.
     */
    public RectF getBgRect() throws Exception {
        if (mBgRect != null) {
            return mBgRect;
        }
        String bgSize = getBackgroundImageSize();
        if (!TextUtils.isEmpty(bgSize)) {
            float x, y, w, h;
            bgSize = bgSize.replace("{", "").replace("}", "");
            String[] frameArray = bgSize.split(",");
            if (frameArray.length >= 2) {
                // Float.parseFloat ignores surrounding spaces, so "{640, 960}" also parses, but a
                // non-numeric part throws NumberFormatException out of this method.
                w = Float.parseFloat(frameArray[0]);
                h = Float.parseFloat(frameArray[1]);
                if (w > 0 && h > 0) {
                    x = 0;
                    y = 0;
                    // RectF takes left, top, right and bottom, so with the origin at 0 the width
                    // and height become the right and bottom edges.
                    mBgRect = new RectF(x, y, w, h);
                    return mBgRect;
                }
            }
        }
        return null;
    }

    /**
     * Uses the element frame only when an image with a non-empty name is present. If there is no
     * such image, or the frame is empty, has fewer than four values, or has a non-positive third
     * or fourth value, it returns the background rectangle, which may itself be null.
     */
    public RectF getImgRect() throws Exception {
        if (getImage() != null) {
            if (!TextUtils.isEmpty(getImage().name)) {
                String frame = getFrame();
                if (!TextUtils.isEmpty(frame)) {
                    float x, y, w, h;
                    frame = frame.replace("{", "").replace("}", "");
                    String[] frameArray = frame.split(",");
                    if (frameArray.length >= 4) {
                        // The four values go to RectF in order as left, top, right and bottom, so
                        // "{10,20,200,100}" gives left 10, top 20, right 200 and bottom 100. The w
                        // > 0 and h > 0 test applies to the third and fourth values.
                        x = Float.parseFloat(frameArray[0]);
                        y = Float.parseFloat(frameArray[1]);
                        w = Float.parseFloat(frameArray[2]);
                        h = Float.parseFloat(frameArray[3]);
                        if (w > 0 && h > 0) {
                            return new RectF(x, y, w, h);
                        }
                    }
                }
            }
        }
        return getBgRect();
    }

    /**
     * Same parsing as getImgRect, but it reads the frame of the word part instead of the element
     * frame and needs only a non-empty word frame, not any text. It falls back to the background
     * rectangle in the same cases.
     */
    public RectF getTextRect() throws Exception {
        if (getWord() != null) {
            if (!TextUtils.isEmpty(getWord().getFrame())) {
                String frame = getWord().getFrame();
                if (!TextUtils.isEmpty(frame)) {
                    float x, y, w, h;
                    frame = frame.replace("{", "").replace("}", "");
                    String[] frameArray = frame.split(",");
                    if (frameArray.length >= 4) {
                        x = Float.parseFloat(frameArray[0]);
                        y = Float.parseFloat(frameArray[1]);
                        w = Float.parseFloat(frameArray[2]);
                        h = Float.parseFloat(frameArray[3]);
                        if (w > 0 && h > 0) {
                            return new RectF(x, y, w, h);
                        }
                    }
                }
            }
        }
        return getBgRect();
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * Text styling for the element: font, size limits, spacing, alignment, colors, stroke,
     * gradient and shadow settings. It also holds a frame string in the same "{x,y,w,h}" form that
     * getTextRect parses. Many values, such as strokeWidth and the shadow offsets, are kept as
     * strings.
     */
    public static class WordInfo implements Serializable {
        public static final long serialVersionUID = -8800683510533487911L;
        public String angle;
        /**
         * Primitive fields such as cases, characters and fontSize read 0 when never set, while the
         * string fields read null.
         */
        public int cases;
        public int characters;
        public String fontName;
        public float fontSize;
        public String frame;
        /**
         * Wildcard element type: the list contents are not typed here, so readers must cast each
         * entry.
         */
        public List<?> gradientColors;
        public String gradientValue;
        public float lineSpace;
        public float wordSpace;
        public int lineMaxTextCount;
        public int locationXType;
        public int locationYType;
        public float maxFontSize;
        public float minFontSize;
        public String shadowColor;
        public float shadowRadius;
        /**
         * Offsets and opacity are strings here while shadowRadius is a float; ShadowInfo keeps all
         * five shadow values as strings.
         */
        public String shadowOffsetX;
        public String shadowOffsetY;
        public String shadowOpacity;
        /**
         * Multiple shadows, each entry holding the same shadow settings in ShadowInfo form.
         */
        public List<ShadowInfo> shadows;
        public String strokeColor;
        public String strokeWidth;
        public String text;
        public String textAlignment;
        public String textColor;

        public String getAngle() {
            return angle;
        }

        public int getCases() {
            return cases;
        }

        public int getCharacters() {
            return characters;
        }

        public float getFontSize() {
            return fontSize;
        }

        public String getFontName() {
            return fontName;
        }

        public String getFrame() {
            return frame;
        }

        public List<?> getGradientColors() {
            return gradientColors;
        }

        public String getGradientValue() {
            return gradientValue;
        }

        public float getLineSpace() {
            return lineSpace;
        }

        public float getWordSpace() {
            return wordSpace;
        }

        public int getLineMaxTextCount() {
            return lineMaxTextCount;
        }

        public int getLocationXType() {
            return locationXType;
        }

        public int getLocationYType() {
            return locationYType;
        }

        public float getMaxFontSize() {
            return maxFontSize;
        }

        public float getMinFontSize() {
            return minFontSize;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public float getShadowRadius() {
            return shadowRadius;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public List<ShadowInfo> getShadows() {
            return shadows;
        }

        public String getStrokeColor() {
            return strokeColor;
        }

        public String getStrokeWidth() {
            return strokeWidth;
        }

        public String getText() {
            return text;
        }

        public String getTextAlignment() {
            return textAlignment;
        }

        public String getTextColor() {
            return textColor;
        }


        public void setAngle(String angle) {
            this.angle = angle;
        }

        public void setCases(int cases) {
            this.cases = cases;
        }

        public void setCharacters(int characters) {
            this.characters = characters;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public void setFontSize(float fontSize) {
            this.fontSize = fontSize;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public void setGradientColors(List<?> gradientColors) {
            this.gradientColors = gradientColors;
        }

        public void setGradientValue(String gradientValue) {
            this.gradientValue = gradientValue;
        }

        public void setLineMaxTextCount(int lineMaxTextCount) {
            this.lineMaxTextCount = lineMaxTextCount;
        }

        public void setWordSpace(float wordSpace) {
            this.wordSpace = wordSpace;
        }

        public void setLineSpace(float lineSpace) {
            this.lineSpace = lineSpace;
        }

        public void setLocationXType(int locationXType) {
            this.locationXType = locationXType;
        }

        public void setLocationYType(int locationYType) {
            this.locationYType = locationYType;
        }

        public void setMaxFontSize(float maxFontSize) {
            this.maxFontSize = maxFontSize;
        }

        public void setMinFontSize(float minFontSize) {
            this.minFontSize = minFontSize;
        }

        public void setShadowColor(String shadowColor) {
            this.shadowColor = shadowColor;
        }

        public void setShadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        public void setShadowOffsetX(String shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public void setShadowOffsetY(String shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }

        public void setShadowOpacity(String shadowOpacity) {
            this.shadowOpacity = shadowOpacity;
        }

        public void setShadows(List<ShadowInfo> shadows) {
            this.shadows = shadows;
        }

        public void setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
        }

        public void setStrokeWidth(String strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTextAlignment(String textAlignment) {
            this.textAlignment = textAlignment;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

    }

    /**
     * Image part of the element; getImgRect uses the element frame only when name is non-empty.
     */
    public static class ImageInfo implements Serializable {
        public static final long serialVersionUID = 2432426909412988839L;
        public String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }


    /**
     * One shadow entry with color, offsets, opacity and radius, all held as strings.
     */
    public static class ShadowInfo implements Serializable {
        public static final long serialVersionUID = 5715270567452785715L;
        public String shadowColor;
        public String shadowOffsetX;
        public String shadowOffsetY;
        public String shadowOpacity;
        public String shadowRadius;

        public String getShadowColor() {
            return shadowColor;
        }

        public String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public String getShadowOpacity() {
            return shadowOpacity;
        }

        public String getShadowRadius() {
            return shadowRadius;
        }

        public void setShadowColor(String shadowColor) {
            this.shadowColor = shadowColor;
        }

        public void setShadowOffsetX(String shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public void setShadowOffsetY(String shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }

        public void setShadowOpacity(String shadowOpacity) {
            this.shadowOpacity = shadowOpacity;
        }

        public void setShadowRadius(String shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

    }

}
