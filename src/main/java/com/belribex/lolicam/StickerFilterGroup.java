package com.belribex.lolicam;

/**
 * Builds a fixed set whose three children are added in this order.
 */
public class StickerFilterGroup extends TransitionSet{
    public StickerFilterGroup() {
        setOrdering(1);
        addTransition(new StickerTransition(2));
        addTransition(new StickerFadeTransition());
        addTransition(new StickerTransition(1));
    }
}
