/*
 * Holds at most one subscriber of each kind (login, connection, request) in a single shared
 * instance that getInstance creates on first use. Registering replaces any earlier subscriber of
 * that kind and returns the one passed in. Unregistering sets that slot to null, so its getter
 * returns null until the next registration.
 */
package vn.jalvaro.core.move.component.pubsub;

import vn.jalvaro.core.move.component.pubsub.subscriber.TcpConnectionSubscriber;
import vn.jalvaro.core.move.component.pubsub.subscriber.TcpLoginSubscriber;
import vn.jalvaro.core.move.component.pubsub.subscriber.TcpRequestSubscriber;

public class PubSubStore {

	private static PubSubStore instance;

	public static PubSubStore getInstance() {
		// The instance is created without locking; whichever caller arrives first builds it.
		if (instance == null) {
			instance = new PubSubStore();
		}
		return instance;
	}

	private TcpLoginSubscriber tcpLoginSubscriber;

	/**
	 * Passing null here has the same effect as unregisterTcpLoginSubscriber.
	 */
	public TcpLoginSubscriber registerTcpLoginSubscriber(TcpLoginSubscriber tcpLoginSubscriber) {
		this.tcpLoginSubscriber = tcpLoginSubscriber;
		return tcpLoginSubscriber;
	}

	public TcpLoginSubscriber getTcpLoginSubscriber() {
		return this.tcpLoginSubscriber;
	}

	public void unregisterTcpLoginSubscriber() {
		tcpLoginSubscriber = null;
	}
	
	private TcpConnectionSubscriber tcpConnectionSubscriber;
	
	public TcpConnectionSubscriber registerTcpConnectionSubscriber(TcpConnectionSubscriber tcpConnectionSubscriber){
		this.tcpConnectionSubscriber = tcpConnectionSubscriber;
		return tcpConnectionSubscriber;
	}

	public TcpConnectionSubscriber getTcpConnectionSubscriber() {
		return this.tcpConnectionSubscriber;
	}

	public void unregisterTcpConnectionSubscriber() {
		tcpConnectionSubscriber = null;
	}
	
	private TcpRequestSubscriber mTcpRequestSubscriber;

	public TcpRequestSubscriber registerTcpRequestSubscriber(TcpRequestSubscriber mTcpRequestSubscriber){
		this.mTcpRequestSubscriber = mTcpRequestSubscriber;
		return mTcpRequestSubscriber;
	}

	public TcpRequestSubscriber getTcpRequestSubscriber() {
		return this.mTcpRequestSubscriber;
	}

	public void unregisterTcpRequestSubscriber() {
		mTcpRequestSubscriber = null;
	}
}
