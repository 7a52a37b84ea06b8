/*
 * Subclass of RequestError that adds no state; each constructor hands whatever message and cause
 * it receives unchanged to the matching superclass constructor.
 */
package com.belribex.lolicam;

public class ProcessingException extends RequestError {
    public static final long serialVersionUID = 1;

    public ProcessingException() {
    }

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProcessingException(Throwable cause) {
        super(cause);
    }
}
