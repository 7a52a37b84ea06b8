/*
 * Base for adjusters that move two Edge objects together. The constructor stores both edges and
 * builds an EdgePair from them. Subclasses supply the five-argument adjustCoordinates.
 */
package com.belribex.lolicam;

import android.graphics.RectF;

public abstract class DualCoordinateAdjuster
{
    public Edge first;

    public Edge second;

    public EdgePair pair;

    public DualCoordinateAdjuster(Edge first, Edge second)
    {
        this.first = first;
        this.second = second;
        this.pair = new EdgePair(first, second);
    }

    /**
     * Reads the edges from pair, not from the first and second fields, so reassigning those fields
     * changes nothing here. A null edge is skipped, and each edge gets a factor of 1f.
     */
    public void adjustCoordinates(float scaleX, float scaleY,
                                  RectF imgBounds, float area)
    {
        EdgePair edgePair = pair;
        Edge firstEdge = edgePair.first;
        Edge secondEdge = edgePair.second;
        if (firstEdge != null)
        {
            firstEdge.adjustCoordinate(scaleX, scaleY, imgBounds, area, 1f);
        }
        if (secondEdge != null)
        {
            secondEdge.adjustCoordinate(scaleX, scaleY, imgBounds, area, 1f);
        }
    }

    public abstract void adjustCoordinates(float scaleX, float scaleY,
                                           float scaleFactor,
                                           RectF imgBounds, float area);
}
