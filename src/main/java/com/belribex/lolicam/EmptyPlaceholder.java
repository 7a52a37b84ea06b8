/*
 * Declares an empty public class with no fields or methods.
 */
package com.belribex.lolicam;

public class EmptyPlaceholder {}
