/*
 * Maps objects to and from JSON data by reflection, walking each class from the runtime type up
 * to, but not including, Object. serialize stores each non-null field, after FieldValueSerializer
 * converts it, in a map sorted by field name, leaving out any whose converted value is null.
 * deserialize builds an instance through the no-argument constructor and sets each declared field
 * the JSON object contains, parsed against the field's generic type.
 */
package com.belribex.lolicam;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public final class ReflectiveObjectMapper implements JsonConverter, Deserializer {

    @Override
    public final Object serialize(final Object object) {
        try {
            final Map<String, Object> data = new TreeMap<String, Object>();

            Class<?> clazz = object.getClass();

            while (!clazz.equals(Object.class)) {
                for (Field field : clazz.getDeclaredFields()) {
                    Object localValue = null;

                    // this$0 is the synthetic link from an inner class to its enclosing instance;
                    // skipping it keeps the outer object out of the map.
                    if (field != null && !"this$0".equals(field.getName())) {
                        final boolean accessible = field.isAccessible();
                        field.setAccessible(true);

                        final Object value = field.get(object);

                        if (value != null) {
                            field.setAccessible(accessible);
                            localValue = FieldValueSerializer.serializeValue(value);
                        }
                    }

                    if (null != localValue) {
                        data.put(field.getName(), localValue);
                    }
                }

                clazz = clazz.getSuperclass();
            }

            return data;
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final Object deserialize(final Object rawValue, final Type valueType) {
        // Only the JSON object class itself passes this exact-class check; a subclass or any other
        // value returns null, and a null rawValue throws NullPointerException.
        if (!rawValue.getClass().equals(org.json.alipay.b.class)) {
            return null;
        }

        final org.json.alipay.b jsonObject = (org.json.alipay.b) rawValue;
        // This cast sits outside the try, so a parameterized Type reaches the caller as a
        // ClassCastException.
        final Class<?> clazz = (Class<?>) valueType;

        try {
            final Object object = clazz.newInstance();
            Class<?> targetClazz = clazz;

            while (!targetClazz.equals(Object.class)) {
                for (final Field field : targetClazz.getDeclaredFields()) {
                    final String fieldName = field.getName();
                    final Type fieldType = field.getGenericType();
                    if (jsonObject.b(fieldName)) {
                        field.setAccessible(true);
                        field.set(object, JsonConverters.parse(jsonObject.a(fieldName), fieldType));
                    }
                }

                targetClazz = targetClazz.getSuperclass();
            }

            return object;
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final boolean canHandle(final Class<?> dataType) {
        return true;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
