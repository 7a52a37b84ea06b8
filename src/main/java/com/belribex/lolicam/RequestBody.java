/*
 * Abstract request body with a factory that encodes a string into a byte-backed body. The encoding
 * comes from the charset in the given media type, or UTF-8 when there is none.
 */
package com.belribex.lolicam;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class RequestBody {

    public abstract MediaType contentType();

    public abstract long contentLength() throws IOException;

    public abstract void writeTo(BufferedSink sink) throws IOException;

    public static RequestBody create(MediaType contentType, String content) {
        Charset charset = Util.UTF_8;
        // If the type names no charset, UTF-8 is used and added to the type, so "text/plain"
        // becomes "text/plain; charset=utf-8". A null type encodes as UTF-8 and keeps a null type.
        if (contentType != null) {
            charset = contentType.charset((Charset) null);
            if (charset == null) {
                charset = Util.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        byte[] bytes = content.getBytes(charset);
        int byteCount = bytes.length;
        Util.checkOffsetAndCount(bytes.length, 0, byteCount);
        return new BytesRequestBody(contentType, byteCount, bytes, 0);
    }

}
