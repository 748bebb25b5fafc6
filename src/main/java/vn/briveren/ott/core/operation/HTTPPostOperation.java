/*
 * Base class for protobuf operations that POST the bytes from buildRequest as an
 * application/octet-stream body. Subclasses such as the PATCH and PUT variants reuse requestBody
 * after calling initializeBuilder.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

import okhttp3.RequestBody;

public abstract class HTTPPostOperation extends HTTPOperation {

    /**
     * Set by initializeBuilder, so it is valid only after that has run.
     */
    protected RequestBody requestBody;

    public HTTPPostOperation(int protocol, GeneratedMessage.GeneratedExtension extension) {
        super(protocol, extension);
        setMethod("POST");
    }

    @Override
    protected void initializeBuilder() {
        requestBody = RequestBody.create(null, new byte[0]);
        byte[] request = buildRequest();
        // A null result from buildRequest is sent as an empty body.
        requestBody = RequestBody.create(FORM_OCTET_STREAM, request == null ? new byte[0] : request);

        builder.post(requestBody);
    }

    public abstract byte[] buildRequest();
}
