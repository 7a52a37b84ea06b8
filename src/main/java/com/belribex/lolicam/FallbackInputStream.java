/*
 * Once the wrapped stream reports end, bytes are served from a fixed array, and -1 appears only
 * after that array is used up. The position field tracks how much of the array has been served and
 * is saved by mark and restored by reset, so a replay repeats the same fallback bytes.
 */
package com.belribex.lolicam;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple FilterInputStream which pulls in a fallback byte array which
 * it will return to the app before returning -1 if the underlying stream
 * starts returning -1.
 */
public class FallbackInputStream extends FilterInputStream {

    public final byte[] fallback;
    /**
     * Index of the next fallback byte; only readFallback advances it.
     */
    public int position;
    /**
     * Copy of position taken by mark; stays 0 when the inner stream cannot mark.
     */
    public int markedPosition;

    public FallbackInputStream(InputStream in, byte[] fallback) {
        super(in);
        if (in == null) {
            throw new NullPointerException();
        }
        if (fallback == null) {
            throw new NullPointerException();
        }
        this.fallback = fallback;
    }

    @Override
    public void mark(int readLimit) {
        // Mark does nothing when the inner stream cannot mark, and reset then throws.
        if (in.markSupported()) {
            super.mark(readLimit);
            markedPosition = position;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Routes through the three-argument read so the fallback also applies here.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read() throws IOException {
        int result = in.read();
        if (result == -1) {
            result = readFallback();
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Inner data wins; a short read from the inner stream is returned as is, without topping
        // up from the array.
        int firstReadResult = in.read(buffer, byteOffset, byteCount);
        if (firstReadResult != -1) {
            return firstReadResult;
        }
        // A zero-length request yields 0, not -1, even after the inner stream has ended.
        if (byteCount == 0) {
            return 0;
        }
        int bytesRead = 0;
        // Copies one byte at a time; with 3 fallback bytes left and byteCount 5, this returns 3
        // and the next call returns -1.
        for (; bytesRead < byteCount; bytesRead++) {
            int value = readFallback();
            if (value == -1) {
                break;
            }
            buffer[byteOffset + bytesRead] = (byte) value;
        }
        if (bytesRead <= 0) {
            return -1;
        }
        return bytesRead;
    }

    @Override public void reset() throws IOException {
        if (in.markSupported()) {
            in.reset();
            // Rewinds the fallback index together with the inner stream so both replay in step.
            position = markedPosition;
        } else {
            throw new IOException("mark is not supported");
        }
    }

    /**
     * Returns the next fallback byte, or -1 once every byte has been served.
     */
    public final int readFallback() {
        if (position >= fallback.length) {
            return -1;
        }
        int value = fallback[position++];
        // Masked to an unsigned value, else the byte 0xFF would be returned as -1
        return  value & 0x000000FF;
    }
}
