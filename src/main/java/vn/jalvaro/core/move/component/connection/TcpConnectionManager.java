/*
 * Holds the shared TCP connection state, the login or re-login mode and a one-shot endpoint-reset
 * flag. connectSuccess and connectionFail turn outcomes into LoginEvent or ReLoginEvent posts on
 * the bus. wakelock passes retry scheduling to InternetConnectionManager's alarm. initialize()
 * must run before wakelock has an effect.
 */
package vn.jalvaro.core.move.component.connection;

import vn.briveren.ott.AppLog;
import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.pubsub.event.LoginEvent;
import vn.jalvaro.core.move.component.pubsub.event.ReLoginEvent;

public class TcpConnectionManager extends Component{
	public static final int BUFFER_SIZE = 8192;
	public static final int TCP_REQUEST_TIMEOUT = 30000;

	public enum TcpConnectionState {IDLE, CONNECTING, CONNECTED, CLOSE_WAIT, DISCONNECTED, NO_INTERNET, SERVER_ERROR}
	public enum TcpAuthenticationState {LOGIN, RELOGIN}
	
	private InternetConnectionManager monitor;
	
	private TcpConnectionState state = TcpConnectionState.IDLE;
	private TcpAuthenticationState authenticationState = TcpAuthenticationState.LOGIN;
	private boolean resetEndpnt = false;
	
	public static TcpConnectionManager getInstance() {
		return Component.getInstance(TcpConnectionManager.class);
	}
	
	/**
	 * Steps the cycle IDLE → CONNECTING → CONNECTED → CLOSE_WAIT → DISCONNECTED → CONNECTING;
	 * SERVER_ERROR and NO_INTERNET also restart at CONNECTING.
	 */
	public synchronized void advanceConnectionState() {
		switch (state) {
		case IDLE: case SERVER_ERROR:
			state = TcpConnectionState.CONNECTING;
			break;
		case CONNECTING:
			state = TcpConnectionState.CONNECTED;
			break;
		case CONNECTED:
			state = TcpConnectionState.CLOSE_WAIT;
			break;
		case CLOSE_WAIT:
			state = TcpConnectionState.DISCONNECTED;
			break;
		case DISCONNECTED:
			state = TcpConnectionState.CONNECTING;
			break;
		case NO_INTERNET:
			state = TcpConnectionState.CONNECTING;
			break;
		default:
			state = TcpConnectionState.CONNECTING;
			break;
		}
	}
	
	public TcpConnectionState getState() {
		return state;
	}
	
	public void setState(TcpConnectionState newState) {
		state = newState;
	}
	
	public void wakelock(long interval) {
		AppLog.tagConnection().i("Alarm set for checking internet connection");
		// Before initialize() sets monitor, this only logs and schedules nothing.
		if(null != monitor) monitor.setWakelockAlarm(interval);
	}
	
	public void connectionFail()
	{
		disconnect();
		try
		{
			LoginEvent login = new LoginEvent();
			login.setConnected(false);
			login.setCode(1);
			AppBusManager.getInstance().post(login);
		}catch(Exception ex)
		{
		}
	}
	
	public synchronized void disconnect() {
		// Repeated calls from CONNECTED go to CLOSE_WAIT, then DISCONNECTED, then NO_INTERNET,
		// then CLOSE_WAIT again.
		if (state == TcpConnectionState.CLOSE_WAIT)
			state = TcpConnectionState.DISCONNECTED;
		else if (state == TcpConnectionState.DISCONNECTED)
			state = TcpConnectionState.NO_INTERNET;
		else 
			state = TcpConnectionState.CLOSE_WAIT;
		AppLog.tagConnection().i("ConnectionService disconnected [state=" + state + "]");
	}
	
	public void connectSuccess()
	{
		AppLog.tagApp().d("TcpConnection: Connect Success");
		state = TcpConnectionState.CONNECTED;
		// Any mode other than LOGIN (RELOGIN) posts ReLoginEvent instead.
		if(authenticationState == TcpAuthenticationState.LOGIN)
		{
			try
			{
				LoginEvent loginEvent = new LoginEvent();
				loginEvent.setConnected(true);
				AppBusManager.getInstance().post(loginEvent);
			}catch(Exception ex)
			{
				AppLog.tagConnection().e("Error when notify connect success: "+ex);
			}
		}else
		{
			try
			{
				ReLoginEvent reloginEvent = new ReLoginEvent();
				reloginEvent.setConnected(true);
				AppBusManager.getInstance().post(reloginEvent);
			}catch(Exception ex)
			{
				AppLog.tagConnection().i("Error when notify re-connect success: "+ex);
			}
		}
	}
	
	public void setAuthenticationState(TcpAuthenticationState mode) {
		authenticationState = mode;
	}
	
	/**
	 * Returns the current value and clears it in finally, after the return value has been read;
	 * setting true then calling twice yields true, then false.
	 */
	public boolean isResetEndpnt() {
		try {
			return resetEndpnt;
		}finally {
			if(resetEndpnt) resetEndpnt = false;
		}
	}

	public void setResetEndpnt(boolean resetEndpnt) {
		this.resetEndpnt = resetEndpnt;
	}
	
	@Override
	protected void initialize() {
		monitor = InternetConnectionManager.getInstance();
	}

	@Override
	protected void start() {
	}

	@Override
	protected void stop() {
	}
}
