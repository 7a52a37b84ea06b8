package com.belribex.lolicam;

/**
 * A {@link yf} whose failure can be set from outside.
 */
public class SettableFuture<T> extends yf<T> {
    @Override
    public boolean ʻ(Throwable throwable) {
        // Null is rejected. The follow-up call runs only when the state actually changed.
        if (throwable == null) {
            throw new NullPointerException();
        }
        boolean changed = ʼ(throwable);
        if (changed) {
            ˉ();
        }
        return changed;
    }
}
