/*
 * Binder interface with one call, sendRequest, which passes a URL string and a Map to a service
 * and returns its string reply. asInterface yields either a local implementation or
 * HttpServiceProxy. The proxy writes the token, the URL and the map, and the stub's onTransact
 * reads them in that order before calling the subclass's sendRequest.
 */
package com.xiaomi.xmsf.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The descriptor string is com.xiaomi.xmsf.push.service.IHttpService. The proxy
 * token, enforceInterface and the descriptor reply must all use exactly that string.
 */
public interface IHttpService extends IInterface {
	public abstract String sendRequest(String url, Map map)
			throws RemoteException;

	public abstract static class HttpServiceStub extends Binder
			implements IHttpService {
		/**
		 * Returns null for a null binder, and returns a proxy whenever no local IHttpService is
		 * registered under the descriptor.
		 */
		public static IHttpService asInterface(IBinder obj) {
			IHttpService service = null;
			if (obj == null) {
				service = null;
			} else {
				IInterface iface = obj
						.queryLocalInterface("com.xiaomi.xmsf.push.service.IHttpService");
				if (iface != null && iface instanceof IHttpService) {
					service = (IHttpService) iface;
				} else {
					service = new HttpServiceProxy(obj);
				}
			}
			return service;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean isSuccess = true;
			switch (code) {
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString("com.xiaomi.xmsf.push.service.IHttpService");
				break;
			}
			// Code 1 means sendRequest on both sides; the proxy's transact must use the same
			// number.
			case 1: {
				data.enforceInterface("com.xiaomi.xmsf.push.service.IHttpService");
				String url = data.readString();
				// readHashMap pairs with the proxy's writeMap; the stub's class loader is used to
				// rebuild any values of custom types in the map.
				Map params = data.readHashMap(getClass().getClassLoader());
				String ret = sendRequest(url, params);
				reply.writeNoException();
				reply.writeString(ret);
				break;
			}
			default:
				isSuccess = super.onTransact(code, data, reply, flags);
				break;
			}
			return isSuccess;
		}

		private static final class HttpServiceProxy implements
				IHttpService {
			private IBinder mRemote;

			HttpServiceProxy(IBinder remote) {
				mRemote = remote;
			}

			public final String sendRequest(String url, Map params)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String ret = null;
				try {
					_data.writeInterfaceToken("com.xiaomi.xmsf.push.service.IHttpService");
					_data.writeString(url);
					_data.writeMap(params);
					// Flags 0 make this a blocking call that waits for the service's string reply.
					mRemote.transact(1, _data, _reply, 0);
					_reply.readException();
					ret = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return ret;
			}

			public final IBinder asBinder() {
				return mRemote;
			}
		}
	}
}
