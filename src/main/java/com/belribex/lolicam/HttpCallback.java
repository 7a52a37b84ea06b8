package com.belribex.lolicam;

/**
 * The String body callback under the name other screens extend; it goes wherever a
 * ResponseCallback2 is taken.
 */
public abstract class HttpCallback extends ResponseCallback2 {
}
