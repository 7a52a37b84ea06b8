package com.belribex.lolicam;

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

        public void onError(HttpCall call, Exception e, int id)
        {
        }

        public Object parseResponse(RawResponse response, int id) throws Exception
        {
            return null;
        }
    };

    public abstract void onError(HttpCall call, Exception e, int id);

    public abstract void onSuccess(T response, int id);

    public void onStart(int id)
    {
    }

    public void onProgress(float progress, long total, int id)
    {
    }

    public void onResponse(ResponseData data, int id)
    {
    }

    public boolean isSuccess(RawResponse response)
    {
        // Only 2xx status codes (200 to 299) count as success.
        return response.code >= 200 && response.code < 300;
    }

    public abstract T parseResponse(RawResponse response, int id) throws Exception;
}
