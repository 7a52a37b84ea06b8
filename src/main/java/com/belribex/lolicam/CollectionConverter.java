/*
 * Converts collections to lists of serialized items and back. deserialize chooses a concrete
 * collection from the target type and fills it with each element converted by
 * JsonConverters.convert to the first type argument; serialize walks any Iterable and gathers
 * FieldValueSerializer results in an ArrayList. accepts admits any Collection subtype.
 */
package com.belribex.lolicam;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * 集合类型与 JSON 数组之间的转换
 */
public final class CollectionConverter implements JsonConverter, Deserializer {

    @Override
    public final Object deserialize(Object json, Type type) {
        // An exact class check: any other class, including subclasses, gives null.
        if (!json.getClass().equals(org.json.alipay.a.class)) {
            return null;
        }
        Collection collection;
        final Class rawType = $Gson$Types.getRawType(type);
        org.json.alipay.a jsonArray = (org.json.alipay.a) json;
        // Checks run in order and the first match wins: Set and Collection both get a HashSet,
        // List gets an ArrayList and SortedSet a TreeSet.
        if (rawType == AbstractCollection.class) {
            collection = new ArrayList();
        } else if (rawType.isAssignableFrom(HashSet.class)) {
            collection = new HashSet();
        } else if (rawType.isAssignableFrom(LinkedHashSet.class)) {
            collection = new LinkedHashSet();
        } else if (rawType.isAssignableFrom(TreeSet.class)) {
            collection = new TreeSet();
        } else if (rawType.isAssignableFrom(ArrayList.class)) {
            collection = new ArrayList();
        } else if (rawType.isAssignableFrom(EnumSet.class)) {
            Type elementType = Object.class;
            if (type instanceof ParameterizedType) {
                elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            collection = EnumSet.noneOf((Class) elementType);
        } else { // try to use cls as the implementation class for Collection
            try {
                // Other types need a public no-argument constructor; failures become an
                // IllegalArgumentException.
                collection = (Collection) rawType.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("create instane error, class " + rawType.getName());
            }
        }
        // Only parameterized targets are filled; a raw type throws even after the collection is
        // made.
        if (type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            for (int i = 0; i < jsonArray.a(); i++) {
                Object fieldValue = JsonConverters.convert(jsonArray.a(i), elementType);
                collection.add(fieldValue);
            }
        } else {
            throw new IllegalArgumentException("Does not support the implement for generics.");
        }
        return collection;
    }

    @Override
    public final boolean accepts(Class<?> cls) {
        return Collection.class.isAssignableFrom(cls);
    }

    @Override
    public final Object serialize(Object origin) {
        // Always an ArrayList in iteration order, whatever the source collection type.
        List table = new ArrayList();
        for (Object item : ((Iterable) origin)) {
            table.add(FieldValueSerializer.serialize(item));
        }
        return table;
    }
}
