package com.belribex.lolicam;

import android.graphics.RectF;

/**
 * The four edges of the crop window. Each constant holds its coordinate in view pixels, so the
 * window is shared by every CropImageView. The image rect bounds every move, and edges closer
 * than the snap radius to it snap onto it.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /** Smallest side the window may shrink to. */
    public static final int MIN_CROP_LENGTH_PX = 40;

    public float coordinate;

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public float getCoordinate() {
        return coordinate;
    }

    /**
     * Moves this edge to the touch point, snapped to the image and kept at least the minimum
     * length from the opposite edge; ratio 1 is used for free cropping.
     */
    public void adjustCoordinate(float x, float y, RectF imageRect, float snapRadius, float aspectRatio) {
        switch (this) {
            case LEFT:
                coordinate = adjustLeft(x, imageRect, snapRadius, aspectRatio);
                break;
            case TOP:
                coordinate = adjustTop(y, imageRect, snapRadius, aspectRatio);
                break;
            case RIGHT:
                coordinate = adjustRight(x, imageRect, snapRadius, aspectRatio);
                break;
            default:
                coordinate = adjustBottom(y, imageRect, snapRadius, aspectRatio);
                break;
        }
    }

    /**
     * Places this edge so the window has the given width/height ratio, keeping the other three.
     */
    public void adjustCoordinate(float aspectRatio) {
        float left = LEFT.coordinate;
        float top = TOP.coordinate;
        float right = RIGHT.coordinate;
        float bottom = BOTTOM.coordinate;
        switch (this) {
            case LEFT:
                coordinate = right - aspectRatio * (bottom - top);
                break;
            case TOP:
                coordinate = bottom - (right - left) / aspectRatio;
                break;
            case RIGHT:
                coordinate = aspectRatio * (bottom - top) + left;
                break;
            default:
                coordinate = (right - left) / aspectRatio + top;
                break;
        }
    }

    /**
     * Whether snapping the given edge to the image would push this edge, kept at the ratio,
     * outside the image.
     */
    public boolean isNewRectangleOutOfBounds(Edge edge, RectF imageRect, float aspectRatio) {
        float offset = edge.snapOffset(imageRect);
        float left = LEFT.coordinate;
        float top = TOP.coordinate;
        float right = RIGHT.coordinate;
        float bottom = BOTTOM.coordinate;
        if (this == LEFT || this == RIGHT) {
            if (edge == TOP) {
                top = imageRect.top;
                bottom -= offset;
            } else if (edge == BOTTOM) {
                bottom = imageRect.bottom;
                top -= offset;
            } else {
                return true;
            }
            if (this == LEFT) {
                left = right - aspectRatio * (bottom - top);
            } else {
                right = aspectRatio * (bottom - top) + left;
            }
        } else {
            if (edge == LEFT) {
                left = imageRect.left;
                right -= offset;
            } else if (edge == RIGHT) {
                right = imageRect.right;
                left -= offset;
            } else {
                return true;
            }
            if (this == TOP) {
                top = bottom - (right - left) / aspectRatio;
            } else {
                bottom = (right - left) / aspectRatio + top;
            }
        }
        return top < imageRect.top || left < imageRect.left || bottom > imageRect.bottom || right > imageRect.right;
    }

    /**
     * Moves this edge onto the matching side of the image and returns how far it moved.
     */
    public float snapToRect(RectF imageRect) {
        float old = coordinate;
        coordinate = old + snapOffset(imageRect);
        return coordinate - old;
    }

    public float snapOffset(RectF imageRect) {
        float target;
        switch (this) {
            case LEFT:
                target = imageRect.left;
                break;
            case TOP:
                target = imageRect.top;
                break;
            case RIGHT:
                target = imageRect.right;
                break;
            default:
                target = imageRect.bottom;
                break;
        }
        return target - coordinate;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }

    /**
     * Whether this edge lies closer than margin to, or beyond, its side of the rect.
     */
    public boolean isOutsideMargin(RectF rect, float margin) {
        switch (this) {
            case LEFT:
                return coordinate - rect.left < margin;
            case TOP:
                return coordinate - rect.top < margin;
            case RIGHT:
                return rect.right - coordinate < margin;
            default:
                return rect.bottom - coordinate < margin;
        }
    }

    public static float adjustLeft(float x, RectF imageRect, float snapRadius, float aspectRatio) {
        if (x - imageRect.left < snapRadius) {
            return imageRect.left;
        }
        float right = RIGHT.coordinate;
        float result = x;
        if (x >= right - MIN_CROP_LENGTH_PX) {
            result = Math.min(result, right - MIN_CROP_LENGTH_PX);
        }
        if ((right - x) / aspectRatio <= MIN_CROP_LENGTH_PX) {
            result = Math.min(result, right - MIN_CROP_LENGTH_PX * aspectRatio);
        }
        return result;
    }

    public static float adjustRight(float x, RectF imageRect, float snapRadius, float aspectRatio) {
        if (imageRect.right - x < snapRadius) {
            return imageRect.right;
        }
        float left = LEFT.coordinate;
        float result = x;
        if (x <= left + MIN_CROP_LENGTH_PX) {
            result = Math.max(result, left + MIN_CROP_LENGTH_PX);
        }
        if ((x - left) / aspectRatio <= MIN_CROP_LENGTH_PX) {
            result = Math.max(result, left + MIN_CROP_LENGTH_PX * aspectRatio);
        }
        return result;
    }

    public static float adjustTop(float y, RectF imageRect, float snapRadius, float aspectRatio) {
        if (y - imageRect.top < snapRadius) {
            return imageRect.top;
        }
        float bottom = BOTTOM.coordinate;
        float result = y;
        if (y >= bottom - MIN_CROP_LENGTH_PX) {
            result = Math.min(result, bottom - MIN_CROP_LENGTH_PX);
        }
        if ((bottom - y) * aspectRatio <= MIN_CROP_LENGTH_PX) {
            result = Math.min(result, bottom - MIN_CROP_LENGTH_PX / aspectRatio);
        }
        return result;
    }

    public static float adjustBottom(float y, RectF imageRect, float snapRadius, float aspectRatio) {
        if (imageRect.bottom - y < snapRadius) {
            return imageRect.bottom;
        }
        float top = TOP.coordinate;
        float result = y;
        if (y <= top + MIN_CROP_LENGTH_PX) {
            result = Math.max(result, top + MIN_CROP_LENGTH_PX);
        }
        if ((y - top) * aspectRatio <= MIN_CROP_LENGTH_PX) {
            result = Math.max(result, top + MIN_CROP_LENGTH_PX / aspectRatio);
        }
        return result;
    }
}
