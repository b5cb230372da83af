/*
 * Defines a binder interface to a listener service. Callers can register or drop a callback for
 * one or more service type strings, start and stop a search, copy the current services or search
 * results into a list, and clear services. The service side subclasses Stub, whose onTransact
 * reads each call from a Parcel and runs the matching method. A client holding a binder from
 * another process gets a Proxy, which writes the interface token and arguments, sends a
 * transaction code, and reads back the status and any returned list. Both sides depend on the same
 * codes and the same argument order.
 */
package com.evlerio.mdnssd.listener.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelService;

import java.util.ArrayList;
import java.util.List;

/**
 * IListenService.
 */
public interface IListenService extends IInterface {

    /**
     * listenservice.
     *
     * @param serviceType     type
     * @param callback IServiceDNSCallback
     * @throws RemoteException exception
     */
    void listenService(String serviceType, IServiceDNSCallback callback)
            throws RemoteException;

    /**
     * fillServices.
     *
     * @param list List
     * @throws RemoteException exception
     */
    void fillServices(List<ParcelService> list) throws RemoteException;

    /**
     * listenServices.
     *
     * @param typeList  services
     * @param callbackbinder IServiceDNSCallback
     * @throws RemoteException exception
     */
    void listenServices(List<String> typeList, IServiceDNSCallback callbackbinder)
            throws RemoteException;

    /**
     * startSearch.
     *
     * @throws RemoteException exception
     */
    void startSearch() throws RemoteException;

    /**
     * fillSearchResults.
     *
     * @param list List
     * @throws RemoteException exception
     */
    void fillSearchResults(List<ParcelService> list) throws RemoteException;

    /**
     * unlistenServices.
     *
     * @param typeList  List
     * @param callback IServiceDNSCallback
     * @throws RemoteException exception
     */
    void unlistenServices(List<String> typeList, IServiceDNSCallback callback)
            throws RemoteException;

    /**
     * stopSearch.
     *
     * @throws RemoteException exception
     */
    void stopSearch() throws RemoteException;

    /**
     * clearServices.
     *
     * @throws RemoteException exception
     */
    void clearServices() throws RemoteException;


    /**
     * Stub.
     */
    abstract class Stub extends Binder implements IListenService {
        /**
         * DESCRIPTOR.
         */
        private static final String DESCRIPTOR = "com.evlerio.mdnssd.listener.aidl.IListenService";
        /**
         * TRANSACTION_listenService.
         */
        static final int TRANSACTION_listenService = 1;
        /**
         * TRANSACTION_listenServices.
         */
        static final int TRANSACTION_listenServices = 2;
        /**
         * TRANSACTION_unlistenServices.
         */
        static final int TRANSACTION_unlistenServices = 3;
        /**
         * TRANSACTION_startSearch.
         */
        static final int TRANSACTION_startSearch = 4;
        /**
         * TRANSACTION_stopSearch.
         */
        static final int TRANSACTION_stopSearch = 5;
        /**
         * TRANSACTION_fillServices.
         */
        static final int TRANSACTION_fillServices = 6;
        /**
         * TRANSACTION_fillSearchResults.
         */
        static final int TRANSACTION_fillSearchResults = 7;
        /**
         * TRANSACTION_clearServices.
         */
        static final int TRANSACTION_clearServices = 8;

        /**
         * Construct.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the caller is in the same process and no Proxy is needed.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * transfer service.
         *
         * @param obj IBinder object
         * @return IListenService
         */
        public static IListenService asInterface(IBinder obj) {
            // A null binder gives null. A binder living in this process gives the local object,
            // and calls on it are plain method calls. Any other binder is wrapped in Proxy, which
            // marshals each call.
            IListenService in = null;
            if (obj == null) {
                in = null;
            } else {
                IInterface r = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof test also covers a null result. A local object registered under
                // this descriptor but of another type falls through to the Proxy branch.
                if (null != r && r instanceof IListenService) {
                    in = (IListenService) r;
                } else {
                    in = new Proxy(obj);
                }
            }
            return in;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so the object sent to other processes is this instance.
            return this;
        }

