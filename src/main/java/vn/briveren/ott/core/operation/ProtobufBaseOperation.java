/*
 * Adds a protocol number, a protobuf extension and a retry counter to BaseOperation, and runs the
 * operation by enqueuing it on OperationManager. fire and retry share the counter, which stops
 * re-enqueuing once it reaches MAXIMUM_RETRY and calls maximumRetry instead.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.GeneratedMessage;

import vn.briveren.ott.AppLog;
import vn.jalvaro.core.move.component.OperationManager;
import vn.jalvaro.core.move.operation.BaseOperation;

/**
 * Protobuf Operation Manager
 * execute post, receive actions
 */
public abstract class ProtobufBaseOperation extends BaseOperation {

    //No. of retry
    private int retry = 0;
    /**
     * The leading zero makes this an octal literal, but its value is still 5.
     */
    private final int MAXIMUM_RETRY = 05;

    /**
     * Protocol ID  from Protobuffer model
     */
    private int protocol;
    /**
     * Model extensions
     */
    private GeneratedMessage.GeneratedExtension generatedExtension;

    public ProtobufBaseOperation(int protocol, GeneratedMessage.GeneratedExtension generatedExtension) {
        super();
        this.protocol = protocol;
        this.generatedExtension = generatedExtension;
    }

    public ProtobufBaseOperation(int protocol, GeneratedMessage.GeneratedExtension generatedExtension, int priority) {
        super(priority);
        this.protocol = protocol;
        this.generatedExtension = generatedExtension;
    }

    public abstract void maximumRetry();

    public int getProtocol() {
        return protocol;
    }


    public GeneratedMessage.GeneratedExtension getGeneratedExtension() {
        return generatedExtension;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry() {
        // Each call adds one; the counter is never reset within this class.
        retry = getRetry() + 1;
    }

    public int replyGeneralErrorType(int errorCode) {
        // Returns -7505 for every error code.
        return -7505;
    }

    /**
     * Starting from 0, timeouts one to four raise the counter to 1 through 4 and each one enqueues
     * again. The fifth raises it to 5, so fire calls maximumRetry. That allows at most five runs
     * in total.
     */
    public void retry() {
        if (getRetry() < MAXIMUM_RETRY) {
            setRetry();
            fire();
        }else {
            maximumRetry();
        }
    }

    @Override
    public void fire() {
        if (getRetry() < MAXIMUM_RETRY) {
            // If OperationManager has no instance, the operation is only logged and dropped.
            if (OperationManager.getInstance(OperationManager.class) == null) {
                AppLog.tagApp().detailError("null");
                return;
            }
            OperationManager.getInstance(OperationManager.class).enqueue(this);
        }else {
            maximumRetry();
        }
    }
}
