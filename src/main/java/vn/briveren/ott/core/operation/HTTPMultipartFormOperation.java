/*
 * Multipart operation that sends plain string form fields given at construction time.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

import java.util.HashMap;

public abstract class HTTPMultipartFormOperation extends HTTPMultipartOperation {
    public HTTPMultipartFormOperation(int protocol, GeneratedMessage.GeneratedExtension extension, HashMap<String, String> params) {
        super(protocol, extension);
        // The map is stored as given, so changes the caller makes before execute are still sent.
        setParams(params);
    }
}
