/*
 * Handles the HTTP reply for text styles: the JSON string is read by Gson into an ApiResponse2
 * holding a list of TextStyle2, stored on the fragment, each entry checked for download state, and
 * the list passed to its adapter.
 */
package com.belribex.lolicam;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;

public class JsonResponseCallback extends HttpCallback {
    public final TextStyleFragment presenter;

    public JsonResponseCallback(final TextStyleFragment presenter) {
        this.presenter = presenter;
    }

    /**
     * Failed requests leave the fragment's styles and adapter unchanged.
     */
    @Override
    public void onFailure(final Call httpCall, final Exception ex, final int id) {
    }

    @Override
    public void onSuccess(final Object response, final int id) {
        final String json = (String)response;
        final ApiResponse2<List<TextStyle2>> apiResponse2;
        try {
            // The anonymous TypeToken keeps the generic type, so Gson builds TextStyle2 elements.
            final Type type = new TypeToken<ApiResponse2<List<TextStyle2>>>() {}.getType();
            apiResponse2 = (ApiResponse2<List<TextStyle2>>)new Gson().fromJson(json, type);
        }
        catch (Exception ex) {
            // Malformed JSON is ignored and nothing is updated.
            return;
        }
        if (apiResponse2 != null) {
            this.presenter.styles = apiResponse2.getData();
            // Download state is checked for each style before the adapter receives the list.
            for (int i = 0; i < this.presenter.styles.size(); ++i) {
                this.presenter.checkDownloaded(this.presenter.styles.get(i));
            }
            this.presenter.adapter.setItems(this.presenter.styles, true);
        }
    }
}
