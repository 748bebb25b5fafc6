/*
 * Variant that reuses the POST body encoding but sends it with the PUT method.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

public abstract class HTTPPutOperation extends HTTPPostOperation {
    public HTTPPutOperation(int protocol, GeneratedMessage.GeneratedExtension extension) {
        super(protocol, extension);
        setMethod("PUT");
    }

    @Override
    protected void initializeBuilder() {
        super.initializeBuilder();
        // Replaces the POST set by super with PUT, keeping the same body.
        builder.put(requestBody);
    }
}
