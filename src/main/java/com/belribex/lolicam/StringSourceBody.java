/*
 * OkHttp response body that returns a stored source and length. The content type is parsed from
 * the stored MIME string on each call.
 */
package com.belribex.lolicam;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * A {@link ResponseBody} backed by a {@link BufferedSource}.
 */
public final class StringSourceBody extends ResponseBody {
  public final String mimeType;
  public final long contentLength;
  public final BufferedSource source;

  public StringSourceBody(String mimeType, long contentLength, BufferedSource source) {
    this.mimeType = mimeType;
    this.contentLength = contentLength;
    this.source = source;
  }

  @Override public long contentLength() {
    return contentLength;
  }

  @Override public MediaType contentType() {
    // A null MIME string gives a null type, and okhttp3 MediaType.parse also returns null for
    // strings it cannot parse.
    return mimeType != null ? MediaType.parse(mimeType) : null;
  }

  @Override public BufferedSource source() {
    return source;
  }
}
