/*
 * Starts the engine with the bus, connectivity, operation and TCP components, and collects what
 * reaches the app bus: outgoing TcpRequestEvents and the ClearLocationEvent. One test decodes an
 * outgoing frame, builds a reply frame with the same id and passes it to TCPManager.findAndRemove,
 * then idles the main looper past the timeout to show nothing is resent. Another idles it by
 * exactly the timeout and expects the same frame again. A third fires two push operations with
 * different delays to check that they run in order.
 */
package vn.jalvaro.core.move.component;

import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vn.briveren.ott.core.Converter;
import vn.briveren.ott.core.CoreMessage;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.operation.contact.ClearLocationOperation;
import vn.briveren.ott.pubsub.event.ClearLocationEvent;
import vn.jalvaro.core.move.Engine;
import vn.jalvaro.core.move.component.connection.InternetConnectionManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;
import vn.jalvaro.core.move.component.pubsub.event.TcpRequestEvent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TCP operation (ClearLocation, protocol 209) goes out as a frame on the bus, its reply comes
 * back by frame id, and an unanswered one is sent again after the request timeout; the server's
 * pushes are handled one at a time, in the order they came.
 */
@RunWith(RobolectricTestRunner.class)
public class TCPManagerTest {

    /**
     * The tests read these queues with poll and a timeout, so an event that never arrives fails an
     * assertion instead of hanging the test.
     */
    private final BlockingQueue<TcpRequestEvent> sent = new LinkedBlockingQueue<>();
    private final BlockingQueue<ClearLocationEvent> cleared = new LinkedBlockingQueue<>();

    private final Object connection = new Object() {
        @Subscribe
        public void onSend(TcpRequestEvent event) {
            sent.add(event);
        }

        @Subscribe
        public void onCleared(ClearLocationEvent event) {
            cleared.add(event);
        }
    };

    @Before
    public void setUp() {
        Engine.getInstance().registerComponent(new AppBusManager());
        Engine.getInstance().registerComponent(new InternetConnectionManager(RuntimeEnvironment.getApplication()));
        Engine.getInstance().registerComponent(new OperationManager());
        Engine.getInstance().registerComponent(new TCPManager());
        Engine.getInstance().initialize();
        Engine.getInstance().start();
        AppBusManager.getInstance().register(connection);
    }

    /**
     * The bus is reached through getInstance. If this subscriber stayed registered, it would keep
     * filling a finished test's queues with the next test's events.
     */
    @After
    public void tearDown() {
        AppBusManager.getInstance().unregister(connection);
    }

    @Test
    public void requestLeavesAsFrameAndReplyReturnsById() throws Exception {
        ClearLocationOperation operation = new ClearLocationOperation();
        operation.fire();

        // A null here means the operation produced no TcpRequestEvent within 5 seconds.
        TcpRequestEvent request = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull(request);
        // The frame is decoded the way the reading side would decode it. Its type must be 209, and
        // the frame id, the event's message id and the operation's unique id must all match,
        // because replies are paired by that id.
        CoreMessage frame = Converter.protobufDecode(stream(request.getData()));
        assertEquals(209, frame.type);
        assertEquals(operation.getUniqueID(), frame.id);
        assertEquals(operation.getUniqueID(), request.getMessageId());
        // Throws if the content is not a valid ClearLocation request, which fails the test.
        CommContact.ClearLocation.Request.parseFrom(frame.content);

        // The reply is encoded with protocol 209 and the operation's id, then decoded again, so
        // findAndRemove gets a frame exactly like one read from a socket.
        CommModel.Reply reply = CommModel.Reply.newBuilder().setType(0)
                .setExtension(CommContact.ClearLocation.iD, CommContact.ClearLocation.Reply.getDefaultInstance())
                .build();
        CoreMessage answer = Converter.protobufDecode(stream(
                Converter.protobufEncode(reply.toByteArray(), 209, operation.getUniqueID())));
        // findAndRemove finds the pending operation by the answer's id. A ClearLocationEvent
        // arriving on the bus shows that the reply reached that operation.
        TCPManager.getInstance().findAndRemove(answer).fire();
        assertNotNull(cleared.poll(5, TimeUnit.SECONDS));

        // Answered: its timer is gone, so nothing is sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TcpConnectionManager.TCP_REQUEST_TIMEOUT + 1000));
        // Even after the clock moves 1000 ms past the timeout, no second frame appears within 500
        // ms.
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS));
    }

    /**
     * Reads like a socket: an empty payload reads as 0 bytes, not as the end of the stream.
     */
    private static BufferedInputStream stream(byte[] frame) {
        return new BufferedInputStream(new ByteArrayInputStream(frame));
    }

    @Test
    public void pushesAreHandledOneAtATimeInOrder() throws Exception {
        BlockingQueue<String> handled = new LinkedBlockingQueue<>();
        // "first" sleeps 300 ms and "second" does not. If pushes ran in parallel, "second" would
        // be recorded first; getting "first" then "second" shows they run one at a time, in the
        // order fired.
        push(handled, "first", 300).fire();
        push(handled, "second", 0).fire();
        assertEquals("first", handled.poll(5, TimeUnit.SECONDS));
        assertEquals("second", handled.poll(5, TimeUnit.SECONDS));
    }

    private static ReceiveOperation push(final BlockingQueue<String> handled, final String name, final long ms) {
        // The payload is an empty Receive. Overriding execute replaces the real handling with the
        // sleep and the recording of the name.
        return new ReceiveOperation(CommModel.Receive.getDefaultInstance().toByteArray(), CommMessage.ReceiveMessage.rECEIVEMESSAGE) {
            @Override
            public <T> T execute() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    // An interrupt becomes an AssertionError, so the name is never recorded and
                    // the order check fails.
                    throw new AssertionError(e);
                }
                handled.add(name);
                return null;
            }
        };
    }

    @Test
    public void unansweredRequestTimesOutAndIsSentAgain() throws Exception {
        ClearLocationOperation operation = new ClearLocationOperation();
        operation.fire();
        TcpRequestEvent first = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull(first);

        // Advancing the main looper's clock by exactly the request timeout makes the pending retry
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TcpConnectionManager.TCP_REQUEST_TIMEOUT));

        TcpRequestEvent again = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull(again);
        // The resend reuses the same message id and the same bytes, and the operation's retry
        // count becomes 1.
        assertEquals(first.getMessageId(), again.getMessageId());
        assertArrayEquals(first.getData(), again.getData());
        assertEquals(1, operation.getRetry());
    }
}
