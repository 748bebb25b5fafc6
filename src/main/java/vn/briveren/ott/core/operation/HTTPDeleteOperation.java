/*
 * Base class for protobuf operations sent as HTTP DELETE requests without a body.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

public abstract class HTTPDeleteOperation extends HTTPOperation {
    public HTTPDeleteOperation(int protocol, GeneratedMessage.GeneratedExtension extension) {
        super(protocol, extension);
        setMethod("DELETE");
    }

    @Override
    protected void initializeBuilder() {
        // Called by HTTPOperation.execute after the URL is set and before the headers are added.
        builder.delete();
    }
}
