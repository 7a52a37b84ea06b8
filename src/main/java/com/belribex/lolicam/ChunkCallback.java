package com.belribex.lolicam;

/**
 * Receives the chunks of a chunk file as AppUtils.readChunkFile reads them.
 */
public interface ChunkCallback {
    /** Whether the chunk of this kind is wanted; unwanted data is skipped. */
    boolean onCheck(ChunkEntry entry);

    /** A wanted chunk; true stops the reading. */
    boolean onResult(ChunkHeader header);

    /** The reading ended (after onComplete, or early by onResult); not called after onError. */
    void onStop();

    /** The whole file was read. */
    void onComplete();

    void onError(Exception e);
}
