/*
 * Tracks TCP requests waiting for a reply and turns incoming frames into operations to run. add()
 * stores each sent operation under its unique id and arms a timeout on the main-thread handler,
 * keyed by the operation itself. findAndRemove() takes the operation back when its reply frame
 * arrives and cancels that timer; if the timer wins instead, it calls timeOut(). Atomic removals
 * from the shared map mean each send is settled by its reply or by its timeout, never both. stop()
 * cancels every timer and forgets the waiting requests.
 */
package vn.jalvaro.core.move.component;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vn.briveren.ott.core.CoreMessage;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.operation.receive.ReceiveBlockChatOperation;
import vn.briveren.ott.operation.receive.ReceiveCallHistoryOperation;
import vn.briveren.ott.operation.receive.ReceiveCallStateOperation;
import vn.briveren.ott.operation.receive.ReceiveCallStatusOperation;
import vn.briveren.ott.operation.receive.ReceiveChangeGroupAvatarOperation;
import vn.briveren.ott.operation.receive.ReceiveChangeGroupNameOperation;
import vn.briveren.ott.operation.receive.ReceiveContactOperation;
import vn.briveren.ott.operation.receive.ReceiveDeleteConversation;
import vn.briveren.ott.operation.receive.ReceiveDeliveredOperation;
import vn.briveren.ott.operation.receive.ReceiveGetAccountOperation;
import vn.briveren.ott.operation.receive.ReceiveListSubscriptionOperation;
import vn.briveren.ott.operation.receive.ReceiveListTransactionOperation;
import vn.briveren.ott.operation.receive.ReceiveMarkReadOperation;
import vn.briveren.ott.operation.receive.ReceiveMembersOperation;
import vn.briveren.ott.operation.receive.ReceiveMessageOperation;
import vn.briveren.ott.operation.receive.ReceiveNewCallOperation;
import vn.briveren.ott.operation.receive.ReceiveNewChatOperation;
import vn.briveren.ott.operation.receive.ReceiveNotificationOperation;
import vn.briveren.ott.operation.receive.ReceivePassChatOperation;
import vn.briveren.ott.operation.receive.ReceivePrivateChatOperation;
import vn.briveren.ott.operation.receive.ReceiveProfileOperation;
import vn.briveren.ott.operation.receive.ReceiveReadAllOperation;
import vn.briveren.ott.operation.receive.ReceiveRegisterMyNumberOperation;
import vn.briveren.ott.operation.receive.ReceiveRenewMyNumberOperation;
import vn.briveren.ott.operation.receive.ReceiveSipAccountOperation;
import vn.briveren.ott.operation.receive.ReceiveStateStickerOperation;
import vn.briveren.ott.operation.receive.ReceiveTypingOperation;
import vn.briveren.ott.operation.receive.ReceiveUnregisterMyNumberOperation;
import vn.briveren.ott.operation.receive.ReceiveUpdateMyNumberAliasOperation;
import vn.briveren.ott.operation.receive.ReceiveUpdateMyNumberDefaultOperation;
import vn.briveren.ott.operation.receive.ReceiveUpdateSmsModeOperation;
import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.CoreLog;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;
import vn.jalvaro.core.move.operation.BaseOperation;

/**
 * TCP operations waiting for their reply, by unique id (the frame id). A reply frame goes back to
 * its operation; one left unanswered for TCP_REQUEST_TIMEOUT gets timeOut(), which sends it again
 * (up to its retry limit). Pushes (frame id 0) become the Receive operation of their frame type.
 */
public class TCPManager extends Component {

    /**
     * The timers remove entries on the main thread while add(), findAndRemove() and stop() run on
     * their callers' threads, so the map must allow concurrent access.
     */
    private final Map<Long, TCPOperation> pending = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so every timeout Runnable, and every timeOut() call made from
     * here, runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TCPManager getInstance() {
        return getInstance(TCPManager.class);
    }