        /**
         * Dispatches on the transaction code. Codes 1 to 8 must match the ones Proxy sends, and
         * each case must read arguments in the order Proxy writes them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Stays true for every code handled here. Only unknown codes take the result of the
            // Binder default.
            boolean result = true;
            switch (code) {
                // This is the framework's descriptor query. Nothing is read from data, and the
                // reply carries only the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_listenService:
                    // Reads the token Proxy wrote first and throws if it is not DESCRIPTOR. It
                    // must run before any argument is read, because the token sits at the front of
                    // the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in Proxy's write order: the type string, then the callback binder. A
                    // null binder from Proxy becomes a null callback, because asInterface returns
                    // null for null.
                    listenService(data.readString(),
                            IServiceDNSCallback.Stub.asInterface(data.readStrongBinder()));
                    // Writes a zero status ahead of any payload. Proxy's readException consumes it
                    // before reading anything else.
                    reply.writeNoException();
                    break;
                case TRANSACTION_listenServices:
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the list Proxy wrote with writeStringList, which stores a count and
                    // then each string. A null list sent by Proxy arrives as null.
                    listenServices(data.createStringArrayList(),
                            IServiceDNSCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unlistenServices:
                    data.enforceInterface(DESCRIPTOR);
                    // Same parcel layout as listenServices: string list first, then the callback
                    // binder.
                    unlistenServices(data.createStringArrayList(),
                            IServiceDNSCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_startSearch:
                    data.enforceInterface(DESCRIPTOR);
                    // Only the token is in data; startSearch takes no arguments.
                    startSearch();
                    reply.writeNoException();
                    break;
                case TRANSACTION_stopSearch:
                    data.enforceInterface(DESCRIPTOR);
                    stopSearch();
                    reply.writeNoException();
                    break;
                case TRANSACTION_fillServices: {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's list is never sent. The implementation fills this fresh empty
                    // list, and the list is written after the status so Proxy can read the status
                    // first and the list second.
                    List<ParcelService> list = new ArrayList<ParcelService>();
                    fillServices(list);
                    reply.writeNoException();
                    // Writes the element count and then each ParcelService. Proxy reads it back
                    // with ParcelService.CREATOR.
                    reply.writeTypedList(list);
                    break;
                }
                case TRANSACTION_fillSearchResults: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same pattern as fillServices, here for search results.
                    List<ParcelService> list = new ArrayList<ParcelService>();
                    fillSearchResults(list);
                    reply.writeNoException();
                    reply.writeTypedList(list);
                    break;
                }
                case TRANSACTION_clearServices:
                    data.enforceInterface(DESCRIPTOR);
                    clearServices();
                    reply.writeNoException();
                    break;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        private static final class Proxy implements IListenService {
            private IBinder remote;

            Proxy(IBinder obj) {
                remote = obj;
            }

            private static String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void listenService(String serviceType, IServiceDNSCallback callbackbinder)
                    throws RemoteException {
                // Both parcels come from a shared pool. The finally block returns them even when
                // transact or readException throws, so neither parcel may be used after that.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because Stub calls enforceInterface before reading
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceType);
                    // A null callback is sent as a null binder rather than failing here.
                    data.writeStrongBinder((callbackbinder != null ? callbackbinder.asBinder()
                            : null));
                    // Flag 0 makes this a two-way call: the thread blocks until the service's
                    // onTransact returns and the reply is filled. If the service process has died,
                    // transact throws RemoteException.
                    remote.transact(Stub.TRANSACTION_listenService, data, reply, 0);
                    // Reads the status written by Stub and rethrows any exception the service
                    // reported. It has to come before any payload is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void fillServices(List<ParcelService> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token. The result travels back only in the reply.
                    remote.transact(Stub.TRANSACTION_fillServices, data, reply, 0);
                    reply.readException();
                    // The caller's list ends up matching the reply: existing entries are
                    // overwritten, missing ones added and extras removed. For example, a list of 3
                    // with a reply of 2 ends with 2 entries.
                    reply.readTypedList(list, ParcelService.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void listenServices(List<String> typeList, IServiceDNSCallback callbackbinder)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The count and then each string, matching createStringArrayList on the Stub
                    // side.
                    data.writeStringList(typeList);
                    data.writeStrongBinder((callbackbinder != null ? callbackbinder.asBinder()
                            : null));
                    remote.transact(Stub.TRANSACTION_listenServices, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this proxy along in another call
                // sends the same binder it was made from.
                return remote;
            }

            @Override
            public void startSearch() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Token only; a failure reported by the service comes back through
                    // readException below.
                    remote.transact(Stub.TRANSACTION_startSearch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void fillSearchResults(List<ParcelService> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_fillSearchResults, data, reply, 0);
                    reply.readException();
                    // Replaces the caller's list contents with the search results written by Stub.
                    reply.readTypedList(list, ParcelService.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unlistenServices(List<String> typeList, IServiceDNSCallback callbackbinder)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Must stay in the same order as the unlistenServices case in onTransact: list
                    // first, then binder.
                    data.writeStringList(typeList);
                    data.writeStrongBinder((callbackbinder != null ? callbackbinder.asBinder()
                            : null));
                    remote.transact(Stub.TRANSACTION_unlistenServices, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopSearch() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the service's stopSearch has returned.
                    remote.transact(Stub.TRANSACTION_stopSearch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearServices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Token only. Any exception the service reported is rethrown by readException
                    // below.
                    remote.transact(Stub.TRANSACTION_clearServices, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
