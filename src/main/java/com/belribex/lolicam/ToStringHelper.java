/*
 * Collects name and value pairs in a singly linked list and renders them as className{name=value,
 * ...}. add appends at the tail in call order, and toString walks the list from the head.
 */
package com.belribex.lolicam;

/**
 * Builds a "className{name=value, ...}" representation from added values.
 */
public final class ToStringHelper {

    /**
     * Empty sentinel: real entries start at head.next, so add needs no special case for the first
     * entry.
     */
    public ValueHolder head = new ValueHolder();
    public ValueHolder tail = head;
    public boolean omitNullValues = false;
    public final String className;

    public ToStringHelper(String className) {
        if (className == null) {
            throw new NullPointerException();
        }
        this.className = className;
    }

    public ToStringHelper addBoolean(String name, boolean value) {
        return add(name, String.valueOf(value));
    }

    /** Appends a named value. */
    public final ToStringHelper add(String name, Object value) {
        ValueHolder valueHolder = new ValueHolder();
        // link to the new holder
        tail = tail.next = valueHolder;

        valueHolder.value = value;
        if (name == null) {
            throw new NullPointerException();
        }
        valueHolder.name = name;
        return this;
    }

    @Override
    public String toString() {
        // Example: with entries x=1 and y=null, toString gives "Point{x=1, y=null}", or
        // "Point{x=1}" when omitNullValues is true. The separator is written only before the
        // second and later printed entries.
        boolean omitNullValuesSnapshot = omitNullValues;
        String nextSeparator = "";
        StringBuilder builder = new StringBuilder(32)
                .append(className).append('{');
        for (ValueHolder valueHolder = head.next; valueHolder != null; valueHolder = valueHolder.next) {
            Object value = valueHolder.value;
            if (!omitNullValuesSnapshot || value != null) {
                builder.append(nextSeparator);
                nextSeparator = ", ";

                if (valueHolder.name != null) {
                    builder.append(valueHolder.name).append('=');
                }
                builder.append(value);
            }
        }
        return builder.append('}').toString();
    }

    public static final class ValueHolder {
        public String name;
        public Object value;
        public ValueHolder next;

        public ValueHolder() {
        }
    }
}
