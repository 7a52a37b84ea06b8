package com.belribex.lolicam;

import android.graphics.RectF;

public class RatioAdjuster extends DualCoordinateAdjuster {

  public RatioAdjuster(Edge a, Edge b) {
    super(a, b);
  }

  @Override
  public void adjustCoordinates(float x, float y, float ratio, RectF boundingRect,
                                float snapMargin) {
    float left = second == Edge.LEFT ? x : Edge.LEFT.getCoordinate();
    float top = first == Edge.TOP ? y : Edge.TOP.getCoordinate();
    float right = second == Edge.RIGHT ? x : Edge.RIGHT.getCoordinate();
    float bottom = first == Edge.BOTTOM ? y : Edge.BOTTOM.getCoordinate();
    // For example, 200 wide by 100 high gives 2.0. If height is zero the result is infinite, so
    // the branch below swaps the edges.
    float currentRatio = (right - left) / (bottom - top);

    // When the box is too wide, the LEFT/RIGHT edge follows the pointer and TOP/BOTTOM is derived
    // from the ratio.
    if (currentRatio > ratio) {
      pair.first = second;
      pair.second = first;
    } else {
      pair.first = first;
      pair.second = second;
    }
    Edge adjustableEdge = pair.first;
    Edge dependentEdge = pair.second;

    adjustableEdge.adjustCoordinate(x, y, boundingRect, snapMargin, ratio);
    dependentEdge.adjustCoordinate(ratio);

    // If the dependent edge is out of bounds or outside the drag margin, invert
    // the control and snap the edge in play to the bounding rect.
    if (dependentEdge.isOutsideMargin(boundingRect, snapMargin)) {
      dependentEdge.snapToRect(boundingRect);
      // After the snap, the other edge is recomputed so the ratio still holds.
      adjustableEdge.adjustCoordinate(ratio);
    }
  }

}
