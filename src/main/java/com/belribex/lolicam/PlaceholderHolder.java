/*
 * Declares an empty class with no fields or methods.
 */
package com.belribex.lolicam;

public class PlaceholderHolder {
}
