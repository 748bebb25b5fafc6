/*
 * Decorates an OkHttp response body so that reading it reports progress: type and length come from
 * the original body, and source() wraps its stream in a counting source that calls the listener on
 * every read.
 */
package vn.jalvaro.core.move.operation.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps the body of a response and reports how many of its bytes have been read.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface DownloadProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    private final ResponseBody body;
    private final DownloadProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(Response response, DownloadProgressListener listener) {
        this.body = response.body();
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated source() calls share one stream and one running
        // total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(counting(body.source()));
        }
        return bufferedSource;
    }

    private Source counting(Source source) {
        return new ForwardingSource(source) {
            private long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // End of stream returns -1, which is not added; that read is the only call with
                // done true. Example: reads of 8192, then 100, then -1 report 8192, 8292 and 8292
                // with done.
                totalRead += read != -1 ? read : 0;
                if (listener != null) {
                    listener.update(totalRead, body.contentLength(), read == -1);
                }
                return read;
            }
        };
    }
}
