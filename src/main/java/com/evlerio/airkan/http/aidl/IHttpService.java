/*
 * Binder interface between clients and HttpService, in the form that aidl generates. Callers get
 * an instance through Stub.asInterface. In the same process that instance is the service's Stub
 * itself; otherwise it is a Proxy, which packs each call into a Parcel, sends it with a
 * transaction code and unpacks the reply. Stub.onTransact is the matching receiver, so both sides
 * must agree on transaction codes, the descriptor and argument order.
 */
package com.evlerio.airkan.http.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IHttpService extends IInterface {

  int register() throws RemoteException;
  
  int unregister() throws RemoteException;
  
  int ping() throws RemoteException;
  
  String getServerUrl(String localPath) throws RemoteException;
  
  List<String> formatUrls(List<String> urls) throws RemoteException;
  
  public abstract static class Stub extends Binder implements IHttpService {

    private static final String DESCRIPTOR = "com.evlerio.airkan.http.aidl.IHttpService";

    /**
     * These codes are each method's identity on the wire and must match on both ends; they do not
     * follow declaration order.
     */
    static final int TRANSACTION_register = 1;

    static final int TRANSACTION_getServerUrl = 2;

    static final int TRANSACTION_ping = 3;

    static final int TRANSACTION_unregister = 4;
    
    static final int TRANSACTION_formatUrls = 5;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IHttpService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // A non-null local interface means the binder lives in this process, so calls skip
      // marshalling.
      IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
      if ((iface != null) && ((iface instanceof IHttpService))) {
        return (IHttpService) iface;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          // Answers the framework's descriptor query without checking the interface token.
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_register:
          // enforceInterface throws SecurityException if the caller's token names a different
          // descriptor.
          data.enforceInterface(DESCRIPTOR);
          // err is declared here and reused by the later cases, because a switch body is one
          // scope.
          int err = register();
          // The no-exception marker is written before the result because the Proxy calls
          // readException before reading the value.
          reply.writeNoException();
          reply.writeInt(err);
          return true;
        case TRANSACTION_unregister:
          data.enforceInterface(DESCRIPTOR);
          err = unregister();
          reply.writeNoException();
          reply.writeInt(err);
          return true;
        case TRANSACTION_ping:
          data.enforceInterface(DESCRIPTOR);
          err = ping();
          reply.writeNoException();
          reply.writeInt(err);
          return true;
        case TRANSACTION_getServerUrl:
          data.enforceInterface(DESCRIPTOR);
          String localPath = data.readString();
          String url = getServerUrl(localPath);
          reply.writeNoException();
          reply.writeString(url);
          return true;
        
        case TRANSACTION_formatUrls:
          data.enforceInterface(DESCRIPTOR);
          // Reads the list that the Proxy wrote with writeStringList.
          List<String> urls = data.createStringArrayList();
          List<String> formatedUrls = formatUrls(urls);
          reply.writeNoException();
          reply.writeStringList(formatedUrls);
          return true;
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Client-side stub for a binder in another process. Each method writes the token, calls
     * transact, calls readException and then reads the result.
     */
    private static final class Proxy implements IHttpService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      private static String getDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public final int register() throws RemoteException {
        int result = 0;
        // Parcels come from a pool and are recycled in finally on every path, including when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(getDescriptor());
          // Flags 0 makes the call synchronous, so this blocks until the service replies.
          remote.transact(TRANSACTION_register, data, reply, 0);
          // Rethrows any exception that the service side wrote into the reply.
          reply.readException();
          result = reply.readInt();
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public final int unregister() throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(getDescriptor());
          remote.transact(TRANSACTION_unregister, data, reply, 0);
          reply.readException();
          result = reply.readInt();
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
      @Override
      public final int ping() throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(getDescriptor());
          remote.transact(TRANSACTION_ping, data, reply, 0);
          reply.readException();
          result = reply.readInt();
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public final String getServerUrl(String localPath) throws RemoteException {
        String result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(getDescriptor());
          data.writeString(localPath);
          remote.transact(TRANSACTION_getServerUrl, data, reply, 0);
          reply.readException();
          result = reply.readString();
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final List<String> formatUrls(List<String> urls)
          throws RemoteException {
        List<String> result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(getDescriptor());
          data.writeStringList(urls);
          remote.transact(TRANSACTION_formatUrls, data, reply, 0);
          reply.readException();
          // A null list written by the service reads back as null.
          result = reply.createStringArrayList();
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
}
