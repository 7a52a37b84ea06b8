/*
 * Single-method callback through which a TaskItem is handed to the implementer.
 */
package com.belribex.lolicam;

/**
 * ResultCallback
 */
public interface ResultCallback3 {
    void onResult(TaskItem task);
}
