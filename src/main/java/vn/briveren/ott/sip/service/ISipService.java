/*
 * Carries calls to the SIP calling service across processes over Binder. On the service side, Stub
 * takes each call as a numbered transaction, checks the interface token, unpacks the arguments
 * from the data parcel, runs the method and writes a no-exception header plus any result into the
 * reply. On the client side, Proxy does the reverse in the same order: it writes the token and
 * arguments, sends the matching code, blocks until the reply arrives, rethrows any exception the
 * service wrote and reads the result. asInterface picks between the local Stub object and a new
 * Proxy. A process-wide default, set once through setDefaultImpl, takes over a call whenever the
 * remote transact reports the code as unhandled.
 */
package vn.briveren.ott.sip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SipService, bound by VoipActivity through the action of the same name.
 * Written in the style of ISipServiceCallback: every method is a two-way call.
 */
public interface ISipService extends IInterface {
    /**
     * The service receives peerUri exactly as passed, because Parcel strings keep null, so a null
     * here arrives as null rather than as empty text.
     */
    void callFree(String peerUri) throws RemoteException;
    /**
     * The two numbers travel in argument order, proxyPhone first and tempPhone second, and the
     * service reads them back in that order; a caller who swaps them gets no error, only swapped
     * values.
     */
    void callOut(String proxyPhone, String tempPhone) throws RemoteException;
    /**
     * Boolean answers like this one cross the process boundary as an int, 1 for true and 0 for
     * false, and any nonzero int is read back as true.
     */
    boolean isSipInit() throws RemoteException;
    boolean isRegAccConfigSuccess() throws RemoteException;
    /**
     * Only the callback's binder is sent. The service turns it back into an ISipServiceCallback
     * with asInterface, so a null cb arrives as null, and a callback living in the service's own
     * process comes back as the same object.
     */
    void registerCallback(ISipServiceCallback cb) throws RemoteException;
    void answerCall() throws RemoteException;
    /**
     * hold, mute and setSpeaker each send their flag as one int, so hold(true) writes 1 and the
     * service reads 0 != 1, which is true.
     */
    void hold(boolean state) throws RemoteException;
    void mute(boolean state) throws RemoteException;
    void release() throws RemoteException;
    void decline() throws RemoteException;
    boolean isEndCall() throws RemoteException;
    void endSessionCall() throws RemoteException;
    /**
     * The digits string is passed unchanged in a single transaction; this layer does no splitting
     * or checking.
     */
    void sipCallPlayDigits(String digits) throws RemoteException;
    /**
     * Int answers such as this count and getSipState pass through as raw ints; this layer gives
     * their values no meaning.
     */
    int getNumberActiveCall() throws RemoteException;
    String getSipId() throws RemoteException;
    String getTempPhone() throws RemoteException;
    int getSipState() throws RemoteException;
    boolean isCallOut() throws RemoteException;
    /**
     * This is the only long-valued call, so both sides use writeLong and readLong; reading the
     * reply with readInt instead would misread it.
     */
    long getCurrentDuration() throws RemoteException;
    boolean isHold() throws RemoteException;
    boolean isMute() throws RemoteException;
    void setSpeaker(boolean state) throws RemoteException;
    boolean isSpeaker() throws RemoteException;
    /**
     * String answers may be null, and the reply carries them as null rather than as empty text.
     */
    String getCurrentDialPadString() throws RemoteException;
    void updateFriendId(String id) throws RemoteException;
    boolean isBeginRinging() throws RemoteException;
    boolean isAnswerPressed() throws RemoteException;
    /**
     * The service implements these methods by extending Stub. Binder hands each incoming call to
     * onTransact, which looks at the code, unpacks the arguments and calls the matching method on
     * this object. A Stub also serves callers in its own process directly, because asInterface
     * returns it without wrapping it in a Proxy.
     */
    abstract class Stub extends Binder implements ISipService {

