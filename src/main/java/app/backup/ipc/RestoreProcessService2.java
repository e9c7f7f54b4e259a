/*
 * Defines a Binder IPC contract for a restore process service with three calls: asking whether a
 * named file may be restored, and registering or unregistering a ProcessCallback. It has the same
 * shape as the backup service but uses its own DESCRIPTOR. A binder for the other service is
 * therefore not found by queryLocalInterface here, and calls through a proxy to it fail the token
 * check. RestoreProcessStub.asInterface gives callers either the local service or a
 * RestoreProcessProxy. The proxy packs arguments into a Parcel and the stub's onTransact unpacks
 * them in the same order, calls the subclass's implementation and writes the reply.
 */
package app.backup.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RestoreProcessService2
        extends IInterface {

    public abstract boolean canRestoreFile(String fileName)
            throws RemoteException;

    public abstract void registerCallback(ProcessCallback callback)
            throws RemoteException;

    public abstract void unregisterCallback(ProcessCallback callback)
            throws RemoteException;

    public static abstract class RestoreProcessStub
            extends Binder
            implements RestoreProcessService2 {
        /**
         * Token written first by every proxy call and checked by the stub; it also keys
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.lanretix.android.mamoru.services.IRestoreProcessService";
        /**
         * Codes shared by proxy and stub; canRestoreFile is 1, unregister 2 and register 3, and
         * both sides must use the same numbers.
         */
        static final int TRANSACTION_canRestoreFile = 1;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_unregisterCallback = 2;

        public RestoreProcessStub() {
            // Lets asInterface in the same process find this object and call it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static RestoreProcessService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object registered under this descriptor is returned as is; anything else,
            // including a remote binder, gets wrapped in a proxy.
            IInterface anInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (anInterface != null && anInterface instanceof RestoreProcessService2) {
                return (RestoreProcessService2) anInterface;
            }
            return new RestoreProcessStub.RestoreProcessProxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // User-defined codes 1 to 16777215 must start with the matching token, or
            // enforceInterface throws SecurityException before any method runs.
            if (code >= 1 && code <= 16777215)
                data.enforceInterface(DESCRIPTOR);

            switch (code) {
                default:
                    // Codes this switch does not know go to Binder's own handling, which returns
                    // false for codes it does not handle.
                    return super.onTransact(code, data, reply, flags);

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_canRestoreFile:
                    int i;
                    String str = data.readString();
                    boolean allowed = canRestoreFile(str);
                    // The exception header must precede the result, since the proxy calls
                    // readException before readInt; true is sent as 1 and false as 0.
                    reply.writeNoException();
                    reply.writeInt((i = allowed ? 1 : 0));
                    return true;

                case TRANSACTION_unregisterCallback:
                    // A null binder becomes a null callback, because asInterface returns null for
                    // null.
                    unregisterCallback(ProcessCallback.ProcessCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case TRANSACTION_registerCallback:
                    // The callback binder is turned back into a ProcessCallback, a local object or
                    // a proxy, before the service sees it.
                    registerCallback(ProcessCallback.ProcessCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Client-side wrapper around a remote binder; each call blocks until the service replies,
         * since transact is called with flags 0.
         */
        private static class RestoreProcessProxy
                implements RestoreProcessService2 {
            private IBinder remote;


            RestoreProcessProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean canRestoreFile(String fileName)
                    throws RemoteException {
                boolean allowed = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RestoreProcessService2.RestoreProcessStub.DESCRIPTOR);
                    data.writeString(fileName);
                    // readException below rethrows any exception the service reported; otherwise
                    // any nonzero result int means the file may be restored.
                    this.remote.transact(RestoreProcessService2.RestoreProcessStub.TRANSACTION_canRestoreFile, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        allowed = true;

                    return allowed;
                } finally {
                    // Both pooled parcels go back on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(ProcessCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RestoreProcessService2.RestoreProcessStub.DESCRIPTOR);
                    // Sends the callback's binder so the service can call back into this process;
                    // a null callback is sent as a null binder.
                    data.writeStrongInterface(callback);
                    this.remote.transact(RestoreProcessService2.RestoreProcessStub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(ProcessCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RestoreProcessService2.RestoreProcessStub.DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    // Unregistering sends the same binder used to register, so the service can
                    // match it against the one it already holds.
                    this.remote.transact(RestoreProcessService2.RestoreProcessStub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
