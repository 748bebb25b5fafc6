/*
 * Base class for operations built from data the server pushes over TCP. The constructor parses the
 * bytes into a CommModel.Receive using the given extension, and run only continues to
 * BaseOperation's run when that parse succeeded.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.CoreLog;
import vn.jalvaro.core.move.operation.BaseOperation;

public abstract class ReceiveOperation extends BaseOperation {
    /**
     * Stays null if parsing fails; getReceive then returns null.
     */
    private CommModel.Receive receive = null;

    public ReceiveOperation(byte[] data, GeneratedMessage.GeneratedExtension extension) {
        try {
            ExtensionRegistry extensionRegistry = ExtensionRegistry.newInstance();
            // The extension must be registered before parsing, or the pushed payload would not be
            // recognized.
            extensionRegistry.add(extension);
            this.receive = CommModel.Receive.parseFrom(data, extensionRegistry);
        }catch (InvalidProtocolBufferException e) {
            CoreLog.tagCore().detailError("parse receive data error " + e.toString());
        }
    }

    @Override
    public void run() {
        // Without a parsed message there is nothing to handle, so the work in BaseOperation's run
        // is skipped.
        if (receive == null) {
            CoreLog.tagCore().detailError("receive == null");
        } else {
            super.run();
        }
    }

    public CommModel.Receive getReceive() {
        return receive;
    }
}
