/*
 * Wraps a public mutable list that starts empty; clear empties it in place.
 */
package com.belribex.lolicam;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据模型
 *
 */
public class ItemList<T> {

    public List<T> items = new ArrayList<T>();

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public boolean isEmpty() {
        return (items.size() == 0);
    }
}
