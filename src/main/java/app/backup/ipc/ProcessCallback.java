/*
 * Defines the Binder callback that reports a run back to its client: start, per-file ready and
 * result notices, progress, pause state, errors and finish; the backup and restore services in
 * this package take it through registerCallback. The receiving side subclasses
 * ProcessCallbackStub, whose onTransact unpacks each incoming transaction into the matching
 * abstract method. The sending side holds a ProcessCallbackProxy, which packs each call into a
 * Parcel and waits for the reply. Parcelable arguments go through ParcelableWriter, which prefixes
 * each with a 1 or 0 presence marker that the stub reads back before calling the type's CREATOR,
 * so null events survive the trip. The stub's TRANSACTION_ constants and the proxy's literal codes
 * must agree.
 */
package app.backup.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;
import com.lanretix.android.mamoru.services.modules.events.ErrorEvent;
import com.lanretix.android.mamoru.services.modules.events.FinishEvent;
import com.lanretix.android.mamoru.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.mamoru.services.modules.events.StartEvent;

public interface ProcessCallback
        extends IInterface {

    public static abstract class ParcelableWriter {
        /**
         * Single entry point the proxy uses for every Parcelable argument; flags go to
         * writeToParcel unchanged, and every proxy call passes 0.
         */
        static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
            ParcelableWriter.writeNullableParcelable(parcel, value, flags);
        }

        private static void writeNullableParcelable(Parcel parcel, Parcelable value, int flags) {
            // Layout is int 1 followed by the object's own fields, or just int 0 for null; the
            // stub's readInt() != 0 test depends on exactly this.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    public abstract void onFinished(FinishEvent event)
            throws RemoteException;

    public abstract void onError(ErrorEvent event)
            throws RemoteException;

    public abstract void onStarted(StartEvent event)
            throws RemoteException;

    public abstract void onProgressUpdated(ProgressUpdateEvent event)
            throws RemoteException;

    /**
     * Unlike the other callbacks, these two declare no RemoteException, so their proxy methods
     * swallow transport failures instead of passing them to the sender.
     */
    public abstract void onTargetFileReady(BRTargetFileInfo fileInfo, String value);

    public abstract void onTargetFileResult(BRTargetFileInfo fileInfo, String value, String detail);

    public abstract void onPaused(boolean paused)
            throws RemoteException;


    abstract static class ProcessCallbackStub
            extends Binder
            implements ProcessCallback {
        /**
         * Codes run from 1 to 7; the proxy sends the same values as bare literals, e.g. onError
         * sends 6, so any change here must be made there too.
         */
        static final int TRANSACTION_onError = 6;
        static final int TRANSACTION_onFinished = 5;
        static final int TRANSACTION_onPaused = 7;
        static final int TRANSACTION_onProgressUpdated = 4;
        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onTargetFileReady = 2;
        static final int TRANSACTION_onTargetFileResult = 3;
        /**
         * The proxy writes this token as a literal string and enforceInterface compares it, so the
         * two copies must match exactly.
         */
        private static final String DESCRIPTOR = "com.lanretix.android.mamoru.services.IProcessServiceCallback";

        public ProcessCallbackStub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process
            // returns it without going through a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ProcessCallback asInterface(IBinder binder) {
            if (binder == null)
                return null;

            // In-process callbacks are called directly; a binder from another process is wrapped
            // so that each call becomes a transaction.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ProcessCallback)
                return (ProcessCallback) iInterface;

            return new ProcessCallbackProxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user-defined codes carry the token; a mismatch throws SecurityException before
            // any handler runs.
            if (code >= 1 && code <= 16777215)
                data.enforceInterface(DESCRIPTOR);

            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onPaused:
                    // Pause state travels as an int: the proxy writes 1 for true and 0 for false,
                    // and any nonzero value reads as paused.
                    boolean paused = data.readInt() != 0;
                    this.onPaused(paused);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onError:
                    // The event travels in the request after its presence marker (see
                    // ParcelableWriter); a 0 marker hands the handler null.
                    ErrorEvent errorEvent = data.readInt() != 0 ? ErrorEvent.CREATOR.createFromParcel(data) : null;
                    this.onError(errorEvent);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onFinished:
                    // A 0 marker means the sender passed null, so onFinished receives null and
                    // must handle it.
                    FinishEvent finishEvent = data.readInt() != 0 ? FinishEvent.CREATOR.createFromParcel(data) : null;
                    this.onFinished(finishEvent);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onProgressUpdated:
                    // Progress events follow the same marker rule, so a null update from the
                    // sender arrives as null here.
                    ProgressUpdateEvent progressUpdateEvent = data.readInt() != 0 ? ProgressUpdateEvent.CREATOR.createFromParcel(data) : null;
                    this.onProgressUpdated(progressUpdateEvent);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onTargetFileResult:
                    // The file info comes first, then the value, then the detail.
                    BRTargetFileInfo resultFileInfo = data.readInt() != 0 ? BRTargetFileInfo.CREATOR.createFromParcel(data) : null;
                    // Strings need no marker, since readString returns null for a string written
                    // as null.
                    String resultValue = data.readString();
                    String resultDetail = data.readString();
                    this.onTargetFileResult(resultFileInfo, resultValue, resultDetail);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onTargetFileReady:
                    // Read order must match the proxy's onTargetFileReady: marker and file info
                    // first, then the value.
                    BRTargetFileInfo readyFileInfo = data.readInt() != 0 ? BRTargetFileInfo.CREATOR.createFromParcel(data) : null;
                    String readyValue = data.readString();
                    this.onTargetFileReady(readyFileInfo, readyValue);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onStarted:
                    StartEvent startEvent = data.readInt() != 0 ? StartEvent.CREATOR.createFromParcel(data) : null;
                    this.onStarted(startEvent);
                    reply.writeNoException();
                    return true;

            }
        }

        /**
         * Sending-side view of a remote callback; each method blocks until the receiver's handler
         * has run, because transact is called with flags 0.
         */
        private static class ProcessCallbackProxy
                implements ProcessCallback {
            private IBinder remote;

            ProcessCallbackProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onPaused(boolean paused) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lanretix.android.mamoru.services.IProcessServiceCallback");
                    // Encoded as 1 or 0 to match the stub's nonzero test.
                    int pausedValue = paused ? 1 : 0;
                    data.writeInt(pausedValue);
                    // 7 is TRANSACTION_onPaused; a RemoteException here reaches the caller, since
                    // this method declares it.
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    // Parcels go back to the pool on every path, including when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTargetFileReady(BRTargetFileInfo fileInfo, String value) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lanretix.android.mamoru.services.IProcessServiceCallback");
                    // Writes the presence marker and then the file info, or just a 0 marker for
                    // null.
                    ProcessCallback.ParcelableWriter.writeParcelable(data, fileInfo, 0);
                    data.writeString(value);
                    // 2 is TRANSACTION_onTargetFileReady; exceptions the receiver reported and
                    // readException rethrows as runtime exceptions are not RemoteException, so
                    // they still reach the sender.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // This method declares no RemoteException: a dead peer just misses the call.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTargetFileResult(BRTargetFileInfo fileInfo, String value, String detail) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lanretix.android.mamoru.services.IProcessServiceCallback");
                    // Marker and file info come first, matching the stub's read order.
                    ProcessCallback.ParcelableWriter.writeParcelable(data, fileInfo, 0);
                    data.writeString(value);
                    data.writeString(detail);
                    // 3 is TRANSACTION_onTargetFileResult; the value and then the detail follow
                    // the file info, in the order the stub reads them.
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // This method declares no RemoteException: a dead peer just misses the call.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onError(ErrorEvent errorEvent)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lanretix.android.mamoru.services.IProcessServiceCallback");
                    // The event follows the token, after its presence marker.
                    ProcessCallback.ParcelableWriter.writeParcelable(data, errorEvent, 0);
                    // 6 is TRANSACTION_onError; unlike the file notices, a RemoteException here
                    // reaches the caller.
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFinished(FinishEvent finishEvent)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lanretix.android.mamoru.services.IProcessServiceCallback");
                    // Null events are sent as a lone 0 marker and reach the receiver as null.
                    ProcessCallback.ParcelableWriter.writeParcelable(data, finishEvent, 0);
                    // 5 is TRANSACTION_onFinished.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onProgressUpdated(ProgressUpdateEvent progressUpdateEvent)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lanretix.android.mamoru.services.IProcessServiceCallback");
                    ProcessCallback.ParcelableWriter.writeParcelable(data, progressUpdateEvent, 0);
                    // 4 is TRANSACTION_onProgressUpdated.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStarted(StartEvent startEvent)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.lanretix.android.mamoru.services.IProcessServiceCallback");
                    ProcessCallback.ParcelableWriter.writeParcelable(data, startEvent, 0);
                    // 1 is TRANSACTION_onStarted.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
