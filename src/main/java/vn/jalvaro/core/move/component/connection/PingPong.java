/*
 * Sends a ping operation at most once per 10 s and waits up to 45 s for the answer, using a
 * handler on its own callback thread for the timeout. ping records the outstanding message id and
 * arms the timeout. pong, cancelPing and reset clear the id and disarm it. A failed pong, or a
 * timeout while a ping is outstanding and the session is connected, posts TcpReconnectEvent. Every
 * change to the ping state happens under the instance's monitor, including inside the timeout
 * runnable.
 */
package vn.jalvaro.core.move.component.connection;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.operation.PingPongOperation;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.pubsub.event.TcpReconnectEvent;
import vn.jalvaro.core.move.utilities.CallbackHandlerThreadUtilities;

public class PingPong {
	/**
	 * Negative sentinel meaning no ping is outstanding; the timeout handler treats only ids of
	 * zero or more as pending.
	 */
	public static final int PINGPONG_MESSAGE_ID_EMPTY = -1000;
	public static final int PING_PONG_INTERVAL = 10000;
	public static final int PING_PONG_TIMEOUT = 45000;

	public static final int SLEEP_MODE_PING_COUNT = 3;
	public static final int ALIVE_MODE_PING_COUNT = 5;
	
	private static PingPong instance;
	private long messageId = PINGPONG_MESSAGE_ID_EMPTY;
	private long lastTimePing = 0;
	private CallbackHandlerThreadUtilities thread = null;
	
	public static PingPong getInstance() {
		// Created lazily on first call; the constructor starts the callback thread, so that thread
		// exists from then on.
		if (instance == null) instance = new PingPong();
		return instance;
	}
	
	public void init() {
	}
	
	private PingPong() {
		thread = new CallbackHandlerThreadUtilities();
		thread.start();
	}
	
	public static int getCountScheduleForPing() {
		return ALIVE_MODE_PING_COUNT;
	}

	public synchronized void ping() {
		long deltaTime = System.currentTimeMillis() - lastTimePing;
		// Throttle example: a ping at t=0 and another call at t=4000 gives deltaTime 4000 < 10000,
		// so the call returns; reset() sets lastTimePing to 0, so the next ping goes out at once.
		if (deltaTime < PING_PONG_INTERVAL) return;
		// Removes any earlier timeout so at most one is pending per outstanding ping.
		cancelPing();
		AppLog.tagTcp().detailInfo("do ping!");
		lastTimePing = System.currentTimeMillis();
		PingPongOperation pingOp = new PingPongOperation();
		messageId = pingOp.getUniqueID();
		pingOp.fire();
		thread.getCallbackHandler().postDelayed(runnablePingTimeout, PING_PONG_TIMEOUT);
	}
	
	public synchronized void pong(boolean success) {
		AppLog.tagTcp().detailInfo("pingpong response: " + (success ? "success" : "fail"));
		messageId = PINGPONG_MESSAGE_ID_EMPTY;
		// Disarms the timeout so a late timeout cannot post a second reconnect after this answer.
		try { thread.getCallbackHandler().removeCallbacks(runnablePingTimeout); } catch (Exception ex) {}
		if (!success) AppBusManager.getInstance().post(new TcpReconnectEvent());
	}
	
	public synchronized void cancelPing() {
		AppLog.tagTcp().detailInfo("Cancel ping pong");
		try { thread.getCallbackHandler().removeCallbacks(runnablePingTimeout); } catch (Exception ex) {}
		messageId = PINGPONG_MESSAGE_ID_EMPTY;
	}
	
	public synchronized void reset() {
		cancelPing();
		lastTimePing = 0;
	}
	
	private final Runnable runnablePingTimeout = new Runnable() {
		@Override
		public void run() {
			synchronized (PingPong.this) {
			AppLog.tagTcp().detailInfo("Handler ping timeout");
			// A reconnect is requested only if this ping was never answered or cancelled and the
			// session still reports connected.
			if (messageId >= 0 && SessionManager.getInstance().isStateConnected()) AppBusManager.getInstance().post(new TcpReconnectEvent());
			messageId = PINGPONG_MESSAGE_ID_EMPTY;
			}
		}
	};
}
