/*
 * Wraps another ChunkCallback and forwards every call to it unchanged, except onResult. onResult
 * first runs the CipherDecoder's decrypt on the header, then hands it to the delegate and returns
 * the delegate's answer.
 */
package com.belribex.lolicam;

public class DelegatingCallback implements ChunkCallback {

    public final CipherDecoder extra;
    public final ChunkCallback delegate;

    public DelegatingCallback(CipherDecoder extra, ChunkCallback delegate) {
        this.extra = extra;
        this.delegate = delegate;
    }

    @Override
    public void onStop() {
        delegate.onStop();
    }

    @Override
    public void onComplete() {
        delegate.onComplete();
    }

    @Override
    public boolean onCheck(ChunkEntry chunkEntry) {
        return delegate.onCheck(chunkEntry);
    }

    @Override
    public boolean onResult(ChunkHeader seg) {
        extra.decrypt(seg);
        return delegate.onResult(seg);
    }

    @Override
    public void onError(Exception e) {
        delegate.onError(e);
    }
}
