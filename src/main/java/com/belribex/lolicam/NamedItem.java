/*
 * Named items; hashCode is redeclared here from Object.
 */
package com.belribex.lolicam;

public interface NamedItem
{
    @Override
    int hashCode();

    String getName();
}