    /**
     * Called on every send, also when a retry sends the same operation again: its timer restarts.
     */
    public void add(final TCPOperation operation) {
        final long id = operation.getUniqueID();
        // The operation doubles as the message token, so this drops the timer of an earlier send
        // of the same object; without it, a retry could be timed out early by the first attempt's
        // timer.
        handler.removeCallbacksAndMessages(operation);
        pending.put(id, operation);
        // uptimeMillis is the clock postAtTime expects; it pauses in deep sleep, so only awake
        // time counts toward the timeout. Example: sent at uptime 5000 with a timeout of T, the
        // check runs at 5000 + T.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // The two-argument remove deletes only if this same operation is still waiting
                // under the id; when a reply, stop() or a newer operation with the same id got
                // there first, nothing happens.
                if (pending.remove(id, operation)) {
                    operation.timeOut();
                }
            }
        }, operation, SystemClock.uptimeMillis() + TcpConnectionManager.TCP_REQUEST_TIMEOUT);
    }

    /**
     * The operation waiting for this reply, holding the reply bytes, ready to be fired. Never
     * null: a reply nobody waits for (already timed out and answered) gives an operation that
     * does nothing.
     */
    public BaseOperation findAndRemove(CoreMessage msg) {
        // The reply frame carries the request's id, so one atomic remove both finds the waiter and
        // makes the timer's conditional remove fail.
        TCPOperation operation = pending.remove(msg.id);
        if (operation == null) {
            CoreLog.tagCore().detailWarning("no operation waits for reply id " + msg.id + ", type " + msg.type);
            // Replies that arrive after timeOut() or stop() land here; the returned no-op lets the
            // caller fire the result without checking.
            return new BaseOperation() {
                @Override
                public <T> T execute() {
                    return null;
                }
            };
        }
        // If the timer is already running, its conditional remove fails because the entry is gone,
        // so timeOut() is skipped.
        handler.removeCallbacksAndMessages(operation);
        // Hands the reply payload to the operation before it is returned for firing.
        operation.setData(msg.content);
        return operation;
    }

    /**
     * The handler of a server push, by frame type (the push's extension number on
     * CommModel.Receive); null for a type the app does not know.
     */
    public ReceiveOperation getReceiveOperation(CoreMessage msg) {
        // Each known type gets a new Receive operation built from the frame's content bytes.
        switch (msg.type) {
            case 132:
                return new ReceiveProfileOperation(msg.content);
            case 133:
                return new ReceiveStateStickerOperation(msg.content);
            case 160:
                return new ReceiveNewChatOperation(msg.content);
            case 161:
                return new ReceiveMembersOperation(msg.content);
            case 162:
                return new ReceiveChangeGroupNameOperation(msg.content);
            case 163:
                return new ReceiveChangeGroupAvatarOperation(msg.content);
            case 164:
                return new ReceiveDeleteConversation(msg.content);
            case 165:
                return new ReceiveBlockChatOperation(msg.content);
            case 166:
                return new ReceivePassChatOperation(msg.content);
            case 167:
                return new ReceivePrivateChatOperation(msg.content);
            case 168:
                return new ReceiveUpdateSmsModeOperation(msg.content);
            case 190:
                return new ReceiveMessageOperation(msg.content);
            case 191:
                return new ReceiveDeliveredOperation(msg.content);
            case 192:
                return new ReceiveMarkReadOperation(msg.content);
            case 193:
                return new ReceiveReadAllOperation(msg.content);
            case 194:
                return new ReceiveTypingOperation(msg.content);
            case 230:
                return new ReceiveContactOperation(msg.content);
            case 260:
                return new ReceiveGetAccountOperation(msg.content);
            case 261:
                return new ReceiveListSubscriptionOperation(msg.content);
            case 262:
                return new ReceiveListTransactionOperation(msg.content);
            case 280:
                return new ReceiveNewCallOperation(msg.content);
            case 281:
                return new ReceiveCallStateOperation(msg.content);
            case 282:
                return new ReceiveCallHistoryOperation(msg.content);
            case 283:
                return new ReceiveCallStatusOperation(msg.content);
            case 330:
                return new ReceiveNotificationOperation(msg.content);
            case 400:
                return new ReceiveSipAccountOperation(msg.content);
            case 460:
                return new ReceiveRegisterMyNumberOperation(msg.content);
            case 461:
                return new ReceiveRenewMyNumberOperation(msg.content);
            case 462:
                return new ReceiveUnregisterMyNumberOperation(msg.content);
            case 463:
                return new ReceiveUpdateMyNumberAliasOperation(msg.content);
            case 464:
                return new ReceiveUpdateMyNumberDefaultOperation(msg.content);
            default:
                // Unknown types are logged and give null, which callers have to handle instead of
                // firing.
                CoreLog.tagCore().detailWarning("unknown push type " + msg.type);
                return null;
        }
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void start() {
    }

    /**
     * Engine.stop() ends the session: requests still waiting are dropped without timing out.
     */
    @Override
    protected void stop() {
        // Removing each timer keeps the main queue from holding Runnables for dropped operations;
        // any that still run find the map cleared and do nothing.
        for (TCPOperation operation : pending.values()) {
            handler.removeCallbacksAndMessages(operation);
        }
        pending.clear();
    }
}
