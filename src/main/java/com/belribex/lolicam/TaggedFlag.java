/*
 * Pairs a name with a boolean flag and prints them as "name,flag"; the nested StoreType enum gives
 * each store a numeric code.
 */
package com.belribex.lolicam;

public final class TaggedFlag {
    public String name;
    public boolean flag;

    public enum StoreType {
        GOOGLE(0),
        AMAZON(1);

        public int code;

        StoreType(int code) {
            this.code = code;
        }

        @Override
        public final String toString() {
            // Returns the code as text, so GOOGLE prints "0" and AMAZON prints "1".
            return String.valueOf(this.code);
        }
    }

    public TaggedFlag(StoreType storeType, String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }

    public final String toString() {
        // For example, name "x" with flag true gives "x,true", and a null name prints as "null".
        return String.format("%s,%s", name, flag);
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isFlag() {
        return this.flag;
    }
}
