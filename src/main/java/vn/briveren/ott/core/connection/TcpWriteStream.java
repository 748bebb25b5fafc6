/*
 * Writes already encoded request bytes to the socket output stream and flushes them after each
 * message. The id and type are used only for the log line and for the TcpRequestTimeoutEvent
 * posted when the write throws, so listeners can tell which request failed. With no stream, the
 * connection is moved to CLOSE_WAIT and wakelock(500) is called instead.
 */
package vn.briveren.ott.core.connection;

import android.content.Context;

import java.io.DataOutputStream;

import vn.briveren.ott.AppLog;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;
import vn.jalvaro.core.move.component.pubsub.event.TcpRequestTimeoutEvent;

public class TcpWriteStream {
    private Context context;
    private DataOutputStream out;

    /**
     * Designed for write socket byte to outputstream
     *
     * @param context
     * @param out
     */

    public TcpWriteStream(Context context, DataOutputStream out) {
        this.context = context;
        this.out = out;
    }

    /**
     * b must already hold the complete framed message, because it is written as is with no header
     * added here.
     */
    public void write(long id, int type, byte[] b) {
        try {
            if (out != null) {
                AppLog.tagTcp().detailInfo("WRITE msg [id = " + id + ", type = " + type + "]");
                out.write(b);
                out.flush();
            } else {
                // A null stream means there is no usable socket, so the state change lets the
                // connection manager act on it.
                TcpConnectionManager.getInstance().setState(TcpConnectionManager.TcpConnectionState.CLOSE_WAIT);
                TcpConnectionManager.getInstance().wakelock(500);
                AppLog.tagTcp().i("WRITE error no out stream");
            }
        } catch (Exception e) {
            AppLog.tagTcp().e("WRITE error: " + e);
            // Failed writes are reported as a request timeout for the same id and type, not as a
            // separate error.
            AppBusManager.getInstance().post(new TcpRequestTimeoutEvent(id, type));
        }
    }
}
