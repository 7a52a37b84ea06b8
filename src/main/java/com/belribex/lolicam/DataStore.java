package com.belribex.lolicam;

import java.io.IOException;
import java.util.Collection;

/**
 * Record and Cursor2 are empty marker interfaces; every implementation decides their content.
 */
public interface DataStore {

    /**
     * Insert a single record
     */
    long insert(Record rt) throws IOException;

    /**
     * Filter query that returns a cursor
     */
    Cursor2 find(String key, Object value) throws IOException;

    /**
     * @return all records
     */
    Collection<Record> findAll() throws IOException;

    FileHandle findRow(String key, Object value) throws IOException;

    /**
     * Delete a single record
     */
    long remove(String key) throws IOException;

    boolean isEmpty();

    void clear();

    interface Cursor2 {

    }

    interface Record {

    }

}
