/*
 * Chunk callback that matches chunks whose type divided by 100 equals majorType and whose subType
 * equals minorType. A matching header is written into results[0], and true signals the match.
 */
package com.belribex.lolicam;

public class TypeFilter implements ChunkCallback {
    public final int majorType;
    public final int minorType;
    public final ChunkHeader[] results;

    public TypeFilter(CipherDecoder f, int majorType, int minorType, ChunkHeader[] results){
        this.majorType =  majorType;
        this.minorType = minorType;
        this.results = results;
    }

    @Override
    public boolean onCheck(ChunkEntry f) {
        // Integer division groups types, so 300 through 399 all count as major type 3.
        return ((f.type / 100 == majorType) && (f.subType == minorType));
    }

    @Override
    public boolean onResult(ChunkHeader c){
        if((c.type / 100 == majorType) && c.subType == minorType){
            // The caller supplies an array of at least one element; each match overwrites slot 0.
            results[0] = c;

            return true;
        }

        return false;
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onComplete() {

    }
}
