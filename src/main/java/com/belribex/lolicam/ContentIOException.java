/*
 * Declares an IOException subtype that only passes its message to the superclass.
 */
package com.belribex.lolicam;

import java.io.IOException;

public class ContentIOException extends IOException {
    public ContentIOException(String message) {
        super(message);
    }
}
