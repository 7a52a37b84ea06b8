/*
 * Reads a filter package through AppKeyProvider.loadSegment. Segment 1 at index 1 holds JSON that
 * Gson turns into FilterParams, and segment 2 holds images at the integer indexes named in that
 * JSON. parseFilter builds a new ParcelableRecord and loads the LUT and blend image bytes.
 * fillFilterDetails copies the JSON values onto an existing FilterParams and loads no images.
 */
package com.belribex.lolicam;

import com.google.gson.Gson;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class FilterConfigParser {

    /**
     * Builds a filter config from the filter package at the given path.
     * Returns null when the path is null.
     */
    public static ParcelableRecord parseFilter(Context context, String path) {
        if (path == null) {
            return null;
        }

        ParcelableRecord filterConfig = new ParcelableRecord();

        try {
            // Segment 1, index 1 holds the filter's JSON description. A null chunk or null data
            // yields an empty record rather than null.
            ChunkHeader ch = new AppKeyProvider(context).loadSegment(context, path, 1, 1);

            if (ch == null || ch.data == null) {
                return filterConfig;
            }

            // Decodes the bytes with the platform default charset.
            String jsonStr = new String(ch.data);
            FilterParams params = new Gson().fromJson(jsonStr, FilterParams.class);


            if (!TextUtils.isEmpty(params.getLutImage())) {

                // lutImage must be a decimal integer string, since it is both the segment-2 index
                // to load and the value kept in duration. A non-numeric value throws
                // NumberFormatException, which the IOException catch does not cover.
                ChunkHeader chunkHeader = new AppKeyProvider(context).loadSegment(context, path, 2, Integer
                        .valueOf(params.getLutImage()));

                if (chunkHeader != null) {
                    filterConfig.data = chunkHeader.data;
                    filterConfig.count = 202;
                    filterConfig.duration = Integer.valueOf(params.getLutImage());
                }
            }

            if (!TextUtils.isEmpty(params.getBlendImage())) {

                // The blend image is loaded the same way, but its bytes, the constant and its
                // index go into payload, index and flags instead of data, count and duration.
                ChunkHeader chunkHeader = new AppKeyProvider(context).loadSegment(context, path, 2, Integer
                        .valueOf(params.getBlendImage()));

                if (chunkHeader != null) {
                    filterConfig.payload = chunkHeader.data;
                    filterConfig.index = 202;
                    filterConfig.flags = Integer.valueOf(params.getBlendImage());
                }
            }


            filterConfig.title = params.getName();
            // unlockType must be present in the JSON. "3" makes enabled false and any other value
            // makes it true.
            filterConfig.enabled = params.getUnlockType().equals("3") ? false : true;

            if (!TextUtils.isEmpty(params.getLutIntensity())) {
                filterConfig.progress = Float.valueOf(params.getLutIntensity());
            }

            if (!TextUtils.isEmpty(params.getBlendMode())) {
                filterConfig.path = params.getBlendMode();
            }

            if (!TextUtils.isEmpty(params.getScaleType())) {
                filterConfig.description = params.getScaleType();
            }


            // An index of 0 is treated as unset, which leaves status at its default.
            if (params.getIndex() != 0) {
                filterConfig.status = params.getIndex();
            }

        } catch (IOException e) {
            // On IOException an empty config is returned, as for an unreadable package.
            e.printStackTrace();
            // Returns a new empty record, not the partly filled one, so no values set before the
            // failure reach the caller.
            return new ParcelableRecord();
        }

        return filterConfig;
    }


    /**
     * Fills the given params with the values read from the package at its filter path.
     * Returns null when the params or their filter path are null.
     */
    public static FilterParams fillFilterDetails(Context context, FilterParams params) {
        if (params == null || params.getFilterPath() == null) {
            return null;
        }

        try {
            ChunkHeader ch = new AppKeyProvider(context).loadSegment(context, params.getFilterPath(), 1, 1);

            if (ch == null || ch.data == null) {
                // Returns params unchanged when the package has no readable JSON segment.
                return params;
            }

            String jsonStr = new String(ch.data);

            FilterParams filterParams = new Gson().fromJson(jsonStr, FilterParams.class);

            params.setName(filterParams.getName());

            // This uses the same rule as parseFilter: unlockType "3" means not free and any other
            // value means free. A null unlockType throws NullPointerException.
            boolean isFree = filterParams.getUnlockType().equals("3") ? false : true;

            params.setUnlockType(filterParams.getUnlockType());
            params.setFree(isFree);
            params.setId(filterParams.getId());

            if (filterParams.getIndex() != 0) {
                params.setIndex(filterParams.getIndex());
            }

            if (!TextUtils.isEmpty(filterParams.getBlendImage())) {
                params.setBlendImage(filterParams.getBlendImage());
            }

            if (!TextUtils.isEmpty(filterParams.getLutImage())) {
                params.setLutImage(filterParams.getLutImage());
            }

            if (!TextUtils.isEmpty(filterParams.getLutIntensity())) {
                params.setIntensity(Float.valueOf(filterParams.getLutIntensity()));
            }

            if (!TextUtils.isEmpty(filterParams.getBlendMode())) {
                params.setBlendMode(filterParams.getBlendMode());
            }

            if (!TextUtils.isEmpty(filterParams.getScaleType())) {
                params.setScaleType(filterParams.getScaleType());
            }

            // Unlike the fields above, these three are copied without an emptiness check, so the
            // values from the JSON always replace those already in params.
            params.setAberration(filterParams.getAberration());
            params.setVignette(filterParams.getVignette());
            params.setBlurIntensity(filterParams.getBlurIntensity());

        } catch (IOException e) {
            // The IOException is only printed, and params come back with whatever was set before
            // the failure.
            e.printStackTrace();
        }

        return params;
    }

}
