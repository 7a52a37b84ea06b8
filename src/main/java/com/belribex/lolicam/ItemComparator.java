package com.belribex.lolicam;

import java.util.Comparator;

/**
 * 记录排序的comparator<br>
 */
public interface ItemComparator extends Comparator<DataStore.Record> {
}
