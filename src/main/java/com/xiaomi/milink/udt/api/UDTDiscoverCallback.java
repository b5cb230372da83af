/*
 * Binder stub that the discovery service calls back into; it forwards onDeviceInform to
 * onDeviceAdded and onDeviceRemove to onDeviceRemoved on the listener, and does nothing when no
 * listener was given.
 */
package com.xiaomi.milink.udt.api;

import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.milink.discover.aidl.IUDTDiscoverCallback;

public class UDTDiscoverCallback extends IUDTDiscoverCallback.Stub {
	public static final String TAG = "UDTDiscoverCallback";
	private DiscoverManager.OnDiscoverListener mOnDiscoverListener;
	
	public UDTDiscoverCallback(DiscoverManager.OnDiscoverListener listener) {
		mOnDiscoverListener = listener;
	}
	
	@Override
	public void onDeviceInform(ParcelDeviceData deviceData)
			throws RemoteException {
		if(mOnDiscoverListener != null) {
			mOnDiscoverListener.onDeviceAdded(deviceData);
		}
	}

	@Override
	public void onDeviceRemove(ParcelDeviceData deviceData)
			throws RemoteException {
		if(mOnDiscoverListener != null) {
			mOnDiscoverListener.onDeviceRemoved(deviceData);
		}
	}

}
