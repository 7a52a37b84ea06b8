package com.belribex.lolicam;

import android.graphics.RectF;

/**
 * The parts of the crop window a touch can grab: four corners, four edges and the centre. The
 * order is the one CropImageView.selectHandle switches on. Each part moves the window through its
 * adjuster.
 */
public enum HitRegion {
    TOP_LEFT(new RatioAdjuster(Edge.TOP, Edge.LEFT)),
    TOP_RIGHT(new RatioAdjuster(Edge.TOP, Edge.RIGHT)),
    BOTTOM_LEFT(new RatioAdjuster(Edge.BOTTOM, Edge.LEFT)),
    BOTTOM_RIGHT(new RatioAdjuster(Edge.BOTTOM, Edge.RIGHT)),
    LEFT(new SideAdjuster(Edge.LEFT)),
    TOP(new EdgeSnapAdjuster(Edge.TOP)),
    RIGHT(new SideAdjuster(Edge.RIGHT)),
    BOTTOM(new EdgeSnapAdjuster(Edge.BOTTOM)),
    CENTER(new CenterAdjuster());

    public final DualCoordinateAdjuster adjuster;

    HitRegion(DualCoordinateAdjuster adjuster) {
        this.adjuster = adjuster;
    }

    /** Free cropping: the grabbed edges follow the touch. */
    public void updateCropWindow(float x, float y, RectF imageRect, float snapRadius) {
        adjuster.adjustCoordinates(x, y, imageRect, snapRadius);
    }

    /** Fixed cropping: the window keeps the given width/height ratio. */
    public void updateCropWindow(float x, float y, float aspectRatio, RectF imageRect, float snapRadius) {
        adjuster.adjustCoordinates(x, y, aspectRatio, imageRect, snapRadius);
    }

    /**
     * Left or right edge at a fixed ratio: the edge follows the touch and the top and bottom grow
     * or shrink equally.
     */
    public static class SideAdjuster extends DualCoordinateAdjuster {
        public final Edge edge;

        public SideAdjuster(Edge edge) {
            super(null, edge);
            this.edge = edge;
        }

        @Override
        public void adjustCoordinates(float x, float y, float aspectRatio, RectF imageRect, float snapRadius) {
            edge.adjustCoordinate(x, y, imageRect, snapRadius, aspectRatio);
            float halfDifference = (Edge.getWidth() / aspectRatio - Edge.getHeight()) / 2.0F;
            Edge.TOP.setCoordinate(Edge.TOP.getCoordinate() - halfDifference);
            Edge.BOTTOM.setCoordinate(Edge.BOTTOM.getCoordinate() + halfDifference);
            if (Edge.TOP.isOutsideMargin(imageRect, snapRadius) && !edge.isNewRectangleOutOfBounds(Edge.TOP, imageRect, aspectRatio)) {
                Edge.BOTTOM.offset(-Edge.TOP.snapToRect(imageRect));
                edge.adjustCoordinate(aspectRatio);
            }
            if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius) && !edge.isNewRectangleOutOfBounds(Edge.BOTTOM, imageRect, aspectRatio)) {
                Edge.TOP.offset(-Edge.BOTTOM.snapToRect(imageRect));
                edge.adjustCoordinate(aspectRatio);
            }
        }
    }

    /**
     * The centre moves the whole window to the touch, then pushes it back inside the image.
     */
    public static class CenterAdjuster extends DualCoordinateAdjuster {

        public CenterAdjuster() {
            super(null, null);
        }

        @Override
        public void adjustCoordinates(float x, float y, RectF imageRect, float snapRadius) {
            float offsetX = x - (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2.0F;
            float offsetY = y - (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2.0F;
            Edge.LEFT.offset(offsetX);
            Edge.TOP.offset(offsetY);
            Edge.RIGHT.offset(offsetX);
            Edge.BOTTOM.offset(offsetY);
            if (Edge.LEFT.isOutsideMargin(imageRect, snapRadius)) {
                Edge.RIGHT.offset(Edge.LEFT.snapToRect(imageRect));
            } else if (Edge.RIGHT.isOutsideMargin(imageRect, snapRadius)) {
                Edge.LEFT.offset(Edge.RIGHT.snapToRect(imageRect));
            }
            if (Edge.TOP.isOutsideMargin(imageRect, snapRadius)) {
                Edge.BOTTOM.offset(Edge.TOP.snapToRect(imageRect));
            } else if (Edge.BOTTOM.isOutsideMargin(imageRect, snapRadius)) {
                Edge.TOP.offset(Edge.BOTTOM.snapToRect(imageRect));
            }
        }

        @Override
        public void adjustCoordinates(float x, float y, float aspectRatio, RectF imageRect, float snapRadius) {
            adjustCoordinates(x, y, imageRect, snapRadius);
        }
    }
}
