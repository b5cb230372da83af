/*
 * Android Service that owns one UDTDiscoverManager for its lifetime, starting it in onCreate and
 * closing it in onDestroy. It hands clients a binder whose methods pass each call and its int
 * result straight through to that manager.
 */
package com.xiaomi.milink.discover.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.xiaomi.milink.discover.aidl.IUDTDiscoverCallback;
import com.xiaomi.milink.discover.aidl.IUDTDiscoverService;

import java.util.List;

public class UDTDiscoverService extends Service {
	public static final String TAG = "UDTDiscoverService";
	private UDTDiscoverManager mDiscoverManager = null;

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind gets a new stub, but every stub forwards to the same manager.
		IBinder iBinder = new UDTDiscoverServiceImpl();
		return iBinder;
	}

	@Override
	public void onCreate() {
		mDiscoverManager = new UDTDiscoverManager(this);
		mDiscoverManager.startDiscoverManager();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		mDiscoverManager.closeDiscoverManager();
		super.onDestroy();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
	
	/**
	 * Adds no logic of its own. Return codes and failures are whatever UDTDiscoverManager
	 * produces.
	 */
	public class UDTDiscoverServiceImpl extends IUDTDiscoverService.Stub {

		@Override
		public int queryService(String serviceType,
				List<ParcelDeviceData> result) throws RemoteException {
			return mDiscoverManager.queryService(serviceType, result);
		}

		@Override
		public int registCallback(int appID,
				IUDTDiscoverCallback discoverServiceCallback)
				throws RemoteException {
			return mDiscoverManager.registCallback(appID,
					discoverServiceCallback);
		}

		@Override
		public int registFeature(int appID, String feature)
				throws RemoteException {
			return mDiscoverManager.registFeature(appID, feature);
		}
		
		@Override
		public int registService(int appID, ParcelService service)
				throws RemoteException {
			return mDiscoverManager.registService(appID, service);
		}

		@Override
		public int registSubscibedService(int appID, String serviceType) throws RemoteException {
			return mDiscoverManager.registSubscibedService(appID, serviceType);
		}

		@Override
		public int removeCallback(int appID) throws RemoteException {
			return mDiscoverManager.removeCallback(appID);
		}
		
		@Override
		public int removeFeature(int appID, String feature)
				throws RemoteException {
			return mDiscoverManager.removeFeature(appID, feature);
		}

		@Override
		public int removeService(int appID, ParcelService service)
				throws RemoteException {
			return mDiscoverManager.removeService(appID, service);
		}

		@Override
		public int removeSubscibedService(int appID, String serviceType)
				throws RemoteException {
			return mDiscoverManager.removeSubscibedService(appID, serviceType);
		} 
	}
}
