/*
 * Counts bytes written to it without keeping them. Each count goes to whichever key was last
 * selected through onResult, and also into a running total. Every write overload reduces to a
 * length passed to addBytes, which creates and registers a ByteCounter for the current key on
 * first use, so onResult must come before the writes meant for that key.
 */
package com.belribex.lolicam;

import android.os.Handler;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

// Discards written data and only counts the bytes, per current key and in total.
public class ByteCounterStream extends OutputStream implements ResultCallback3 {
    public final Handler handler;
    public final Map<TaskItem, ByteCounter> counters = new HashMap<>();
    public int totalBytes;
    public TaskItem currentKey;
    public ByteCounter currentCounter;

    public ByteCounterStream(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(TaskItem key) {
        this.currentKey = key;
        this.currentCounter = key != null ? this.counters.get(key) : null;
    }

    @Override
    public void write(byte[] b) {
        this.addBytes(b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        this.addBytes(len);
    }

    @Override
    public void write(int b) {
        this.addBytes(1);
    }

    public void addBytes(long amount) {
        if (this.currentCounter == null) {
            this.currentCounter = new ByteCounter(this.handler, this.currentKey);
            this.counters.put(this.currentKey, this.currentCounter);
        }
        this.currentCounter.byteCount += amount;
        // The int total keeps only the low 32 bits after the cast, so it wraps once past
        // Integer.MAX_VALUE.
        this.totalBytes = (int) ((long) this.totalBytes + amount);
    }
}
