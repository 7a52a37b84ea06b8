/*
 * Declares a class with no members beyond the implicit default constructor.
 */
package com.belribex.lolicam;

public class EmptyMarker {
}
