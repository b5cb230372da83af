/*
 * Declares a callback interface for video playback events that crosses process boundaries, with
 * its Binder plumbing. A caller wraps a received IBinder with Stub.asInterface, which returns the
 * object itself when the binder lives in the same process and a Proxy otherwise. Each Proxy call
 * blocks in transact until the receiving Stub's onTransact has checked the interface token,
 * rebuilt the arguments, run the matching callback and filled the reply. The two parcelable
 * arguments may be null and travel behind an int presence flag. onReverseRequest is the only call
 * that carries a value back, as an int after the no-exception header.
 */
package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;

/**
 * Binder callback contract. Each method travels under a fixed transaction code: Proxy writes the
 * arguments and Stub.onTransact reads them back in the same order.
 */
public interface IVideoServiceCallback extends IInterface
{

	//传递播放的状态
    void onStatus(int deviceId, int status) throws RemoteException;

    
    //传递查询的结果
    void onQueryData(int version, ParcelQueryData queryData) throws RemoteException;
     
    
    //传递发送指令的结果
    void onResult(int version, byte command, int result, String message) throws RemoteException;

    //传递TV端发送的错误
    void onRemoteError(String message) throws RemoteException;

    //传递可以继续播放的状态
    void onPlay() throws RemoteException;

    //设备发送STOP
    void onStop() throws RemoteException;

    //传递停止播放结果
    void onFinish() throws RemoteException;


    /**
     * The int result reaches the caller through the reply parcel; a null request is allowed and
     * arrives at the receiving side as null.
     */
    public abstract int onReverseRequest(ParcelReverseRequest request) throws RemoteException;

