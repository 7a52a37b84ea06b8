/*
 * Turns a JSON profile object into a Profile and hands it to the shared ProfileStore instance.
 */
package com.belribex.lolicam;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Builds a profile from a "me" JSON response and stores it.
 */
public final class ProfileJsonHandler implements ProfileRequest.Callback {
    public ProfileJsonHandler() {
    }

    @Override public void handleProfile(JSONObject jsonObject) {
        String id = jsonObject.optString("id", null);
        // Without an id nothing is saved; the name fields fall back to empty strings through
        // optString, and link stays null when absent.
        if (id == null) {
            return;
        }

        String linkUrl = jsonObject.optString("link", null);
        Uri link = linkUrl != null ? Uri.parse(linkUrl) : null;

        Profile profile = new Profile(id,
                jsonObject.optString("first_name"),
                jsonObject.optString("middle_name"),
                jsonObject.optString("last_name"),
                jsonObject.optString("name"),
                link);
        ProfileStore.getInstance().save(profile, true);
    }

    @Override public void onFailure(RequestError error) {
    }
}
