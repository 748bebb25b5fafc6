/*
 * Base class for protobuf operations sent as HTTP GET requests, with the URL built by
 * HTTPOperation.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

public abstract class HTTPGetOperation extends HTTPOperation {

    public HTTPGetOperation(int protocol, GeneratedMessage.GeneratedExtension extension) {
        super(protocol, extension);
        setMethod("GET");
    }

    @Override
    protected void initializeBuilder() {
        // A GET request carries no body, so buildRequest-style encoding does not apply here.
        builder.get();
    }
}
