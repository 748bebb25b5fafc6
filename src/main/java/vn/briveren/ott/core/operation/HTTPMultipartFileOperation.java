/*
 * Multipart operation whose only addition is a file attached at construction time.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

import java.io.File;

public abstract class HTTPMultipartFileOperation extends HTTPMultipartOperation {

    public HTTPMultipartFileOperation(int protocol, GeneratedMessage.GeneratedExtension extension, File file) {
        super(protocol, extension);
        // The file is sent only if it exists when initializeBuilder runs, not when it is set here.
        setFile(file);
    }
}
