/*
 * Writes and reads five fields under numeric tags: type 0, title 1, description 2, items 3 and
 * extras 4. Null fields are skipped when writing, and type is the only field read as required.
 * Reading passes static single-entry prototypes for tags 3 and 4, which are created on the first
 * read and shared by every instance.
 */
package com.belribex.lolicam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class OrderInfo extends zw implements Cloneable {

    public byte type = (byte) 0;

    public String title = "";

    public String description = "";

    public static ArrayList<OrderItem> cacheItems = null;

    public static Map<String, String> cacheExtras = null;

    @Override
    public final void a(yw oos) {
        oos.ʻ(this.type, 0);
        if (null != this.title) {
            oos.ʻ(this.title, 1);
        }
        if (null != this.description) {
            oos.ʻ(this.description, 2);
        }
        if (null != this.items) {
            oos.ʻ(this.items, 3);
        }
        if (null != this.extras) {
            oos.ʻ(this.extras, 4);
        }
    }

    @Override
    public final void a(StringBuilder append, int arg3) {
    }

    @Override
    public final void a(xw ois) {
        // The current type is passed as the default; title and description are read as optional.
        this.type = ois.ʻ(this.type, 0, true);
        this.title = ois.ʼ(1, false);
        this.description = ois.ʼ(2, false);
        if (null == cacheItems) {
            cacheItems = new ArrayList<>();
            cacheItems.add(new OrderItem());
        }
        this.items = ((ArrayList) ois.ʻ(cacheItems, 3, false));
        if (null == cacheExtras) {
            cacheExtras = new HashMap<>();
            cacheExtras.put("", "");
        }
        this.extras = ((Map) ois.ʻ(cacheExtras, 4, false));
    }

    public ArrayList<OrderItem> items = null;

    public Map<String, String> extras = null;

}
