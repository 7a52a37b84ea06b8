/*
 * Converts between Java object arrays and a JSON array type. toList serializes each element into a
 * List, toArray builds a typed array by converting each JSON element to the array's component
 * type, and isArrayType tells callers which classes this converter takes.
 */
package com.belribex.lolicam;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayConverter implements JsonConverter, Deserializer {
  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public final Object toList(Object arrayObj) {
    // Primitive arrays such as int[] are not Object[], so this cast throws ClassCastException for
    // them.
    Object[] values = (Object[]) arrayObj;
    List data = new ArrayList();
    for (Object value : values) {
      data.add(FieldValueSerializer.serialize(value));
    }
    return data;
  }

  @Override
  public final Object toArray(Object jsonObj, Type type) {
    // An exact class comparison, so a subclass of the JSON array type also returns null.
    boolean canLoad = jsonObj.getClass().equals(org.json.alipay.a.class);
    if (!canLoad) {
      return null;
    }
    org.json.alipay.a jsonArr = (org.json.alipay.a) (jsonObj);
    if (type instanceof GenericArrayType) {
      throw new IllegalArgumentException("Does not support generic array!");
    }
    // The type must be a plain array Class; its component type drives both the new array and the
    // conversion of each element.
    Class<?> elementType = ((Class<?>)type).getComponentType();
    int length = jsonArr.a();
    Object newArr = Array.newInstance(elementType, length);
    for (int i = 0; i < length; i++) {
      Array.set(newArr, i, JsonConverters.convert(jsonArr.a(i), elementType));
    }

    return newArr;
  }

  @Override
  public final boolean isArrayType(Class<?> clazz) {
    return clazz.isArray();
  }
}
