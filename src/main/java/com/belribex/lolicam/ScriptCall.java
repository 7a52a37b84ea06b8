/*
 * Parses the "name" field of a JSON object into a list of action calls. The text is split on
 * semicolons, each segment is matched to an ActionType2, and segments that match get their
 * bracketed arguments parsed into a string array.
 */
package com.belribex.lolicam;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ScriptCall {
    public ActionType2 type;
    public String[] params;
    
    public ScriptCall(final String s, final ActionType2 type) {
        this.type = type;
    }
    
    public static List<ScriptCall> parseList(final JSONObject jsonObject) {
        final ArrayList<ScriptCall> list = new ArrayList<ScriptCall>();
        // A null object, missing name or empty name all give an empty list rather than null.
        if (jsonObject == null) {
            return list;
        }
        Object s = jsonObject.optString("name", "");
        String[] split;
        if (!TextUtils.isEmpty((CharSequence)s)) {
            split = ((String)s).split(";");
        }
        else {
            split = null;
        }
        if (split == null) {
            return list;
        }
        for (int i = 0; i < split.length; ++i) {
            // Segments that map to ActionType2.None are skipped, so unknown actions drop out
            // silently.
            s = ActionType2.fromString(split[i]);
            if (s != ActionType2.None) {
                final ScriptCall e = new ScriptCall(split[i], (ActionType2)s);
                // Arguments are read from the same segment text used to pick the action type.
                e.params = parseParams(split[i]);
                list.add(e);
            }
        }
        return list;
    }
    
    // Reads the comma separated arguments between the parentheses, without quotes
    private static String[] parseParams(String s) {
        final ArrayList<String> list = new ArrayList<String>();
        // Takes the first opening and last closing bracket, so nested brackets stay inside the
        // argument text.
        final int index = s.indexOf(40);
        final int lastIndex = s.lastIndexOf(41);
        // If either bracket is missing or they are in the wrong order, the result is null, not an
        // empty array.
        if (index != -1 && lastIndex != -1 && lastIndex > index) {
            s = s.substring(index + 1, lastIndex);
            final String[] parts = s.split(",");
            if (parts != null) {
                for (int i = 0; i < parts.length; ++i) {
                    // Emptiness is tested before trimming: "a(x,,y)" gives ["x","y"], but "a(x,
                    // ,y)" gives ["x","","y"]; quotes are removed anywhere in a part.
                    if (!TextUtils.isEmpty(parts[i])) {
                        list.add(parts[i].trim().replaceAll("'", "").replaceAll("\"", ""));
                    }
                }
            }
            return list.toArray(new String[0]);
        }
        return null;
    }
}
