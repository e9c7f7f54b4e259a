/*
 * Binder IPC contract for callbacks from the load service: a list of strings, per-target file
 * info, and completion with a start id, file info and error. It uses the same stub, proxy and
 * asInterface pattern as the service interface. Apart from targetName and startId, every parameter
 * is output-only: the stub builds empty objects, lets the implementation fill them, and writes
 * them into the reply, and the proxy reads them back into the caller's objects. So the data in
 * these parameters flows from the receiving side back to the caller, not outward.
 */
package com.lanretix.android.mamoru.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lanretix.android.mamoru.services.info.ErrorInfo;
import com.lanretix.android.mamoru.services.modules.BRTargetFileInfo;

import java.util.ArrayList;
import java.util.List;

public interface IFileInfoLoadServiceCallback extends IInterface {
    void onFileInfoLoaded(BRTargetFileInfo fileInfo, String targetName) throws RemoteException;

    void onFileInfoLoadCompleted(int startId, BRTargetFileInfo fileInfo, ErrorInfo error) throws RemoteException;

    void onFileListLoaded(List<String> acceptUpFileList) throws RemoteException;

    abstract class FileInfoLoadServiceCallbackStub extends Binder implements IFileInfoLoadServiceCallback {
        private static final String DESCRIPTOR = "com.lanretix.android.mamoru.services.IFileInfoLoadServiceCallback";


        /**
         * These numbers follow their own order, not the declaration order; stub and proxy share
         * them, so they must change together.
         */
        static final int TRANSACTION_onFileListLoaded = (IBinder.FIRST_CALL_TRANSACTION);


        static final int TRANSACTION_onFileInfoLoaded = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onFileInfoLoadCompleted = (IBinder.FIRST_CALL_TRANSACTION + 2);


        public FileInfoLoadServiceCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }


        /**
         * A null binder gives null, a local stub is used directly, and any other binder is wrapped
         * in a proxy.
         */
        public static IFileInfoLoadServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFileInfoLoadServiceCallback))) {
                return ((IFileInfoLoadServiceCallback) iin);
            }
            return new IFileInfoLoadServiceCallback.FileInfoLoadServiceCallbackStub.FileInfoLoadServiceCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-range codes require the interface token; system codes skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFileListLoaded: {
                    List<String> _arg0;
                    _arg0 = new ArrayList<String>();
                    // The implementation fills a new empty list, which is written back in the
                    // reply for the proxy to read into the caller's list.
                    this.onFileListLoaded(_arg0);
                    reply.writeNoException();
                    reply.writeStringList(_arg0);
                    return true;
                }
                case TRANSACTION_onFileInfoLoaded: {
                    BRTargetFileInfo _arg0;
                    // A fresh object, not the caller's, is handed to the implementation; only
                    // targetName is read from the request.
                    _arg0 = new BRTargetFileInfo();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onFileInfoLoaded(_arg0, _arg1);
                    reply.writeNoException();
                    // _arg0 was just created, so this branch always writes flag 1 followed by the
                    // object.
                    if ((_arg0 != null)) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onFileInfoLoadCompleted: {
                    int _arg0;
                    _arg0 = data.readInt();
                    BRTargetFileInfo _arg1;
                    _arg1 = new BRTargetFileInfo();
                    ErrorInfo _arg2;
                    // Both objects are fresh, so the implementation's changes to them are the only
                    // data returned.
                    _arg2 = new ErrorInfo();

                    this.onFileInfoLoadCompleted(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Each value is written as a presence flag and then its contents, file info
                    // before error, which is the order the proxy reads them in.
                    ParcelableWriter.writeParcelable(reply, _arg1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    ParcelableWriter.writeParcelable(reply, _arg2, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class FileInfoLoadServiceCallbackProxy implements IFileInfoLoadServiceCallback {
            private IBinder mRemote;


            FileInfoLoadServiceCallbackProxy(IBinder remote) {
                mRemote = remote;
            }


            @Override
            public IBinder asBinder() {
                return mRemote;
            }


            @Override
            public void onFileListLoaded(List<String> acceptUpFileList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(IFileInfoLoadServiceCallback.FileInfoLoadServiceCallbackStub.TRANSACTION_onFileListLoaded, _data, _reply, 0);
                    _reply.readException();
                    // Replaces the contents of acceptUpFileList with the list in the reply.
                    _reply.readStringList(acceptUpFileList);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileInfoLoaded(BRTargetFileInfo fileInfo, String targetName) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the target name goes in the request; fileInfo is filled from the reply.
                    _data.writeString(targetName);

                    mRemote.transact(IFileInfoLoadServiceCallback.FileInfoLoadServiceCallbackStub.TRANSACTION_onFileInfoLoaded, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // fileInfo must be non-null whenever the flag is nonzero, because it is
                        // filled in place.
                        fileInfo.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileInfoLoadCompleted(int startId, BRTargetFileInfo fileInfo, ErrorInfo error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the start id is sent; the file info and error come back in the reply.
                    _data.writeInt(startId);

                    mRemote.transact(IFileInfoLoadServiceCallback.FileInfoLoadServiceCallbackStub.TRANSACTION_onFileInfoLoadCompleted, _data, _reply, 0);
                    _reply.readException();

                    // Flags are read in the order they were written, file info then error, and a
                    // zero flag leaves that object unchanged.
                    if ((0 != _reply.readInt())) {
                        fileInfo.readFromParcel(_reply);
                    }

                    if ((0 != _reply.readInt())) {
                        error.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }


    /**
     * Writes a Parcelable behind a presence flag, 1 followed by its contents or a lone 0 for null,
     * in the form the proxies read.
     */
    abstract class ParcelableWriter {

        /**
         * Accepts any Parcelable and delegates to the generic helper, writing with the given
         * flags.
         */
        static void writeParcelable(Parcel out, Parcelable value, int flags) {
            writeNullableParcelable(out, value, flags);
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel out, T value, int flags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }
    }


}
