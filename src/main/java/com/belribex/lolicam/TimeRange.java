/*
 * Holds a start and an end time as two long values.
 */
package com.belribex.lolicam;

public class TimeRange {

    public long startTime;
    public long endTime;
}
