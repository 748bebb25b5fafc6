/*
 * Decorates an OkHttp request body: its type and length come from the wrapped body, and writeTo()
 * routes the bytes through a counting sink that reports the running total to the listener after
 * each write.
 */
package vn.jalvaro.core.move.operation.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports how many of its bytes have been written.
 */
public class ProgressRequestBody extends RequestBody {

    public interface UploadProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody body;
    private final UploadProgressListener listener;

    public ProgressRequestBody(RequestBody body, UploadProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Taken once before writing; an unknown length (-1) is passed to the listener unchanged.
        final long total = contentLength();
        Sink counting = new ForwardingSink(sink) {
            private long written = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counted only after the delegate write returns, so the bytes of a write that
                // throws are never reported.
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null) {
                    listener.onProgress(written, total);
                }
            }
        };
        BufferedSink bufferedSink = Okio.buffer(counting);
        body.writeTo(bufferedSink);
        // Without this flush, the bytes still in the buffer would never reach the real sink or be
        // counted.
        bufferedSink.flush();
    }
}
