/*
 * Fixed-capacity stack of reusable objects: release pushes an item and acquire pops the most
 * recent one, so items return last in, first out. The pool creates nothing itself; acquire returns
 * null when it is empty, and items beyond capacity are refused.
 */
package com.belribex.lolicam;

public class ObjectPool<T> {
    public final Object[] pool;
    public int size;

    public ObjectPool(int size) {
        if (size > 0) {
            this.pool = new Object[size];
        } else {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
    }

    public T acquire() {
        if (this.size > 0) {
            int lastItem = this.size - 1;
            T item = (T) this.pool[lastItem];
            // Clears the slot so the pool keeps no reference to an item it has handed out.
            this.pool[lastItem] = null;
            this.size--;
            return item;
        }
        return null;
    }

    /**
     * Returns false when full and leaves the item with the caller. Duplicates are not checked, so
     * an item released twice can be acquired twice.
     */
    public boolean release(T item) {
        if (this.size < this.pool.length) {
            this.pool[this.size] = item;
            this.size++;
            return true;
        }
        return false;
    }

    /**
     * Takes the first count items, with count clamped to the array length, and silently drops the
     * rest once the pool is full.
     */
    public void releaseAll(T[] items, int count) {
        if (count > items.length) {
            count = items.length;
        }
        for (int i = 0; i < count; i++) {
            T item = items[i];
            if (this.size < this.pool.length) {
                this.pool[this.size] = item;
                this.size++;
            }
        }
    }
}
