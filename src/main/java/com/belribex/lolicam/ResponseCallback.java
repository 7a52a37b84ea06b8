package com.belribex.lolicam;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callback of one request: onStart and onResponse(Request, int) before it is sent, then onSuccess
 * or onError, then onFinish, all on the main thread.
 */
public abstract class ResponseCallback<T>
{
    /**
     * Accepts every event and parses every response to null.
     */
    public static ResponseCallback NO_OP = new ResponseCallback()
    {
        public void onSuccess(Object response, int id)
        {
        }

        public void onError(Call call, Exception e, int id)
        {
        }

        public Object parseResponse(Response response, int id) throws Exception
        {
            return null;
        }
    };

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onSuccess(T response, int id);

    public void onStart(int id)
    {
    }

    public void onProgress(float progress, long total, int id)
    {
        onProgress((int) (progress * 100));
    }

    /** Progress as a whole percent. */
    public void onProgress(int percent)
    {
    }

    /** Called after onSuccess or onError. */
    public void onFinish(int id)
    {
    }

    public void onResponse(Request data, int id)
    {
    }

    public boolean isSuccess(Response response)
    {
        // Only 2xx status codes (200 to 299) count as success.
        return response.code() >= 200 && response.code() < 300;
    }

    public abstract T parseResponse(Response response, int id) throws Exception;
}
