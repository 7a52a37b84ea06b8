/*
 * Wraps an OkHttp RequestBody to report upload progress. writeTo sends the delegate's output
 * through a CountingSink, which forwards each chunk to the real sink. The CountingSink then calls
 * the listener with the running byte total and the delegate's content length. The content type
 * comes straight from the delegate.
 */
package com.belribex.lolicam;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 *
 * 封装上传百分比之类
 *
 */

public class ProgressRequestBody extends RequestBody {

    public RequestBody delegate;
    public ProgressListener listener;
    public CountingSink countingSink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is OkHttp's value for an unknown length, so listeners then receive -1 as the total.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh sink on each write starts the count at zero, so a repeated writeTo counts again
        // from 0.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Flushing pushes the buffered tail through CountingSink. Without it, the last progress
        // calls might not happen before writeTo returns.
        bufferedSink.flush();
    }

    public final class CountingSink extends ForwardingSink {
        public long bytesWritten = 0;
       public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            listener.onProgress(bytesWritten, ProgressRequestBody.this.contentLength());
        }
    }

    /**
     * 进度接口
     */
    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }
}