        /**
         * Equals AppIntent.SIP_EXPLICIT_ACTION, the action VoipActivity binds with.
         */
        private static final java.lang.String DESCRIPTOR = "vn.briveren.ott.sip.service.ISipService";

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and run to 27 in the
         * order of the interface methods. Proxy sends these same constants and onTransact matches
         * them, so the two sides must agree. Renumbering, reordering or inserting a method on one
         * side only routes calls to the wrong method on the other.
         */
        static final int TRANSACTION_callFree = 1;
        static final int TRANSACTION_callOut = 2;
        static final int TRANSACTION_isSipInit = 3;
        static final int TRANSACTION_isRegAccConfigSuccess = 4;
        static final int TRANSACTION_registerCallback = 5;
        static final int TRANSACTION_answerCall = 6;
        static final int TRANSACTION_hold = 7;
        static final int TRANSACTION_mute = 8;
        static final int TRANSACTION_release = 9;
        static final int TRANSACTION_decline = 10;
        static final int TRANSACTION_isEndCall = 11;
        static final int TRANSACTION_endSessionCall = 12;
        static final int TRANSACTION_sipCallPlayDigits = 13;
        static final int TRANSACTION_getNumberActiveCall = 14;
        static final int TRANSACTION_getSipId = 15;
        static final int TRANSACTION_getTempPhone = 16;
        static final int TRANSACTION_getSipState = 17;
        static final int TRANSACTION_isCallOut = 18;
        static final int TRANSACTION_getCurrentDuration = 19;
        static final int TRANSACTION_isHold = 20;
        static final int TRANSACTION_isMute = 21;
        static final int TRANSACTION_setSpeaker = 22;
        static final int TRANSACTION_isSpeaker = 23;
        static final int TRANSACTION_getCurrentDialPadString = 24;
        static final int TRANSACTION_updateFriendId = 25;
        static final int TRANSACTION_isBeginRinging = 26;
        static final int TRANSACTION_isAnswerPressed = 27;


