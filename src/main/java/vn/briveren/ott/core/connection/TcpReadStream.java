/*
 * Runs a background thread that reads protobuf-framed messages from a TCP input stream and
 * dispatches each one. A message with id 0 is treated as pushed by the server and turned into a
 * new ReceiveOperation through TCPManager. Any other id is handed to TCPManager, which removes and
 * returns the operation waiting for that reply, and that operation is fired. The first exception
 * from a read or a dispatch moves TcpConnectionManager to CLOSE_WAIT and ends the loop. Another
 * thread stops reading by calling setConnected(false).
 */
package vn.briveren.ott.core.connection;

import android.content.Context;
import android.os.Process;

import java.io.DataInputStream;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.Converter;
import vn.briveren.ott.core.CoreMessage;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.jalvaro.core.move.component.TCPManager;
import vn.jalvaro.core.move.component.connection.PingPong;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;

public class TcpReadStream extends Thread {
    private Context context;
    private DataInputStream in;
    /**
     * Volatile so that a setConnected call from another thread is seen by the loop. It is checked
     * only between messages, so a decode that is blocked waiting for data is not interrupted.
     */
    private volatile boolean connected = false;

    public TcpReadStream(Context context, DataInputStream in) {
        this.context = context;
        this.setName("#Tcp read stream");
        this.in = in;
        this.connected = true;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Ping state is reset and success is reported before the first read, so the connection
        // counts as open as soon as reading starts.
        PingPong.getInstance().reset();
        TcpConnectionManager.getInstance().connectSuccess();

        // LOOP while connected alive

        while (connected) {

            // Protobuf decode
            try {
                // Blocks until a whole message is decoded; any decode failure jumps to the catch
                // below.
                CoreMessage msg = Converter.protobufDecode(in);
                AppLog.tagTcp().detailInfo("RECEIVE msg [id = " + msg.id + ", type = " + msg.type + "]");

                if (msg != null) {
                    // processReply receive --> create new operation
                    if (msg.id == 0) {
                        ReceiveOperation receiveOperation = TCPManager.getInstance().getReceiveOperation(msg);
                        if (receiveOperation != null) {
                            receiveOperation.fire();
                        }
                    } else {
                        // processReply id reply --> check operation is waiting queue
                        TCPManager.getInstance().findAndRemove(msg).fire();
                    }
                }


            } catch (Exception e) {
                // Any failure ends the thread; reconnecting is left to whatever reacts to the
                // CLOSE_WAIT state.
                AppLog.tagTcp().detailError("Read stream exception: " + e);
                TcpConnectionManager.getInstance().setState(TcpConnectionManager.TcpConnectionState.CLOSE_WAIT);
                break;
            }
        }

        // This is still true only when the loop left through the exception path rather than
        // through setConnected(false), so wakelock(500) is requested only after an unexpected
        // stop.
        if (connected) {
            TcpConnectionManager.getInstance().wakelock(500);
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
