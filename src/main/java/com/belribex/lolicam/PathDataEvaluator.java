/*
 * Morphs between two compatible path-data node arrays for animators. It reuses one cached array
 * across frames, so every call returns the same mutable result.
 */
package com.belribex.lolicam;

import android.animation.TypeEvaluator;
import android.support.v4.graphics.PathParser;

public class PathDataEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {
    public PathParser.PathDataNode[] cachedNodes;

    public PathDataEvaluator() {
    }

    @Override
    public PathParser.PathDataNode[] evaluate(float fraction, PathParser.PathDataNode[] start, PathParser.PathDataNode[] end) {
        if (!PathParser.canMorph(start, end)) {
            throw new IllegalArgumentException(
                    "Can't interpolate between two incompatible pathData");
        }
        // The cache is rebuilt on first use or when its structure no longer matches start.
        // Otherwise the same nodes are overwritten each frame.
        if (cachedNodes == null || !PathParser.canMorph(cachedNodes, start)) {
            cachedNodes = PathParser.deepCopyNodes(start);
        }
        // Each node is blended in place between its start and end counterpart by the given
        // fraction.
        for (int i = 0; i < start.length; i++) {
            cachedNodes[i].interpolatePathDataNode(start[i], end[i], fraction);
        }
        return cachedNodes;
    }
}
