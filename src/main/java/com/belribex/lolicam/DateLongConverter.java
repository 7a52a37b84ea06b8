/*
 * Converts Date values to and from epoch milliseconds: serialize returns getTime() boxed as a
 * Long, and deserialize builds a Date from that Long.
 */
package com.belribex.lolicam;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateLongConverter implements JsonConverter, Deserializer {

    @Override
    public final boolean supportsType(Class<?> type) {
        return Date.class.isAssignableFrom(type);
    }

    @Override
    public final Object serialize(Object object) {
        return ((Date)object).getTime();
    }

    @Override
    public final Object deserialize(Object object, Type type) {
        // The input must be a Long. An Integer throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        long unixTime = ((Long)object).longValue();
        return new Date(unixTime);
    }
}