    /**
     * Base for the receiving end: a subclass implements the callback methods, and the binder
     * thread reaches them through onTransact.
     */
    public static abstract class Stub extends Binder
        implements IVideoServiceCallback
    {        
        /**
         * The onTransact cases and Proxy's transact calls both use these codes. The other process
         * must use the same numbers, or calls reach the wrong method.
         */
        static final int TRANSACTION_onStatus = 1;
        static final int TRANSACTION_onResult = 2;
        static final int TRANSACTION_onQueryData = 3;
        static final int TRANSACTION_onPlay = 4;
        static final int TRANSACTION_onStop = 5;
        static final int TRANSACTION_onFinish = 6;
        static final int TRANSACTION_onRemoteError = 7;
        static final int TRANSACTION_onReverseRequest = 8;
        /**
         * The interface token. The literal copies of this string in attachInterface,
         * queryLocalInterface, enforceInterface and writeInterfaceToken must all stay equal to it,
         * or in-process lookup and token checks fail.
         */
        private static final String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IVideoServiceCallback";
        
        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when caller and receiver share a process, so no parcels are built.
            attachInterface(this, "com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
        }

        /**
         * A null binder gives null. A binder from this process gives back the Stub itself, so
         * calls become direct Java calls. Any other binder gets a new Proxy on each call.
         */
        public static IVideoServiceCallback asInterface(IBinder binder)
        {
            IVideoServiceCallback result;
            
            if(binder == null) {
                return null;
            } else {
                IInterface iface = binder.queryLocalInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                // The instanceof check keeps a different local interface, registered under the
                // same string, from being cast to this type.
                if(iface != null && ((iface instanceof IVideoServiceCallback))) {
                	result = (IVideoServiceCallback)iface; 
                } else {
                	result = new Proxy(binder);                    
                }
                return result;
            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Runs on a binder thread. It returns true when the code was handled, and sends codes it
         * does not know to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel request, Parcel reply, int flags)
            throws RemoteException
        {
            boolean result;
            int version, reverseResult;
            ParcelQueryData queryData;
            ParcelReverseRequest reverseRequest;
            
            switch(code) {
            case TRANSACTION_onStatus:                
                // Consumes the token that the Proxy wrote first. A mismatching token makes
                // enforceInterface throw a SecurityException, and the arguments are never read.
                request.enforceInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                
                // Java evaluates arguments left to right, so the first readInt is deviceId and the
                // second is status, the same order Proxy.onStatus writes them.
                onStatus(request.readInt(), request.readInt());
                // This header is what the caller's readException consumes; without it the caller
                // cannot read the reply.
                reply.writeNoException();
                result = true;
                break;

            case TRANSACTION_onResult:
                request.enforceInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");  
                
                // The read order int, byte, int, String matches the writes in Proxy.onResult.
                onResult(request.readInt(), request.readByte(), request.readInt(), request.readString());
                reply.writeNoException();
                result = true;
                break;

            case TRANSACTION_onQueryData:
                request.enforceInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                
                version = request.readInt();                
                // The presence flag: 0 means the sender passed null, and any other value means the
                // object's fields follow. Proxy.onQueryData writes 1 and then the fields.
                if(request.readInt() != 0) {
                	// CREATOR must read the fields in exactly the order writeToParcel wrote them,
                	// or every later value is misread.
                	queryData = ParcelQueryData.CREATOR.createFromParcel(request);
                } else {
                	queryData = null;
                }
                
                onQueryData(version, queryData);
                reply.writeNoException();
                result = true;
                break;

            case TRANSACTION_onPlay:
                request.enforceInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                
                onPlay();
                reply.writeNoException();
                result = true;
                break;

            case TRANSACTION_onStop:
                request.enforceInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                
                onStop();
                reply.writeNoException();
                result = true;
                break;

            case TRANSACTION_onFinish:
                request.enforceInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                
                onFinish();
                reply.writeNoException();
                result = true;
                break;

            case TRANSACTION_onRemoteError:
                request.enforceInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                
                onRemoteError(request.readString());
                reply.writeNoException();
                result = true;
                break;
                
            case TRANSACTION_onReverseRequest:
                request.enforceInterface("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                
                // result holds the presence flag only for a moment; it is set to true below once
                // the call has run.
                result = request.readInt() != 0;
                if(result) 
                	reverseRequest = ParcelReverseRequest.CREATOR.createFromParcel(request);
                else {
                	reverseRequest = null;
                }
                // The callback may receive null here when the sender passed null.
                reverseResult = onReverseRequest(reverseRequest);
                reply.writeNoException();
                // The int goes after the no-exception header, because Proxy.onReverseRequest calls
                // readException before readInt.
                reply.writeInt(reverseResult);
                result = true;                
            	break;
            	
            // Binder's built-in descriptor query; answering with the descriptor lets the other
            // side confirm which interface this binder serves.
            case INTERFACE_TRANSACTION:
            	reply.writeString("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
            	result = true;
            	break;
            	
            default:
            	// Binder's default handles the remaining system codes and returns false for codes
            	// it does not know.
            	result = super.onTransact(code, request, reply, flags);
                break;
            }
            return result;
        }

        /**
         * Caller-side implementation that turns each callback into a transact on the binder held
         * in remote.
         */
        private static final class Proxy implements IVideoServiceCallback  {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            /**
             * Gives the same descriptor string that the Stub's enforceInterface checks against.
             */
            private static String getInterfaceDescriptor()
            {
                return "com.evlerio.airkan.phone.aidl.IVideoServiceCallback";
            }

            public final IBinder asBinder()
            {
                // Returns the wrapped binder, not this object, so handing the proxy's binder to
                // another component passes on the original remote binder.
                return remote;
            }
            
            @Override
            public final int onReverseRequest(ParcelReverseRequest request)
                throws RemoteException
            {
                Parcel parcelRequest;
                Parcel parcelReply;
                int j;
                // obtain takes parcels from a shared pool. The finally block returns both even
                // when transact or readException throws, so the pool is never left short.
                parcelRequest = Parcel.obtain();
                parcelReply = Parcel.obtain();
                try {
                    parcelRequest.writeInterfaceToken("com.evlerio.airkan.phone.aidl.IVideoServiceCallback"); 
                    // Writes the same 1/0 presence flag that onTransact reads before deciding
                    // whether to call CREATOR.
                    if(request != null) {
                    	parcelRequest.writeInt(1);
                        request.writeToParcel(parcelRequest, 0);
                    } else {
                        parcelRequest.writeInt(0);
                    }
                    
                    // Flags 0 makes this a two-way call: transact blocks until the remote
                    // onTransact has returned and filled parcelReply.
                    remote.transact(TRANSACTION_onReverseRequest, parcelRequest, parcelReply, 0);
                    // Rethrows any exception the remote side wrote into the reply. On success it
                    // consumes the header, so the next read lands on the returned int.
                    parcelReply.readException();
                    // Reads the value that the Stub wrote with writeInt after writeNoException.
                    j = parcelReply.readInt();
                    return j;
                }
                finally {
                	parcelReply.recycle();
                    parcelRequest.recycle();
                }
            }

            @Override
            public final void onPlay()
                throws RemoteException
            {
                Parcel parcelRequest;
                Parcel parcelReply;
                parcelRequest = Parcel.obtain();
                parcelReply = Parcel.obtain();
                try {
                    parcelRequest.writeInterfaceToken("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                    // Only the token is sent; the transaction code alone tells the Stub to call
                    // onPlay.
                    remote.transact(TRANSACTION_onPlay, parcelRequest, parcelReply, 0);
                    parcelReply.readException();
                }
                finally {
                    parcelReply.recycle();
                    parcelRequest.recycle();
                }
            }

            @Override
            public final void onResult(int version, byte command, int result, String message)
                throws RemoteException
            {
                Parcel parcelRequest;
                Parcel reply;
                parcelRequest = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    parcelRequest.writeInterfaceToken("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                    // The write order int, byte, int, String must match the reads in onTransact;
                    // swapping any two would shift every later value.
                    parcelRequest.writeInt(version);
                    parcelRequest.writeByte(command);
                    parcelRequest.writeInt(result);
                    parcelRequest.writeString(message);
                    remote.transact(TRANSACTION_onResult, parcelRequest, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    parcelRequest.recycle();
                }
            }

            @Override
            public final void onRemoteError(String message)
                throws RemoteException
            {
                Parcel parcelRequest;
                Parcel reply;                
                parcelRequest = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    parcelRequest.writeInterfaceToken("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                    parcelRequest.writeString(message);
                    remote.transact(TRANSACTION_onRemoteError, parcelRequest, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    parcelRequest.recycle();
                }
            }

            @Override
            public final void onStatus(int id, int status)
                throws RemoteException
            {
            	Parcel parcelRequest;
                Parcel reply;
                parcelRequest = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    parcelRequest.writeInterfaceToken("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                    // id goes first and status second, matching the two readInt calls in
                    // onTransact.
                    parcelRequest.writeInt(id);
                    parcelRequest.writeInt(status);
                    remote.transact(TRANSACTION_onStatus, parcelRequest, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    parcelRequest.recycle();
                }
            }

            @Override
            public final void onStop()
                throws RemoteException
            {
                Parcel parcelRequest;
                Parcel reply;
                parcelRequest = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    parcelRequest.writeInterfaceToken("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                    // Like onPlay, an empty call marked only by its code. It still waits for the
                    // reply so that remote exceptions reach the caller.
                    remote.transact(TRANSACTION_onStop, parcelRequest, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    parcelRequest.recycle();
                }
            }

            @Override
            public final void onFinish()
                throws RemoteException
            {
                Parcel parcelRequest;
                Parcel reply;
                parcelRequest = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                	parcelRequest.writeInterfaceToken("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                    // The receiver's onFinish runs before this call returns, because the transact
                    // is two-way.
                    remote.transact(TRANSACTION_onFinish, parcelRequest, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    parcelRequest.recycle();
                }
            }

            @Override
            public final void onQueryData(int version, ParcelQueryData queryData)
                throws RemoteException
            {
                Parcel parcelRequest;
                Parcel reply;
                parcelRequest = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                	parcelRequest.writeInterfaceToken("com.evlerio.airkan.phone.aidl.IVideoServiceCallback");
                	parcelRequest.writeInt(version);
                    
                	// A null queryData is sent as a flag of 0 with no fields, and the receiving
                	// Stub passes null to onQueryData.
                	if(queryData != null) {
                		parcelRequest.writeInt(1);
                		queryData.writeToParcel(parcelRequest, 0);
                    } else {                       
                    	parcelRequest.writeInt(0);
                    }                    
                    // Any RemoteException from the binder itself propagates to the caller after
                    // the finally block has recycled both parcels.
                    remote.transact(TRANSACTION_onQueryData, parcelRequest, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    parcelRequest.recycle();
                }
            }
        }
        
    }
    
}
