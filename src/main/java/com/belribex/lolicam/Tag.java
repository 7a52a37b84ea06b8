/*
 * Empty interface declaring no methods, usable only as a type marker.
 */
package com.belribex.lolicam;

public interface Tag {
}
