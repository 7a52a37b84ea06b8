package com.belribex.lolicam;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the list result types: listType is the type argument a subclass gives, so a JSON array
 * can be parsed into that list type.
 */
public abstract class BaseListResult<T> {
    public final Type listType;

    public BaseListResult() {
        listType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
