/*
 * Builds a multipart form POST from three optional parts: the protobuf bytes from buildRequest,
 * one file, and string parameters. The setters return this so they can be chained, and they must
 * be called before execute, because initializeBuilder reads the fields only then. When an upload
 * listener is set, the finished body is wrapped to report progress.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import vn.jalvaro.core.move.operation.http.ProgressRequestBody;

public abstract class HTTPMultipartOperation extends HTTPOperation {

    protected RequestBody requestBody;
    /**
     * Null means no file part is sent.
     */
    private File file = null;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Null means no progress wrapper around the body.
     */
    private ProgressRequestBody.UploadProgressListener uploadListener = null;

    public HTTPMultipartOperation(int protocol, GeneratedMessage.GeneratedExtension extension) {
        super(protocol, extension);
        setMethod("MULTIPART");
    }

    public HTTPMultipartOperation setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public HTTPMultipartOperation setFile(File file) {
        this.file = file;
        return this;
    }

    public HTTPMultipartOperation setUploadListener(ProgressRequestBody.UploadProgressListener uploadListener) {
        this.uploadListener = uploadListener;
        return this;
    }

    @Override
    protected void initializeBuilder() {
        // The first empty body is replaced below before it is used.
        requestBody = RequestBody.create(null, new byte[0]);
        byte[] request = buildRequest();

        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        if (request != null) {
            // The protobuf payload always goes in a form field named "request", as an octet
            // stream.
            formBuilder.addFormDataPart("request", null, RequestBody.create(FORM_OCTET_STREAM, request == null ? new byte[0] : request));
        }
        if (file != null && file.exists()) {
            // The media type is chosen only by the file name's ending. For example, "a.png" is
            // sent as image/png, while "a.gif" or "a.jpeg" are sent as image/jpeg.
            RequestBody fileBody = RequestBody.create(file.getName().endsWith("png") ? MEDIA_TYPE_PNG : MEDIA_TYPE_JPG, file);
            // The file name is used both as the form field name and as the filename.
            formBuilder.addFormDataPart(file.getName(), file.getName(), fileBody);
        }

        if (params != null && params.size() > 0) {
            // Fields follow HashMap iteration order, so their order in the request is not fixed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        requestBody = formBuilder.build();

        if (uploadListener != null) {
            // The wrapper is applied last, so progress counts the whole multipart body, the
            // protobuf and file parts included.
            requestBody = new ProgressRequestBody(requestBody, uploadListener);
        }

        builder.post(requestBody);
    }

    /**
     * May return null, in which case no "request" part is added.
     */
    public abstract byte[] buildRequest();
}
