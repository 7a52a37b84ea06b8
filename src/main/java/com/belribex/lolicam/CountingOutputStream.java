/*
 * Passes bytes straight to a wrapped stream and adds each write's length to bytesWritten, so
 * callers can read how many bytes went out.
 */
package com.belribex.lolicam;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
    
    public long bytesWritten = 0;
    
    public CountingOutputStream(OutputStream out) {
        super(out);
    }
    
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        // The count rises only after the wrapped write returns, so a write that throws is not
        // counted.
        out.write(b, off, len);
        this.bytesWritten += len;
    }
    
    @Override
    public void write(final int b) throws IOException {
        out.write(b);
        this.bytesWritten++;
    }
    
    @Override
    public void close() throws IOException {
        out.close();
    }
}
