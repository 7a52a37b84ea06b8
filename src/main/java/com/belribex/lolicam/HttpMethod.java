/*
 * A fixed set of three HTTP request methods. The private constructor adds nothing beyond the enum
 * defaults.
 */
package com.belribex.lolicam;

public enum HttpMethod {
    GET, POST, DELETE;

    private HttpMethod() {
    }
}
