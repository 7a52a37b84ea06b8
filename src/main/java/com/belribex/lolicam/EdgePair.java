package com.belribex.lolicam;

/**
 * The two edges a corner handle moves; the first follows the touch and the second is derived.
 */
public class EdgePair {
    public Edge first;
    public Edge second;

    public EdgePair(Edge first, Edge second) {
        this.first = first;
        this.second = second;
    }
}
