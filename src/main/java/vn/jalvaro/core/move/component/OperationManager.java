package vn.jalvaro.core.move.component;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.CoreLog;
import vn.jalvaro.core.move.PriorityComparator;
import vn.jalvaro.core.move.operation.BaseOperation;

/**
 * Runs fired operations on worker threads, lowest priority value first (TCP 0 before HTTP and
 * local 10), in firing order within one priority. The workers live for the process, so the
 * queue keeps working across Engine.stop()/start(); the same operation may be enqueued again
 * (retries, replies). The server's pushes run on one worker of their own, one at a time in the
 * order they came: a message after its chat, and the newest message notified last.
 */
public class OperationManager extends Component {

    private static final int WORKERS = 4;

    private final PriorityComparator<BaseOperation> comparator = new PriorityComparator<>();
    private final AtomicLong sequence = new AtomicLong();
    private final PriorityBlockingQueue<Entry> queue = new PriorityBlockingQueue<>();
    private final PriorityBlockingQueue<Entry> pushes = new PriorityBlockingQueue<>();
    private Thread[] workers;

    private final class Entry implements Comparable<Entry> {
        private final BaseOperation operation;
        private final long order = sequence.getAndIncrement();

        Entry(BaseOperation operation) {
            this.operation = operation;
        }

        @Override
        public int compareTo(Entry other) {
            int byPriority = comparator.compare(operation, other.operation);
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }

    public void enqueue(BaseOperation operation) {
        (operation instanceof ReceiveOperation ? pushes : queue).offer(new Entry(operation));
    }

    @Override
    protected synchronized void initialize() {
        if (workers != null) {
            return;
        }
        workers = new Thread[WORKERS + 1];
        for (int i = 0; i <= WORKERS; i++) {
            final PriorityBlockingQueue<Entry> source = i < WORKERS ? queue : pushes;
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        BaseOperation operation;
                        try {
                            operation = source.take().operation;
                        } catch (InterruptedException e) {
                            continue;
                        }
                        try {
                            operation.run();
                        } catch (Throwable t) {
                            CoreLog.tagCore().detailError(operation.getClass().getName(), android.util.Log.getStackTraceString(t));
                        }
                    }
                }
            }, i < WORKERS ? "#Operation " + i : "#Push");
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    @Override
    protected void start() {
    }

    @Override
    protected void stop() {
    }
}
