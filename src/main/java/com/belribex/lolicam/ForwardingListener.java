/*
 * DrawableListener.Listener that only holds the DrawableListener given at construction.
 */
package com.belribex.lolicam;

public final class ForwardingListener implements DrawableListener.Listener
{
    public final DrawableListener delegate;

    public ForwardingListener(DrawableListener delegate)
    {
        this.delegate = delegate;
    }
}
