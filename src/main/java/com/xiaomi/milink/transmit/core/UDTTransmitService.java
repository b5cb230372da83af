/*
 * Android service that owns one transport manager and exposes it to other processes through the
 * IUDTTransmitService binder. Most binder methods forward straight to the manager. Large TCP
 * payloads instead go through numbered buffers: a client creates one, fills it piece by piece with
 * copyToDataBuffer, then hands it to sendDataByTCP by id. The first start command also opens a TCP
 * server on port 6093, and every start command broadcasts a start intent.
 */
package com.xiaomi.milink.transmit.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.milink.transmit.aidl.IUDTTransmitCallback;
import com.xiaomi.milink.transmit.aidl.IUDTTransmitService;

import java.util.HashMap;
import java.util.Map;

public class UDTTransmitService extends Service {
	private static final String TAG = UDTTransmitService.class.getName();

	/**
	 * Guards onStartCommand so the port-6093 server is started once per service instance, even
	 * when the service is started repeatedly; onDestroy resets it.
	 */
	private boolean mServerOnStarted = false;
	/**
	 * Pending send buffers by id; this map and mBufferIDIndex are only touched while holding
	 * mBufferIDIndexLock.
	 */
	private Map<Integer, byte[]> mDataBufferManager = new HashMap<Integer, byte[]>();
	private int mBufferIDIndex = 0;
	/**
	 * Zero-length array used only as the monitor for the buffer map and the id counter.
	 */
	private byte[] mBufferIDIndexLock = new byte[0];

	private UDTTransmitManager mTransmitManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new stub, but every stub reads the same mTransmitManager field.
		return new UDTTransmitServiceImpl();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTransmitManager = new UDTTransmitManager();
		mTransmitManager.startTransmitManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The manager closes its connections, servers and callbacks before the reference is
		// dropped.
		mTransmitManager.closeTransmitManager();
		mTransmitManager = null;
		synchronized (mBufferIDIndexLock) {
			mDataBufferManager.clear();
		}
		mServerOnStarted = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mServerOnStarted == false) {
			// The manager is normally created in onCreate; this rebuilds it if the field is null.
			if (mTransmitManager == null) {
				mTransmitManager = new UDTTransmitManager();

				mTransmitManager.startTransmitManager();
			}
			mTransmitManager.startTCPServer(6093);
			mServerOnStarted = true;
		}
		super.onStartCommand(intent, flags, startId);
		// Sent on every start command, not only the first; START_STICKY asks the system to restart
		// the service if it is killed.
		sendBroadcast(new Intent("com.xiaomi.milink.action.UDT_START"));
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	public class UDTTransmitServiceImpl extends IUDTTransmitService.Stub {

        @Override
        public int cancelTCPData(int pid, int ip, int appID, int port)
                throws RemoteException {
            return mTransmitManager.cancelTCPData(pid, ip, appID, port);
        }
		
		@Override
		public int closeTCPServer(int port) throws RemoteException {
			return mTransmitManager.closeTCPServer(port);
		}

		@Override
		public int closeUDPServer(int port) throws RemoteException {
			return mTransmitManager.closeUDPServer(port);
		}

		@Override
		public int copyToDataBuffer(int bid, int offset, byte[] data, int length)
				throws RemoteException {
			byte[] buffer;
			synchronized (mBufferIDIndexLock) {
				buffer = mDataBufferManager.get(bid);
			}
			int ret = -1;
			// The last test is offset + length <= buffer.length, written so it cannot overflow:
			// with a 10-byte buffer, offset 6 and length 4 pass (10 - 4 = 6 >= 6), while length 5
			// fails and -1 is returned. Bytes are always copied from the start of data.
			if (buffer != null && data != null && offset >= 0 && length >= 0
					&& data.length >= length
					&& buffer.length - length >= offset) {
				System.arraycopy(data, 0, buffer, offset, length);
				ret = 0;
			}
			return ret;
		}

		@Override
		public int createConnection(int pid, int ip, int appID, int port,
				boolean isClient) throws RemoteException {
			return mTransmitManager.createConnection(pid, ip, appID, port,
					isClient);
		}

		@Override
		public int createDataBuffer(int size) throws RemoteException {
			// Size 0 is accepted and yields an empty buffer; a failed allocation returns -1
			// instead of throwing across the binder.
			if (size < 0) {
				return -1;
			}
			synchronized (mBufferIDIndexLock) {
				byte[] data;
				try {
					data = new byte[size];
				} catch (OutOfMemoryError e) {
					return -1;
				}
				// Ids start at 1 and grow by one per buffer, and the increment happens under the
				// lock so concurrent callers get distinct ids.
				mBufferIDIndex += 1;
				mDataBufferManager.put(mBufferIDIndex, data);
				return mBufferIDIndex;
			}
		}

		@Override
		public int registCallback(int pid, IUDTTransmitCallback cb)
				throws RemoteException {
			int result = mTransmitManager.registCallback(pid, cb);
			return result;
		}

		@Override
		public int removeCallback(int pid) throws RemoteException {
			int result = mTransmitManager.removeCallback(pid);
			return result;
		}

		@Override
		public int removeConnection(int pid, int ip, int appID, int port,
				boolean isClient) throws RemoteException {
			return mTransmitManager.removeConnection(pid, ip, appID, port,
					isClient);
		}

		@Override
		public int sendCtrlByTCP(int pid, int ip, int appID, int port,
				byte[] data) throws RemoteException {
			return mTransmitManager.sendCtrlByTCP(pid, ip, appID, port, data);
		}

		@Override
		public int sendDataByTCP(int pid, int ip, int appID, int port, int bid)
				throws RemoteException {
			byte[] data;
			synchronized (mBufferIDIndexLock) {
				// Removal makes each buffer single-use: after this call the id is gone, and an
				// unknown id passes null on to the manager.
				data = mDataBufferManager.remove(bid);
			}
			return mTransmitManager.sendDataByTCP(pid, ip, appID, port, data);
		}

		@Override
		public int sendDataByUDP(int pid, int ip, int appID, int port,
				byte[] data) throws RemoteException {
			return mTransmitManager.sendDataByUDP(pid, ip, appID, port, data);
		}

		@Override
		public int startTCPServer(int port) throws RemoteException {
			return mTransmitManager.startTCPServer(port);
		}

		@Override
		public int startUDPServer(int port) throws RemoteException {
			return mTransmitManager.startUDPServer(port);
		}
	}
}
