/*
 * Network callback for an event upload: on failure it appends the events it carried to the stored
 * event list so they are saved again, and on success it only casts the response to a String.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import android.content.Context;

import java.util.List;

public final class ListSavingCallback extends ResponseCallback2 {
    public final Context context;
    public final List items;

    public ListSavingCallback(Context context, List list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // With no context nothing can be persisted, so these items are dropped.
        Context context = this.context;
        if (context == null) {
            return;
        }
        // Reads the saved list, appends this batch and writes the merged list back.
        List events = EventTracker.getEvents(context);
        events.addAll(this.items);
        EventTracker.saveEvents(this.context, events);
    }

    @Override
    public void onResponse(Object response, int id) {
        // Throws ClassCastException if the response is not a String.
        String str = (String)response;
    }
}
