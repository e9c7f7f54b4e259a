/*
 * Defines a Binder IPC contract for a backup process service with three calls: asking whether a
 * named file may be backed up, and registering or unregistering a ProcessCallback. A caller turns
 * an IBinder into this interface through BackupProcessStub.asInterface, which returns the local
 * object in the same process or a BackupProcessProxy otherwise. The proxy writes the interface
 * token and arguments into a Parcel and calls transact with a numeric code. The stub's onTransact
 * checks the token, reads the arguments in the same order, calls the abstract method a service
 * subclass implements, and writes the reply. Both sides must share the same DESCRIPTOR string and
 * transaction codes.
 */
package app.backup.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BackupProcessService2
        extends IInterface {

    public abstract void registerCallback(ProcessCallback callback)
            throws RemoteException;

    public abstract void unregisterCallback(ProcessCallback callback)
            throws RemoteException;

    public abstract boolean canBackupFile(String fileName)
            throws RemoteException;

    public static abstract class BackupProcessStub
            extends Binder
            implements BackupProcessService2 {
        /**
         * Interface token that every proxy call writes first and the stub checks; it is also the
         * key queryLocalInterface looks up, so it must be identical on both sides.
         */
        private static final String DESCRIPTOR = "com.lanretix.android.mamoru.services.IBackupProcessService";
        /**
         * These codes are the wire identity of each method: the proxy sends them and the stub
         * switches on them, so renumbering only one side would run a call as a different method.
         */
        static final int TRANSACTION_canBackupFile = 1;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_unregisterCallback = 2;

        public BackupProcessStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process hands back this object directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static BackupProcessService2 asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // A same-process binder yields the service object itself, so calls skip parceling; a
            // remote binder has no local interface and gets wrapped in a proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof BackupProcessService2)
                return (BackupProcessService2) iInterface;

            return new BackupProcessProxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Codes 1 to 16777215 are the range for user-defined calls, and only those carry the
            // token, which enforceInterface reads and rejects with a SecurityException on
            // mismatch; system codes such as INTERFACE_TRANSACTION fall outside the range and are
            // not checked.
            if (code >= 1 && code <= 16777215)
                data.enforceInterface(DESCRIPTOR);

            switch (code) {
                default:
                    // Codes this switch does not know go to Binder's own handling, which returns
                    // false for codes it does not handle either.
                    return super.onTransact(code, data, reply, flags);

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_canBackupFile:
                    int i;
                    String str = data.readString();
                    boolean allowed = canBackupFile(str);
                    // The no-exception header must come before the result, because the proxy calls
                    // readException before readInt; the boolean goes out as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt((i = allowed ? 1 : 0));
                    return true;

                case TRANSACTION_unregisterCallback:
                    // A null binder from the caller becomes a null callback here, because
                    // asInterface returns null for null.
                    this.unregisterCallback(ProcessCallback.ProcessCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case TRANSACTION_registerCallback:
                    this.registerCallback(ProcessCallback.ProcessCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
        }

        private static class BackupProcessProxy
                implements BackupProcessService2 {
            private IBinder remote;

            BackupProcessProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public boolean canBackupFile(String fileName)
                throws RemoteException {
                boolean allowed = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(BackupProcessService2.BackupProcessStub.DESCRIPTOR);
                    data.writeString(fileName);
                    // Flag 0 makes the call wait for the reply; readException then rethrows any
                    // exception the service reported before the result int is read, and any
                    // nonzero int counts as allowed.
                    this.remote.transact(TRANSACTION_canBackupFile, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        allowed = true;

                    return allowed;
                } finally {
                    // Both parcels come from a shared pool and go back on every path, including
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(ProcessCallback callback)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(BackupProcessService2.BackupProcessStub.DESCRIPTOR);
                    // Sends the callback's binder rather than its data, so the service can call
                    // back into this process; the stub turns it back into a ProcessCallback.
                    data.writeStrongInterface(callback);
                    this.remote.transact(TRANSACTION_registerCallback, data, reply, 0);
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
                    data.writeInterfaceToken(BackupProcessService2.BackupProcessStub.DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    this.remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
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
