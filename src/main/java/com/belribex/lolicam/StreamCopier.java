package com.belribex.lolicam;

import com.facebook.common.internal.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {

    public final int bufferSize;
    public final ve pool;

    /**
     * Construct a new StreamCopier with default buffer size.
     * @param pool shared buffer pool for copying data.
     */
    public StreamCopier(ve pool) {
        // always use 16K
        Preconditions.checkArgument(true);
        // The buffer size is fixed at 16384 bytes, and this argument check always passes.
        bufferSize = 16 * 1024;
        this.pool = pool;
    }

    /**
     * Copy a byte stream from an input stream to an output stream.
     * @param input the input stream
     * @param output the output stream
     * @return the total bytes copied
     * @throws java.io.IOException if the stream cannot be read or written
     */
    public long copy(InputStream input, OutputStream output) throws IOException {
        long totalBytesCopied = 0;
        // The buffer is taken from the pool and returned in finally, even when a read or write
        // throws.
        byte[] buffer = (byte[]) ((in) pool).ʽ(bufferSize);
        try {
            int bytesRead;
            // Reads at most bufferSize bytes per pass. Output is neither flushed nor closed here.
            while ((bytesRead = input.read(buffer, 0, bufferSize)) != -1) {
                output.write(buffer, 0, bytesRead);
                totalBytesCopied += bytesRead;
            }
        } finally {
            ((in) pool).release(buffer);
        }
        return totalBytesCopied;
    }

}
