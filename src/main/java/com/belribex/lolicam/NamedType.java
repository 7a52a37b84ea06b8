/*
 * Value type whose name is also its string form. A shared UNKNOWN instance exists, and there is an
 * empty nested Observer interface.
 */
package com.belribex.lolicam;

public class NamedType {

    public final static NamedType UNKNOWN = new NamedType("UNKNOWN", null);
    public final String name;

    public NamedType(String name, String description) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public interface Observer {
    }
}
