/*
 * A final class with no declared members, so it cannot be subclassed.
 */
package com.belribex.lolicam;

public final class Placeholder {
}
