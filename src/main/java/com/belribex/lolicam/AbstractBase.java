/*
 * Abstract class declaring no fields, methods or constructors of its own.
 */
package com.belribex.lolicam;

public abstract class AbstractBase {
}
