package com.belribex.lolicam;

import java.util.List;

/**
 * One brush of the doodle list (b/scrawlFile.wf): a line part, an outline part and an image
 * stamp part, each optional, drawn at every width step given by scale.
 */
public class ScrawlItem {
    public String brushId;
    public String brushName;
    public String thumb;
    public boolean lock;
    public List<Float> scale;
    public Lines lines;
    public Troke troke;
    public Image image;

    public String getBrushId() {
        return brushId;
    }

    public String getBrushName() {
        return brushName;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isLock() {
        return lock;
    }

    public List<Float> getScale() {
        return scale;
    }

    public Lines getLines() {
        return lines;
    }

    public Troke getTroke() {
        return troke;
    }

    public Image getImage() {
        return image;
    }

    /** The line: width, colour, dash pattern, shadow and an optional pattern image. */
    public static class Lines {
        public int width;
        public int dashedSpacing;
        public int dashedWidth;
        public int shadowRadius;
        public String color;
        public String shadowColor;
        public String bgImageName;

        public int getWidth() {
            return width;
        }

        public int getDashedSpacing() {
            return dashedSpacing;
        }

        public int getDashedWidth() {
            return dashedWidth;
        }

        public int getShadowRadius() {
            return shadowRadius;
        }

        public String getColor() {
            return color;
        }

        public String getShadowColor() {
            return shadowColor;
        }

        public String getBgImageName() {
            return bgImageName;
        }
    }

    /** The outline drawn under the line. */
    public static class Troke {
        public int width;
        public String color;

        public int getWidth() {
            return width;
        }

        public String getColor() {
            return color;
        }
    }

    /** Images stamped along the path, spacing apart, optionally turned with the path. */
    public static class Image {
        public int width;
        public int spacing;
        public boolean rotation;
        public List<String> name;

        public int getWidth() {
            return width;
        }

        public int getSpacing() {
            return spacing;
        }

        public boolean isRotation() {
            return rotation;
        }

        public List<String> getName() {
            return name;
        }
    }
}
