/*
 * Receives device data from another process through the IDeviceServiceCallback binder and hands
 * each item to a DeviceManager on the Handler's thread. Data that arrives while no manager is set
 * is dropped with a warning.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.phone.aidl.IDeviceServiceCallback;

public class DeviceServiceCallback extends IDeviceServiceCallback.Stub {
	
	private static final String TAG = "DSC";
	/**
	 * Bound to the looper of the thread that constructs this object, which is where addDevice
	 * runs.
	 */
	private Handler handler = new Handler(); 
	DeviceManager deviceManager = null;
	
	private void setDeviceManager(DeviceManager manager)
	{
		deviceManager = manager;
	}
	
	@Override
	public final void onDeviceData(ParcelDeviceData deviceData)
			throws RemoteException {
		
		// Checked on the binder thread before posting; the posted Runnable reads deviceManager
		// again when it runs.
		if(deviceManager == null) {
			AirkanLog.logWarning(TAG, "video manager not available");
			return;
		}
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				deviceManager.addDevice(deviceData);
			}
		});
	}


	/**
	 * A RemoteException from dispatch is printed and reported as unhandled; a RuntimeException is
	 * logged and rethrown.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		try {
			try {
				return super.onTransact(code, data, reply, flags);
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		} catch (RuntimeException e) {
			AirkanLog.logWarning(TAG, "Unexpected remote exception" + e.toString());
			throw e;
		}
	}

}
