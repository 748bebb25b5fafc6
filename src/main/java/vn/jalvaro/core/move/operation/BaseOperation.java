/*
 * Base for prioritized units of work: fire() hands the operation to the OperationManager queue, or
 * only logs an error when no manager instance exists, and run() calls the subclass's execute()
 * unless stop() came first, discarding its result.
 */
package vn.jalvaro.core.move.operation;

import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.CoreLog;
import vn.jalvaro.core.move.component.OperationManager;

public abstract class BaseOperation implements Runnable {
    private int priority = 0;
    protected boolean stop = false;
    private long uniqueID;

    public BaseOperation() {
        // The no-arg constructor uses priority 10, replacing the field's 0 initializer.
        priority = 10;
        uniqueID = Utils.getSystemId();
    }

    public BaseOperation(int priority) {
        this.priority = priority;
        this.uniqueID = Utils.getSystemId();
    }

    public long getUniqueID() {
        return uniqueID;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void fire() {
        if (OperationManager.getInstance(OperationManager.class) == null)
            CoreLog.tagCore().detailError("OperationManager.getInstance(OperationManager.class) null");
        else
            OperationManager.getInstance(OperationManager.class).enqueue(this);
    }

    public void run() {
        // The stop flag is checked only on entry; after execute() begins, stop() matters only if
        // the subclass reads the protected field.
        if (!stop)
            execute();
    }

    public void stop() {
        stop = true;
    }

    public abstract <T> T execute();
}
