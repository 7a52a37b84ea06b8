/*
 * Pairs an envelope string with a body string. toString prints each on its own line, and parseBody
 * turns the body into a JSONObject, returning null when the body is null, empty or not valid JSON.
 */
package com.belribex.lolicam;

import android.text.TextUtils;

import org.json.JSONObject;

public final class Envelope {
    public String body;
    public String envelope;

    public Envelope(String envelope, String body) {
        this.envelope = envelope;
        this.body = body;
    }

    @Override
    public final String toString() {
        return "\nenvelop:" + this.envelope + "\nbody:" + this.body;
    }

    public final JSONObject parseBody() {
        if (TextUtils.isEmpty(this.body)) {
            return null;
        }
        JSONObject object = null;
        try {
            return new JSONObject(this.body);
        } catch (Exception e) {
            return object;
        }
    }
}
