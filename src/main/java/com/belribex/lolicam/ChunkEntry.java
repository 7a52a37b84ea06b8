package com.belribex.lolicam;

/**
 * The kind of a chunk in a chunk file, shown to ChunkCallback.onCheck before its data is read.
 * type / 100 is the content kind, type % 100 the cipher (see CipherDecoder).
 */
public class ChunkEntry {
    public int type;
    public int subType;
}
