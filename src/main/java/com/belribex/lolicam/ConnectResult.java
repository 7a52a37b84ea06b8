/*
 * The four possible outcomes of a connection attempt, from success to an unclassified failure.
 */
package com.belribex.lolicam;

public enum ConnectResult {
    SUCCESS,
    SERVER_ERROR,
    NO_CONNECTIVITY,
    UNKNOWN_ERROR;
}
