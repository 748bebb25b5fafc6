/*
 * Binder interface that carries SIP call events between processes: call state changes, end of
 * call, errors, hold/mute/speaker flags, loss of connection, registration-then-call, and
 * auto-answer. Stub is the receiving side. It registers itself under DESCRIPTOR, and onTransact
 * reads each method's arguments back from the Parcel in the order Proxy wrote them, then
 * dispatches to the implementation. asInterface returns the local object when the binder lives in
 * the same process, and wraps a remote binder in Proxy otherwise. Proxy marshals the arguments and
 * blocks on transact. If transact reports the code unhandled, Proxy falls back to a process-wide
 * default set through setDefaultImpl. Default is a do-nothing implementation.
 */
package vn.briveren.ott.sip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISipServiceCallback extends IInterface {

    /**
     * Sent as two ints, smt_state first and header second; Stub.onTransact reads them in the same
     * order, so reordering either side swaps the values silently.
     */
    void notifyCallState(int smt_state, int header) throws RemoteException;

    void notifyEndCall() throws RemoteException;

    void error(int action, int error_code) throws RemoteException;

    /**
     * The three flags travel as ints: Proxy writes 1 or 0, and the Stub treats any non-zero value
     * as true.
     */
    void notifyHoldMuteSpeakerState(boolean hold, boolean mute, boolean speaker) throws RemoteException;

    void notifyInternetConnectionLost() throws RemoteException;

    void onRegisterSipSuccessAndMakeCallOperation() throws RemoteException;

    void autoAnswer() throws RemoteException;

    abstract class Stub extends Binder implements ISipServiceCallback {

        /**
         * Both sides must use the identical string. Proxy writes it as the interface token, every
         * Stub case checks it with enforceInterface, and it is the answer to
         * INTERFACE_TRANSACTION.
         */
        private static final java.lang.String DESCRIPTOR = "vn.briveren.ott.sip.service.ISipServiceCallback";

        /**
         * Each code identifies one method on the wire, and Stub and Proxy share these constants. A
         * renumbering must reach both processes, or calls land on the wrong method. Numbering
         * starts at 1, which is Binder's FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_notifyCallState = 1;
        static final int TRANSACTION_notifyEndCall = 2;
        static final int TRANSACTION_error = 3;
        static final int TRANSACTION_notifyHoldMuteSpeakerState = 4;
        static final int TRANSACTION_notifyInternetConnectionLost = 5;
        static final int TRANSACTION_onRegisterSipSuccessAndMakeCallOperation = 6;
        static final int TRANSACTION_autoAnswer = 7;


        public Stub() {
            // attachInterface makes queryLocalInterface(DESCRIPTOR) return this object, which is
            // what lets asInterface hand back the object itself instead of a Proxy when caller and
            // callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Converts a raw binder into this interface: null gives null, a local Stub gives itself,
         * and anything else is wrapped in a new Proxy.
         */
        public static ISipServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object that is registered under the same
            // descriptor but does not implement this interface from being cast.
            if (((iin != null) && (iin instanceof ISipServiceCallback))) {
                return ((ISipServiceCallback) iin);
            }
            return new ISipServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Every method case first checks the interface token with enforceInterface, which
            // throws SecurityException on a mismatch, so a caller with the wrong descriptor never
            // reaches the implementation.
            switch (code) {
                // Binder's descriptor query is answered without a token check, since it is how a
                // client learns the descriptor in the first place.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }


                case TRANSACTION_notifyCallState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.notifyCallState(_arg0, _arg1);
                    // Writes the success marker that Proxy's readException consumes; if the
                    // implementation throws, this line is not reached.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_notifyEndCall: {
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyEndCall();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_error: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();

                    int _arg1;
                    _arg1 = data.readInt();

                    this.error(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_notifyHoldMuteSpeakerState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Reads back the three flags in the order hold, mute, speaker. Example: ints
                    // 1, 0, 1 decode to hold=true, mute=false, speaker=true.
                    _arg0 = (0 != data.readInt());
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    this.notifyHoldMuteSpeakerState(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_notifyInternetConnectionLost: {
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyInternetConnectionLost();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onRegisterSipSuccessAndMakeCallOperation: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRegisterSipSuccessAndMakeCallOperation();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_autoAnswer: {
                    data.enforceInterface(DESCRIPTOR);
                    this.autoAnswer();
                    reply.writeNoException();
                    return true;
                }

                default: {
                    // Codes outside 1 to 7 go to Binder's own handling, which covers its system
                    // transactions and otherwise returns false. Proxy sees that false status and
                    // uses its default-implementation fallback.
                    return super.onTransact(code, data, reply, flags);
                }
            }

        }


        /**
         * Client side for a binder in another process: each method packs its arguments into a
         * Parcel and sends them with the matching transaction code.
         */
        private static class Proxy implements ISipServiceCallback {

            private IBinder mRemote;


            Proxy(IBinder remote) {
                // Keeps the binder that asInterface wrapped; asBinder returns this same object.
                mRemote = remote;
            }


            @Override
            public IBinder asBinder() {
                return mRemote;
            }


            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public void notifyCallState(int smt_state, int header) throws RemoteException {
                Parcel _data;
                // Both parcels come from Parcel's pool and are recycled in the finally block, so
                // they are returned even when transact or readException throws.
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(smt_state);
                    _data.writeInt(header);
                    boolean _status;
                    // Flag 0 makes the call synchronous: this thread blocks until the remote
                    // onTransact finishes. A false result means the remote side did not handle the
                    // code.
                    _status = mRemote.transact(Stub.TRANSACTION_notifyCallState, _data, _reply, 0);
                    if ((!_status)) {
                        // The default implementation is used only when the transaction went
                        // unhandled and one has been set. Otherwise execution falls through to
                        // readException.
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().notifyCallState(smt_state, header);
                            return;
                        }
                    }
                    // readException rethrows an exception the remote side wrote into the reply.
                    // After writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void notifyEndCall() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_notifyEndCall, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().notifyEndCall();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void error(int action, int error_code) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    _data.writeInt(error_code);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_error, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().error(action, error_code);
                            return;

                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void notifyHoldMuteSpeakerState(boolean hold, boolean mute, boolean speaker) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans become 1 or 0 in the order hold, mute, speaker, matching the three
                    // readInt calls in onTransact.
                    _data.writeInt(((hold) ? (1) : (0)));
                    _data.writeInt(((mute) ? (1) : (0)));
                    _data.writeInt(((speaker) ? (1) : (0)));
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_notifyHoldMuteSpeakerState, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().notifyHoldMuteSpeakerState(hold, mute, speaker);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void notifyInternetConnectionLost() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_notifyInternetConnectionLost, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().notifyInternetConnectionLost();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void onRegisterSipSuccessAndMakeCallOperation() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_onRegisterSipSuccessAndMakeCallOperation, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().onRegisterSipSuccessAndMakeCallOperation();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void autoAnswer() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_autoAnswer, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().autoAnswer();
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy of this interface in the process. It is written only through
             * setDefaultImpl and read through getDefaultImpl.
             */
            public static ISipServiceCallback sDefaultImpl;
        }


        /**
         * Only the first non-null implementation is kept. Example: setDefaultImpl(a) returns true,
         * then setDefaultImpl(b) returns false and a stays in place. Passing null always returns
         * false.
         */
        public static boolean setDefaultImpl(ISipServiceCallback impl) {
            if (((ISipServiceCallback.Stub.Proxy.sDefaultImpl == null) && (impl != null))) {
                ISipServiceCallback.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISipServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every callback is a no-op and asBinder returns null, so an instance can be passed to
     * setDefaultImpl to absorb calls that a remote side leaves unhandled.
     */
    class Default implements ISipServiceCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void notifyCallState(int smt_state, int header) throws RemoteException {
        }

        @Override
        public void notifyEndCall() throws RemoteException {
        }

        @Override
        public void error(int action, int error_code) throws RemoteException {
        }

        @Override
        public void notifyHoldMuteSpeakerState(boolean hold, boolean mute, boolean speaker) throws RemoteException {
        }

        @Override
        public void notifyInternetConnectionLost() throws RemoteException {
        }

        @Override
        public void onRegisterSipSuccessAndMakeCallOperation() throws RemoteException {
        }

        @Override
        public void autoAnswer() throws RemoteException {
        }
    }
}
