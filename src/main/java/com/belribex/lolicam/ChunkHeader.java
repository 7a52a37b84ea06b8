package com.belribex.lolicam;

/**
 * One chunk of a chunk file (AppUtils.readChunkFile): its kind, id, version and data bytes.
 */
public class ChunkHeader {
    public int type;
    public int subType;
    public int id;
    public int version;
    public byte[] data;
}
