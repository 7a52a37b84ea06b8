/*
 * Closeable buffer type whose nested ClosedException reports use after the buffer is closed.
 */
package com.belribex.lolicam;

import java.io.Closeable;

public interface ByteBuf extends Closeable
{
    class ClosedException extends RuntimeException
    {
        public ClosedException()
        {
            super("Invalid bytebuf. Already closed");
        }
    }
}
