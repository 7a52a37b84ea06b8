/*
 * RecyclerView decoration that gives each item the same left, top, right and bottom gap, plus
 * extra edge amounts on the sides that face the list's outer border. When all four edge values are
 * zero, every item gets only the plain gap. Otherwise getItemOffsets reads the span count and
 * orientation, works out whether the item is in the first or last row and which column it is in,
 * and adds the matching edge values. In reverse layouts the result is mirrored along the scroll
 * axis; only StaggeredGrid, Grid and Linear layout managers are supported, and any other throws
 * IllegalStateException.
 */
package com.belribex.lolicam;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap applied on each side of every item, as Rect offsets.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Extra space added only on the sides that face the list's border; all four at zero selects
     * the simple path in getItemOffsets.
     */
    public int edgeLeft;
    public int edgeTop;
    public int edgeRight;
    public int edgeBottom;

    /**
     * Builds a decoration with the plain gap only and all edge extras at zero.
     */
    public GridSpacingItemDecoration(int left,
                                     int top,
                                     int right,
                                     int bottom) {
        this(left, top, right, bottom, 0, 0, 0, 0);
    }

    public GridSpacingItemDecoration(int left,
                                     int top,
                                     int right,
                                     int bottom,
                                     int edgeLeft,
                                     int edgeTop,
                                     int edgeRight,
                                     int edgeBottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.edgeLeft = edgeLeft;
        this.edgeTop = edgeTop;
        this.edgeRight = edgeRight;
        this.edgeBottom = edgeBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // A view that is being removed or is not yet bound has no adapter position and gets the
        // default zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        if (edgeLeft == 0 && edgeTop == 0 && edgeRight == 0 && edgeBottom == 0) {
            // Reverse vertical layouts swap top and bottom, and reverse horizontal layouts swap
            // left and right, because the first item is placed at the opposite end.
            if (!isReverseLayout(parent)) {
                outRect.set(left, top, right, bottom);
            } else if (getOrientation2(parent) == LinearLayoutManager.VERTICAL) {
                outRect.set(left, bottom, right, top);
            } else {
                outRect.set(right, top, left, bottom);
            }
            return;
        }

        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            spanCount = 1;
        } else {
            throw new IllegalStateException("Unsupported LayoutManager.");
        }

        int outLeft, outTop, outRight, outBottom;

        // The adapter item count for this layout pass; it locates the last item and the last row.
        int total = state.getItemCount();
        if (spanCount == 1) {
            if (getOrientation2(parent) == LinearLayoutManager.VERTICAL) {
                // With one span, both cross-axis sides always get their edge extra, and only the
                // first and last items get it on the scroll-axis sides.
                if (position == 0) {
                    outLeft = left + edgeLeft;
                    outTop = top + edgeTop;
                    outRight = right + edgeRight;
                    // A single item is both first and last, so it takes both scroll-axis edge
                    // extras.
                    outBottom = total == 1 ? bottom + edgeBottom : bottom;
                } else if (total > 0 && position == total - 1) {
                    outLeft = left + edgeLeft;
                    outTop = top;
                    outRight = right + edgeRight;
                    outBottom = bottom + edgeBottom;
                } else {
                    outLeft = left + edgeLeft;
                    outTop = top;
                    outRight = right + edgeRight;
                    outBottom = bottom;
                }
            } else {
                if (position == 0) {
                    outLeft = left + edgeLeft;
                    outTop = top + edgeTop;
                    outRight = total == 1 ? right + edgeRight : right;
                    outBottom = bottom + edgeBottom;
                } else if (total > 0 && position == total - 1) {
                    outLeft = left;
                    outTop = top + edgeTop;
                    outRight = right + edgeRight;
                    outBottom = bottom + edgeBottom;
                } else {
                    outLeft = left;
                    outTop = top + edgeTop;
                    outRight = right;
                    outBottom = bottom + edgeBottom;
                }
            }
        } else {
            int remainder = total % spanCount;
            //Staggered和Grid模式比较复杂，需要计算index是否为第一或者最后一行
            if (getOrientation2(parent) == LinearLayoutManager.VERTICAL) {
                // Example for isLastRow: with total 10 and span 3, remainder is 1, so only
                // position 9 (above 8) is in the last row; with total 9, remainder is 0, so
                // positions 6, 7 and 8 (above 5) are.
                boolean isFirstRow = (position / spanCount == 0);
                boolean isLastRow = ((remainder == 0 && position > total - spanCount - 1)
                        || (remainder != 0 && position > total - remainder - 1));
                // columnIndex is position modulo spanCount, which matches the layout only when
                // each item occupies one span and items fill rows in order.
                int columnIndex = position % spanCount;
                // The first column gets edgeLeft and the last column gets edgeRight; with
                // spanCount 2 every item is one or the other, and middle columns exist only from
                // three spans up.
                if (columnIndex == 0) {
                    outLeft = left + edgeLeft;
                    outTop = isFirstRow ? top + edgeTop : top;
                    outRight = right;
                    outBottom = isLastRow ? bottom + edgeBottom : bottom;
                } else if (columnIndex + 1 == spanCount) {
                    outLeft = left;
                    outTop = isFirstRow ? top + edgeTop : top;
                    outRight = right + edgeRight;
                    outBottom = isLastRow ? bottom + edgeBottom : bottom;
                } else {
                    outLeft = left;
                    outTop = isFirstRow ? top + edgeTop : top;
                    outRight = right;
                    outBottom = isLastRow ? bottom + edgeBottom : bottom;
                }
            } else {
                // In horizontal grids the spans stack from top to bottom: the first group along
                // the scroll axis gets edgeLeft and the last gets edgeRight, while columnIndex 0
                // takes edgeTop and the last index takes edgeBottom.
                boolean isFirstRow = (position / spanCount == 0);
                boolean isLastRow = ((remainder == 0 && position > total - spanCount - 1)
                        || (remainder != 0 && position > total - remainder - 1));
                int columnIndex = position % spanCount;
                if (columnIndex == 0) {
                    outLeft = isFirstRow ? left + edgeLeft : left;
                    outTop = top + edgeTop;
                    outRight = isLastRow ? right + edgeRight : right;
                    outBottom = bottom;
                } else if (columnIndex + 1 == spanCount) {
                    outLeft = isFirstRow ? left + edgeLeft : left;
                    outTop = top;
                    outRight = isLastRow ? right + edgeRight : right;
                    outBottom = bottom + edgeBottom;
                } else {
                    outLeft = isFirstRow ? left + edgeLeft : left;
                    outTop = top;
                    outRight = isLastRow ? right + edgeRight : right;
                    outBottom = bottom;
                }
            }
        }

        // The same reverse-layout mirroring as on the simple path, applied to the computed values.
        if (!isReverseLayout(parent)) {
            outRect.set(outLeft, outTop, outRight, outBottom);
        } else if (getOrientation2(parent) == LinearLayoutManager.VERTICAL) {
            outRect.set(outLeft, outBottom, outRight, outTop);
        } else {
            outRect.set(outRight, outTop, outLeft, outBottom);
        }

    }

    /**
     * Reads the orientation from whichever of the three supported managers is attached, testing
     * Grid before Linear because Grid is a subclass.
     */
    public final int getOrientation2(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation();
        } else {
            throw new IllegalStateException("Unsupported LayoutManager.");
        }
    }

    /**
     * Reads reverseLayout the same way; getItemOffsets calls this and getOrientation2 for every
     * item it decorates.
     */
    public final boolean isReverseLayout(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getReverseLayout();
        } else {
            throw new IllegalStateException("Unsupported LayoutManager.");
        }
    }

}
