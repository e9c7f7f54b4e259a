/*
 * Binder IPC contract for the load service, with calls to register and unregister a callback,
 * query the running flag, and fill a list of strings. The stub unpacks incoming transactions and
 * calls the implementing methods, the proxy packs calls into parcels and sends them over an
 * IBinder, and asInterface chooses between the two. Both sides depend on the same descriptor,
 * transaction codes, and order of values written and read.
 */
package com.lanretix.android.mamoru.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IFileInfoLoadService extends IInterface {
    void registerCallback(IFileInfoLoadServiceCallback callback) throws RemoteException;

    boolean isRunning() throws RemoteException;

    void unregisterCallback(IFileInfoLoadServiceCallback callback) throws RemoteException;

    boolean fillFileInfoList(List<String> dirList) throws RemoteException;

    abstract class FileInfoLoadServiceStub extends Binder implements IFileInfoLoadService {
        private static final String DESCRIPTOR = "com.lanretix.android.mamoru.services.IFileInfoLoadService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION shared by stub and proxy; renumbering any
         * of them breaks callers built with the old numbers.
         */
        static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_fillFileInfoList = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);


        public FileInfoLoadServiceStub() {
            // Attaching under the descriptor lets queryLocalInterface find this object when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local stub is returned directly with no parceling; any other
         * binder is wrapped in a proxy.
         */
        public static IFileInfoLoadService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileInfoLoadService))) {
                return ((IFileInfoLoadService) iin);
            }
            return new IFileInfoLoadService.FileInfoLoadServiceStub.FileInfoLoadServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface token is checked only for user-range codes, so system codes such as
            // INTERFACE_TRANSACTION go through without it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isRunning: {
                    boolean _result = this.isRunning();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_fillFileInfoList: {
                    List<String> _arg0;
                    // The list is output-only: the implementation fills a new empty list, which is
                    // written after the result, so the caller's list contents are never sent.
                    _arg0 = new ArrayList<String>();
                    boolean _result = this.fillFileInfoList(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    reply.writeStringList(_arg0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    IFileInfoLoadServiceCallback _arg0;
                    // A null binder in the parcel becomes a null callback, which is passed as-is
                    // to the implementation.
                    _arg0 = IFileInfoLoadServiceCallback.FileInfoLoadServiceCallbackStub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    IFileInfoLoadServiceCallback _arg0;
                    _arg0 = IFileInfoLoadServiceCallback.FileInfoLoadServiceCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        private static class FileInfoLoadServiceProxy implements IFileInfoLoadService {
            private IBinder mRemote;


            FileInfoLoadServiceProxy(IBinder remote) {
                mRemote = remote;
            }


            @Override
            public IBinder asBinder() {
                return mRemote;
            }


            @Override
            public void registerCallback(IFileInfoLoadServiceCallback callback) throws RemoteException {
                // Parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(IFileInfoLoadService.FileInfoLoadServiceStub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote with the reply; otherwise this
                    // reads the no-exception marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(IFileInfoLoadService.FileInfoLoadServiceStub.TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void unregisterCallback(IFileInfoLoadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(IFileInfoLoadService.FileInfoLoadServiceStub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean fillFileInfoList(List<String> dirList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing but the interface token is sent; dirList is used only to receive the
                    // reply.
                    mRemote.transact(IFileInfoLoadService.FileInfoLoadServiceStub.TRANSACTION_fillFileInfoList, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                    // Must be read after the result int, matching the order the stub writes them
                    // in.
                    _reply.readStringList(dirList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
