/*
 * Background thread that resolves the session host, opens and tunes a TCP socket, starts a read
 * stream, creates a write stream and posts a CONNECTED event. When the device has no internet, or
 * the connect throws, it updates TcpConnectionManager's state, reports the failure and arms the
 * internet-check alarm so that a later attempt is made. The second constructor sets the shared
 * manager's authentication mode before the thread runs; connectSuccess reads it later to choose
 * between a login and a re-login event. processTcpWriteStream writes only after run has built the
 * streams, and release tears down the reader and the socket.
 */
package vn.jalvaro.core.move.component.connection;

import android.content.Context;
import android.os.Process;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.connection.TcpReadStream;
import vn.briveren.ott.core.connection.TcpWriteStream;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager.TcpAuthenticationState;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager.TcpConnectionState;
import vn.jalvaro.core.move.component.pubsub.event.InternetConnectionStateEvent;

public class TcpConnectThread extends Thread
{
	private Socket socket;

	private Context context;
	private TcpConnectionManager tcpConManager;
    private TcpReadStream tcpReadStream;
    private TcpWriteStream tcpWriteStream;

	public TcpConnectThread(Context ctx){
		this.context = ctx;
        this.tcpConManager = TcpConnectionManager.getInstance();
		setName("#Connect Thread");
	}

    public TcpConnectThread(Context ctx, TcpAuthenticationState mode)
    {
    	this.context = ctx;
        this.tcpConManager = TcpConnectionManager.getInstance();
		tcpConManager.setAuthenticationState(mode);
		setName("#Connect Thread");
    }

    @Override
    public void run()
    {
		// Background priority keeps connection work from competing with UI threads.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try
		{
			if(Utils.isInternetConnected(context)){
				// Reading the flag also clears it, so each requested endpoint reset happens on one
				// connect attempt only.
				if(tcpConManager.isResetEndpnt())
				{
					resetServiceEndpoint();
				}
				tcpConManager.setState(TcpConnectionState.CONNECTING);
				// The DNS lookup can throw UnknownHostException, which has its own catch below
				// with a shorter retry.
				InetAddress inet = InetAddress.getByName(SessionManager.getInstance().getSession().getHost());
				SocketAddress addr = new InetSocketAddress(inet, SessionManager.getInstance().getSession().getPort());
				
				socket = new Socket();
				// Linger on with 4 s: close() waits up to 4 s for unsent data to go out before the
				// socket is dropped.
				socket.setSoLinger(true, 4);
				socket.setReceiveBufferSize(TcpConnectionManager.BUFFER_SIZE);
				socket.setSendBufferSize(TcpConnectionManager.BUFFER_SIZE);
				socket.setReuseAddress(false);
				socket.setKeepAlive(false);
				// Disables Nagle batching so small frames go out immediately.
				socket.setTcpNoDelay(true);
				// Waits at most 30000 ms; a timeout throws and lands in the general catch.
				socket.connect(addr, TcpConnectionManager.TCP_REQUEST_TIMEOUT);
				
				tcpReadStream = new TcpReadStream(context, new DataInputStream(socket.getInputStream()));
				tcpReadStream.start();
				
				tcpWriteStream = new TcpWriteStream(context, new DataOutputStream(socket.getOutputStream()));
				
				AppBusManager.getInstance().post(new InternetConnectionStateEvent(InternetConnectionStateEvent.CONNECTED));
			}else{
				tcpConManager.setState(TcpConnectionState.NO_INTERNET);
				try
				{
					AppBusManager.getInstance().post(new InternetConnectionStateEvent(InternetConnectionStateEvent.NO_INTERNET));
					// No network: retry check scheduled in 30 s.
					tcpConManager.wakelock(InternetConnectionManager.TIMEDELAY_FOR_NO_CONNECT);
				}
				catch(Exception ignored)
				{
				}
			}
		}
		catch (UnknownHostException e)
		{
			AppLog.tagTcp().e("Unknown Host Exception : " + e);
			// If no active connection is found, processNoInternet has already posted the event and
			// armed the alarm, so returning avoids handling the failure twice.
			if(!checkInternet()) return;
			tcpConManager.setState(TcpConnectionState.CLOSE_WAIT);
			// With state CLOSE_WAIT, connectionFail's disconnect moves it to DISCONNECTED, then
			// posts a LoginEvent with connected false and code 1.
			tcpConManager.connectionFail();
			if(null != tcpReadStream)
			{
				tcpReadStream.setConnected(false);
			}
			resetServiceEndpoint();
			try {
				// Host lookup failures retry after 500 ms, while other connect failures wait 30 s.
				tcpConManager.wakelock(InternetConnectionManager.TIMEDELAY_FOR_UN_EXPECTED);
			} catch (Exception ex) {
			}
		}
		catch (Exception ex)
		{
			AppLog.tagTcp().e("Tcp connect exception : " + ex);
			if(!checkInternet()) return;
			tcpConManager.setState(TcpConnectionState.CLOSE_WAIT);
			tcpConManager.connectionFail();
			if(null != tcpReadStream)
			{
				tcpReadStream.setConnected(false);
			}
			
			try
			{
                tcpConManager.wakelock(InternetConnectionManager.TIMEDELAY_FOR_NO_CONNECT);
			}
			catch(Exception e)
			{
			}
		}
    }
    
    public void processTcpReadStream()
    {
    }
    
    public void processTcpWriteStream(long messageId, int messageType, byte[] bytes)
    {
    	// Writes are dropped without error unless the reader exists and reports connected.
    	if(tcpReadStream != null && tcpReadStream.isConnected()) {
    		if(tcpWriteStream != null) {
    			tcpWriteStream.write(messageId, messageType, bytes);
    		}
    	}
    }

    private void resetServiceEndpoint() {

    }

	private boolean checkInternet() {
		if(!Utils.hasActiveInternetConnection(context)){
			processNoInternet();
			return false;
		}
		return true;
	}

	private void processNoInternet() {
		AppBusManager.getInstance().post(new InternetConnectionStateEvent(InternetConnectionStateEvent.NO_INTERNET));
		tcpConManager.setState(TcpConnectionState.NO_INTERNET);
		try
		{
			// If scheduling the alarm throws, connectionFail below is skipped.
			tcpConManager.wakelock(InternetConnectionManager.TIMEDELAY_FOR_NO_CONNECT);
			// The state was just set to NO_INTERNET, which disconnect handles in its else branch,
			// so the state ends as CLOSE_WAIT.
			tcpConManager.connectionFail();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Marks the reader disconnected first so processTcpWriteStream stops writing, then interrupts
	 * it and closes the socket; nulling both fields makes a second call do nothing.
	 */
	public void release()
	{
		if(tcpReadStream != null)
		{
			tcpReadStream.setConnected(false);
			try
			{
				tcpReadStream.interrupt();
			}catch(Exception ex)
			{
			}
			tcpReadStream = null;
		}
		
		if(socket != null)
		{
			try
			{
				socket.close();
			}catch(Exception ex)
			{
			}
			socket = null;
		}
	}
}
