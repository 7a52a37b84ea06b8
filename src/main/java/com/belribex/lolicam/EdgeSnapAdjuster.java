/*
 * Crop adjuster that moves the selected edge, resizes left and right equally so that width matches
 * height times the aspect ratio, and pulls either side back to the image when it passes the snap
 * margin.
 */
package com.belribex.lolicam;

import android.graphics.RectF;

public class EdgeSnapAdjuster extends DualCoordinateAdjuster {
  public Edge selector;

  public EdgeSnapAdjuster(Edge edge) {
    super(edge, null);
    this.selector = edge;
  }
  
  @Override
  public void adjustCoordinates(float x, float y, float aspectRatio, RectF imageRect, float snapRadius) {
    this.selector.adjustCoordinate(x, y, imageRect, snapRadius, aspectRatio);
    float leftCoordinate = Edge.LEFT.getCoordinate();
    float rightCoordinate = Edge.RIGHT.getCoordinate();
    // Widen or narrow both sides equally so the width matches height * aspectRatio
    float halfDifference = ((Edge.getHeight() * aspectRatio) - Edge.getWidth()) / 2.0f;
    // For example, height 200, ratio 1.5 and width 260 give halfDifference = (300 − 260) / 2 = 20,
    // so left moves 20 outward and right moves 20 outward, for a width of 300.
    Edge.LEFT.setCoordinate(leftCoordinate - halfDifference);
    Edge.RIGHT.setCoordinate(rightCoordinate + halfDifference);
    // Snapping is applied only if the new rectangle stays in bounds; the opposite side is offset
    // by the negative of the snap result, and the selected edge is then recomputed from the ratio.
    if(Edge.LEFT.isOutsideMargin(imageRect, snapRadius) && !this.selector.isNewRectangleOutOfBounds(Edge.LEFT, imageRect, aspectRatio)) {
      float snapOffset = Edge.LEFT.snapToRect(imageRect);
      Edge.RIGHT.offset(-snapOffset);
      this.selector.adjustCoordinate(aspectRatio);
    }

    if(Edge.RIGHT.isOutsideMargin(imageRect, snapRadius) && !this.selector.isNewRectangleOutOfBounds(Edge.RIGHT, imageRect, aspectRatio)) {
      float snapOffset = Edge.RIGHT.snapToRect(imageRect);
      Edge.LEFT.offset(-snapOffset);
      this.selector.adjustCoordinate(aspectRatio);
    }
  }
}
