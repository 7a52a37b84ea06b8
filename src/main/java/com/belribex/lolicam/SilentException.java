/*
 * A checked exception that carries only a message; fillInStackTrace returns itself, so no stack
 * trace is recorded.
 */
package com.belribex.lolicam;

public class SilentException extends Exception {
    public SilentException(String msg) {
        super(msg);
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
