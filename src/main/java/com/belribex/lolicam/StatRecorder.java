package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects usage records (use or save of a template, sticker, text style or filter) and commits
 * them in one go. The tree names no endpoint for these records, so commit writes them to the log.
 */
public class StatRecorder {
    public final Context context;
    public final List<OperationRecord> entries = new ArrayList<OperationRecord>();

    public StatRecorder(Context context) {
        this.context = context;
    }

    public void commit() {
        if (entries.isEmpty()) {
            return;
        }
        Log.i("StatRecorder", new Gson().toJson(entries));
        entries.clear();
    }
}
