/*
 * Wraps another OkHttp request body and forwards its length, media type and bytes unchanged. Its
 * only added behavior is the UnrepeatableRequestBody marker, which OkHttp's retry and follow-up
 * handling check before sending a body again.
 */
package jp.co.cyberagent.base;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.http.UnrepeatableRequestBody;
import okio.BufferedSink;

final class DelegatingRequestBody extends RequestBody implements UnrepeatableRequestBody {

    /**
     * The wrapped body. Every override reads from it, so the wrapper adds no state of its own.
     */
    private final RequestBody delegate;

    public DelegatingRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override public MediaType contentType() {
        return delegate.contentType();
    }

    @Override public void writeTo(BufferedSink sink) throws IOException {
        // The bytes are streamed straight to the sink, so a body that can only be written once is
        // written once here.
        delegate.writeTo(sink);
    }
}