        /**
         * attachInterface ties this object to DESCRIPTOR, so queryLocalInterface on this binder
         * returns the object itself; asInterface relies on that to skip the Proxy for callers in
         * the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * A null binder gives null. A binder from this process is returned as is. Any other
         * binder is wrapped in a Proxy.
         */
        public static ISipService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder lives in this process and
            // had DESCRIPTOR attached, as the Stub constructor does; for a binder from another
            // process it gives null.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISipService))) {
                return ((ISipService) iin);
            }
            // A new Proxy is made on each call. It holds no state beyond the remote binder, so
            // several proxies for one binder behave alike.
            return new ISipService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so handing out asBinder() hands out this object.
            return this;
        }

        /**
         * Each method case first checks the interface token, reads the arguments in the order
         * Proxy wrote them, runs the method, then writes the no-exception header before any
         * result. Returning true tells the caller's transact that the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query and carries no
                // interface token, so it is answered with DESCRIPTOR without calling
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_callFree: {
                    // enforceInterface reads the token that Proxy wrote with writeInterfaceToken
                    // and throws a SecurityException when it does not match DESCRIPTOR, so a
                    // parcel built for another interface never reaches callFree.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.callFree(_arg0);
                    // The header has to come first because Proxy calls readException before
                    // anything else; leaving it out would make the caller mistake the next value
                    // for an exception code.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_callOut: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    // This second readString must follow the first: Parcel reads are positional,
                    // so this order matches proxyPhone then tempPhone as Proxy.callOut wrote them.
                    _arg1 = data.readString();
                    this.callOut(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isSipInit: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSipInit();
                    reply.writeNoException();
                    // true is written as 1 and false as 0; Proxy reads it back with 0 !=
                    // readInt().
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isRegAccConfigSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRegAccConfigSuccess();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ISipServiceCallback _arg0;
                    // readStrongBinder gives the callback's binder or null, and asInterface turns
                    // null into a null callback before registerCallback runs.
                    _arg0 = ISipServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_answerCall: {
                    data.enforceInterface(DESCRIPTOR);
                    this.answerCall();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_hold: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any nonzero int becomes true here, so a sender writing 2 would still mean
                    // true.
                    _arg0 = (0 != data.readInt());
                    this.hold(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_mute: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.mute(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_decline: {
                    data.enforceInterface(DESCRIPTOR);
                    this.decline();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isEndCall: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isEndCall();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_endSessionCall: {
                    data.enforceInterface(DESCRIPTOR);
                    this.endSessionCall();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_sipCallPlayDigits: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.sipCallPlayDigits(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getNumberActiveCall: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getNumberActiveCall();
                    reply.writeNoException();
                    // The count goes back as a plain int with no conversion.
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getSipId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSipId();
                    reply.writeNoException();
                    // A null sip id is written as a null string, and Proxy reads it back as null.
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getTempPhone: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getTempPhone();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getSipState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getSipState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_isCallOut: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isCallOut();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getCurrentDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getCurrentDuration();
                    reply.writeNoException();
                    // writeLong pairs with readLong in Proxy.getCurrentDuration; this is the only
                    // eight-byte result in the interface.
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_isHold: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isHold();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isMute: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isMute();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_setSpeaker: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setSpeaker(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isSpeaker: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isSpeaker();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_getCurrentDialPadString: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentDialPadString();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                // updateFriendId takes one string, read the same way as callFree's peerUri.
                case TRANSACTION_updateFriendId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.updateFriendId(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isBeginRinging: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isBeginRinging();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case TRANSACTION_isAnswerPressed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAnswerPressed();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                default: {
                    // Codes this switch does not know, such as a dump request, go to
                    // Binder.onTransact. For a code that Binder.onTransact does not handle either,
                    // it returns false, which Proxy sees as a failed transact.
                    return super.onTransact(code, data, reply, flags);
                }
            }

        }


        /**
         * Client side used when SipService runs in another process.
         */
        private static class Proxy implements ISipService {

            /**
             * mRemote is the service's binder as handed to asInterface, and every call in Proxy
             * goes through its transact.
             */
            private IBinder mRemote;


            /**
             * Only Stub.asInterface creates a Proxy, since the class is private to Stub.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }


            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the Proxy, so passing a proxied ISipService back
                // across Binder hands over the service's own binder.
                return mRemote;
            }


            /**
             * Not part of ISipService; it reports the same DESCRIPTOR that the Stub answers to
             * INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            /**
             * Each proxy call follows the same steps. It takes two parcels from the pool and
             * writes the interface token and arguments. It sends the code with flags 0, so the
             * thread blocks until the service replies. It then reads the exception header and any
             * result, and recycles both parcels in finally.
             */
            @Override
            public void callFree(String peerUri) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(peerUri);
                    boolean _status;
                    // transact returns false when the receiving side did not handle the code, for
                    // instance a service whose onTransact has no case for TRANSACTION_callFree.
                    _status = mRemote.transact(Stub.TRANSACTION_callFree, _data, _reply, 0);
                    if ((!_status)) {
                        // In that case a default set through setDefaultImpl runs the call locally
                        // instead; with no default set, the code goes on to read the reply as if
                        // the call had run.
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().callFree(peerUri);
                            // The early return skips readException, since the reply holds nothing
                            // from the service, and finally still recycles both parcels.
                            return;
                        }
                    }
                    // readException consumes the header written by writeNoException; if the
                    // service wrote an exception instead, it is rethrown here on the caller's
                    // thread.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels on every exit, including a thrown
                    // RemoteException, and neither may be used afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void callOut(String proxyPhone, String tempPhone) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // proxyPhone is written before tempPhone to match the two readString calls in
                    // onTransact.
                    _data.writeString(proxyPhone);
                    _data.writeString(tempPhone);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_callOut, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().callOut(proxyPhone, tempPhone);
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
            public boolean isSipInit() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                // _result is declared outside the try so it can be returned after finally has
                // recycled the reply; by then the value has already been copied out of the parcel.
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_isSipInit, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            // The default's answer is returned directly, and the reply parcel is
                            // not read.
                            return Stub.getDefaultImpl().isSipInit();
                        }
                    }
                    _reply.readException();
                    // Read only after readException, because the result follows the header in the
                    // reply.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isRegAccConfigSuccess() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_isRegAccConfigSuccess, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().isRegAccConfigSuccess();
                        }
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(ISipServiceCallback cb) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder; otherwise only cb.asBinder()
                    // crosses, and for a local Stub callback that is the object itself.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            // The fallback gets the original cb object, not its binder.
                            Stub.getDefaultImpl().registerCallback(cb);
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
            public void answerCall() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_answerCall, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            // answerCall sends only the token, as release, decline and
                            // endSessionCall do, so the service has nothing to read beyond it.
                            Stub.getDefaultImpl().answerCall();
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
            public void hold(boolean state) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // hold(false) writes 0, and the service reads 0 != 0, which is false.
                    _data.writeInt(((state) ? (1) : (0)));
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_hold, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().hold(state);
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
            public void mute(boolean state) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // mute encodes its flag the same way. Proxy keeps no copy of it, so isMute
                    // asks the service again.
                    _data.writeInt(((state) ? (1) : (0)));
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_mute, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().mute(state);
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
            public void release() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    // Like the other calls here, release blocks the calling thread until the
                    // service returns.
                    _status = mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().release();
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
            public void decline() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_decline, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().decline();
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
            public boolean isEndCall() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    // The answer is fetched from the service on each call; Proxy caches nothing.
                    _status = mRemote.transact(Stub.TRANSACTION_isEndCall, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().isEndCall();
                        }
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void endSessionCall() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_endSessionCall, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().endSessionCall();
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
            public void sipCallPlayDigits(String digits) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // digits is written as one string, so an empty string and null stay distinct
                    // across the call.
                    _data.writeString(digits);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_sipCallPlayDigits, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().sipCallPlayDigits(digits);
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
            public int getNumberActiveCall() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_getNumberActiveCall, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().getNumberActiveCall();
                        }
                    }
                    _reply.readException();
                    // The count is read as a raw int with no range check; the proxy passes on
                    // whatever the service wrote.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSipId() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_getSipId, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().getSipId();
                        }
                    }
                    _reply.readException();
                    // readString can return null, so callers of getSipId receive null when the
                    // service returned null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getTempPhone() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_getTempPhone, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().getTempPhone();
                        }
                    }
                    _reply.readException();
                    // Returned as the service wrote it; any link to the tempPhone given to callOut
                    // lies in the service, not in this layer.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSipState() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_getSipState, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().getSipState();
                        }
                    }
                    _reply.readException();
                    // Passed on as a raw int; its values are set by the service, not here.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isCallOut() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_isCallOut, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().isCallOut();
                        }
                    }
                    _reply.readException();
                    // A reply int of 1 yields true and 0 yields false.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long getCurrentDuration() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_getCurrentDuration, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().getCurrentDuration();
                        }
                    }
                    _reply.readException();
                    // readLong must match the service's writeLong; reading an int here would take
                    // only part of the value and leave the parcel out of step.
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isHold() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_isHold, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().isHold();
                        }
                    }
                    _reply.readException();
                    // The hold state is fetched from the service on each call rather than
                    // remembered from the last hold() made through this proxy.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isMute() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_isMute, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().isMute();
                        }
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setSpeaker(boolean state) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // setSpeaker(true) writes 1, which the service reads as true.
                    _data.writeInt(((state) ? (1) : (0)));
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_setSpeaker, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().setSpeaker(state);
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
            public boolean isSpeaker() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_isSpeaker, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().isSpeaker();
                        }
                    }
                    _reply.readException();
                    // Answered from the service's current state, the same way as isHold and
                    // isMute.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getCurrentDialPadString() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_getCurrentDialPadString, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().getCurrentDialPadString();
                        }
                    }
                    _reply.readException();
                    // The dial pad text comes back as one string, possibly null, and the proxy
                    // does not alter it.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateFriendId(String id) throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // id goes as a single string, and null is kept as null.
                    _data.writeString(id);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_updateFriendId, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            Stub.getDefaultImpl().updateFriendId(id);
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
            public boolean isBeginRinging() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    // Like the other boolean queries, the reply int is turned into true when
                    // nonzero.
                    _status = mRemote.transact(Stub.TRANSACTION_isBeginRinging, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().isBeginRinging();
                        }
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAnswerPressed() throws RemoteException {
                Parcel _data;
                _data = Parcel.obtain();
                Parcel _reply;
                _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    _status = mRemote.transact(Stub.TRANSACTION_isAnswerPressed, _data, _reply, 0);
                    if ((!_status)) {
                        if ((null != Stub.getDefaultImpl())) {
                            return Stub.getDefaultImpl().isAnswerPressed();
                        }
                    }
                    _reply.readException();
                    // This is the last of the boolean queries; it is decoded like the rest, with 0
                    // as false and anything else as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared by every Proxy in the process and read by Stub.getDefaultImpl; it stays null
             * until setDefaultImpl stores a non-null implementation.
             */
            public static ISipService sDefaultImpl;
        }


        /**
         * Only the first non-null implementation is kept. With none set, setDefaultImpl(a) stores
         * a and returns true. A later setDefaultImpl(b) returns false and a stays.
         * setDefaultImpl(null) always returns false and changes nothing.
         */
        public static boolean setDefaultImpl(ISipService impl) {
            if (((ISipService.Stub.Proxy.sDefaultImpl == null) && (impl != null))) {
                ISipService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the stored default or null; proxies consult it only after transact returns
         * false.
         */
        public static ISipService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
