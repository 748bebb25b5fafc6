/*
 * Base class for operations that download a URL as a raw stream instead of a protobuf reply.
 */
package vn.briveren.ott.core.operation;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import vn.jalvaro.core.move.operation.http.HttpClientInstance;
import vn.jalvaro.core.move.operation.http.ProgressResponseBody;

public abstract class HTTPDownloadFileOperation extends HTTPGetOperation {

    /**
     * Null means no progress reporting; getClient then returns the shared client unchanged.
     */
    private ProgressResponseBody.DownloadProgressListener downloadListener;

    public HTTPDownloadFileOperation(String url, ProgressResponseBody.DownloadProgressListener downloadProgressListener) {
        // The protocol is not meaningful here, because the URL built from it is replaced on the
        // next line.
        super(-7610, null);
        this.url = url;
        this.downloadListener = downloadProgressListener;
        // Sets isFile, so execute passes the body stream to processReplyFile instead of parsing a
        // CommModel.Reply.
        setFile();
    }

    @Override
    public OkHttpClient getClient() {
        if (downloadListener != null) {
            // A client derived from the shared one with newBuilder keeps the shared client's
            // settings. The interceptor applies only to this download.
            return HttpClientInstance.getInstance().getClient().newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    // Wraps the body in ProgressResponseBody so the listener gets progress updates
                    // while the caller reads the stream.
                    return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse, downloadListener)).build();
                }
            }).build();
        } else {
            return HttpClientInstance.getInstance().getClient();
        }
    }
}
