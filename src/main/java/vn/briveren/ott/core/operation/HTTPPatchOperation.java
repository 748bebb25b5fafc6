/*
 * PUT-style variant that reuses the POST body encoding but sends it with the PATCH method.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

public abstract class HTTPPatchOperation extends HTTPPostOperation {
    public HTTPPatchOperation(int protocol, GeneratedMessage.GeneratedExtension extension) {
        super(protocol, extension);
        setMethod("PATCH");
    }

    @Override
    protected void initializeBuilder() {
        super.initializeBuilder();
        // The body built by super is reused; patch replaces the method that super's post set,
        // because the last method call on the builder wins.
        builder.patch(requestBody);
    }
}
