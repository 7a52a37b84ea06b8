/*
 * OkHttp response body that returns the media type, length and Okio source given to its
 * constructor, without reading or buffering anything itself.
 */
package com.belribex.lolicam;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public final class RealResponseBody extends ResponseBody {
  public final MediaType contentType;
  public final long contentLength;
  public final BufferedSource source;

  public RealResponseBody(MediaType contentType, long contentLength, BufferedSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

  @Override public long contentLength() {
    return contentLength;
  }

  @Override public MediaType contentType() {
    return contentType;
  }

  @Override public BufferedSource source() {
    return source;
  }
}
