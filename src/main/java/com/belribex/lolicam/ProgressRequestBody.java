package com.belribex.lolicam;

import java.io.IOException;

/**
 *
 * 封装上传百分比之类
 *
 */

public class ProgressRequestBody extends ph0 {

    public ph0 delegate;
    public ProgressListener listener;
    public CountingSink countingSink;

    public ProgressRequestBody(ph0 delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long ʻ() {
        try {
            return delegate.ʻ();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reports -1 when the delegate cannot give its length.
        return -1;
    }

    @Override
    public hh0 ʼ() {
        return delegate.ʼ();
    }

    @Override
    public void ʻ(ak0 sink) throws IOException {
        // A new CountingSink is created on every write, so the count starts from zero each time.
        countingSink = new CountingSink(sink);
        ak0 bufferedSink = jk0.ʻ(countingSink);
        delegate.ʻ(bufferedSink);
        // The flush pushes buffered bytes through the counting sink, so progress is reported
        // before this returns.
        bufferedSink.flush();
    }

    public final class CountingSink extends dk0 {
        public long bytesWritten = 0;
       public CountingSink(qk0 delegate) {
            super(delegate);
        }

        @Override
        public void ʻ(zj0 source, long byteCount) throws IOException {
            ʻ.ʻ(source, byteCount);
            // The count rises only after the bytes are passed on. The total may be -1 when the
            // length is unknown.
            bytesWritten += byteCount;
            ((FileUploader.ProgressHandler) listener).onProgress(bytesWritten, ProgressRequestBody.this.ʻ());
        }
    }

    /**
     * 进度接口
     */
    public interface ProgressListener {
    }
}
