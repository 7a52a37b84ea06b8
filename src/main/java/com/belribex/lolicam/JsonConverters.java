/*
 * Converts parsed JSON values into Java objects of a requested type through an ordered chain of
 * converters. Raw text is first wrapped as a JSON array or object type, or kept as a string, then
 * each converter is offered the target's raw class in turn.
 */
package com.belribex.lolicam;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonConverters {
    public static List<JsonConverter> converters;

    static {
        // List order is the order of trial, and the reflective mapper comes last, so it is tried
        // only after every other converter declines.
        converters = new ArrayList<>();
        converters.add(new StringConverter());
        converters.add(new IntegerConverter());
        converters.add(new DateLongConverter());
        converters.add(new ListConverter());
        converters.add(new MapConverter());
        converters.add(new CollectionConverter());
        converters.add(new ArrayConverter());
        converters.add(new ReflectiveObjectMapper());
    }

    public static final <T> T convert(final Object o, final Type type) {
        // The first converter that accepts the raw type and returns non-null wins; a null result
        // passes the value on to the next one, and null is returned when none succeeds.
        for (final JsonConverter converter : converters) {
            if (converter.canHandle($Gson$Types.getRawType(type))) {
                final Object object = converter.deserialize(o, type);
                if (object != null) {
                    return (T) object;
                }
            }
        }
        return null;
    }

    // JSON array or object text is wrapped in the matching JSON type, anything else is converted as plain text
    public static final Object parse(final String s, final Type type) {
        // A string of only spaces is not empty here; it trims to "" and is converted as text.
        if (s == null || s.length() == 0) {
            return null;
        }
        final String trimmed = s.trim();
        Object element = trimmed;
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            element = new org.json.alipay.a(trimmed);
        }
        else if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
            element = new org.json.alipay.b(trimmed);
        }
        return convert(element, type);
    }
}
