/*
 * Binder interface that sends one stat string to a service as a one-way call. The proxy writes the
 * token and the string and calls transact without waiting. The stub checks the token, reads the
 * string and calls the subclass's recordStat.
 */
package com.xiaomi.xmsf.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStatService extends IInterface {
	public abstract void recordStat(String stat) throws RemoteException;

	public abstract static class StatServiceStub extends Binder
			implements IStatService {
		public StatServiceStub() {
			// Attaching under the descriptor lets asInterface in the same process return this
			// object instead of wrapping it in a proxy.
			attachInterface(this, "com.xiaomi.xmsf.push.service.IStatService");
		}

		public IBinder asBinder() {
			return this;
		}

		public static IStatService asInterface(IBinder obj) {
			IStatService service = null;
			if (obj == null) {
				service = null;
			} else {
				IInterface iface = obj
						.queryLocalInterface("com.xiaomi.xmsf.push.service.IStatService");
				if (iface != null && iface instanceof IStatService) {
					service = (IStatService) iface;
				} else {
					service = new StatServiceProxy(obj);
				}
			}
			return service;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean isSuccess = true;
			switch (code) {
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString("com.xiaomi.xmsf.push.service.IStatService");
				break;
			}
			case 1: {
				data.enforceInterface("com.xiaomi.xmsf.push.service.IStatService");
				String stat = data.readString();
				// No reply is written because the proxy sends this call one-way and passes no
				// reply Parcel.
				recordStat(stat);
				break;
			}
			default:
				isSuccess = super.onTransact(code, data, reply, flags);
				break;
			}
			return isSuccess;
		}

		private static final class StatServiceProxy implements IStatService {
			private IBinder mRemote;

			StatServiceProxy(IBinder remote) {
				mRemote = remote;
			}

			public final void recordStat(String raw) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.xiaomi.xmsf.push.service.IStatService");
					_data.writeString(raw);
					// Flag 1 is FLAG_ONEWAY: transact returns without waiting and with no reply,
					// so errors inside the service's recordStat never reach the caller.
					mRemote.transact(1, _data, null, 1);
				} finally {
					_data.recycle();
				}
			}

			public final IBinder asBinder() {
				return mRemote;
			}
		}
	}
}
