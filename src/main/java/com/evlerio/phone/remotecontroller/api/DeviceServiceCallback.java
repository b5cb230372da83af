/*
 * Receives device events from a remote service over Binder and hands them to deviceHandler on the
 * thread whose looper was current when this object was built. Added and updated devices both go to
 * addDevice with false, removals go to removeDevice, and state changes go to onDeviceStateChanged.
 * When deviceHandler is null, the event is logged and dropped.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback;

public class DeviceServiceCallback extends IDeviceServiceCallback.Stub {

	private static final String TAG = "DSC";
	/**
	 * new Handler() binds to the constructing thread's looper, so this object must be created on a
	 * thread that has one.
	 */
	private Handler handler = new Handler();
	public RemoteDeviceManager deviceHandler = null;

	private void setDeviceHandler(RemoteDeviceManager deviceHandler) {
		this.deviceHandler = deviceHandler;
	}

	@Override
	public final void onDeviceAdded(final ParcelDeviceData device) throws RemoteException {
		new StringBuilder("onDeviceAdded, mac: ").append(device.token);
		// Checked on the binder thread before posting; the posted task reads the field again when
		// it runs.
		if (deviceHandler == null) {
			AirkanLog.logWarning(DeviceServiceCallback.TAG, "device handler is not available");
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Devices reporting port 207 or 604 get capabilities set to 1 before they are
				// added, changing the passed object in place.
				if (device.port == 207 || device.port == 604) {
					device.capabilities = 1;
				}
				deviceHandler.addDevice(device, false);
			}
		});
	}

	@Override
	public final void onDeviceListUpdated(ParcelDeviceData[] devices) throws RemoteException {
		for (int i = 0; i < devices.length; i++) {
			new StringBuilder("serviceInform [").append(i).append("] ").append(devices[i].deviceId);
		}
	}

	@Override
	public final void onDeviceRemoved(final ParcelDeviceData device) throws RemoteException {
		if (deviceHandler == null) {
			AirkanLog.logWarning(DeviceServiceCallback.TAG, "device handler is not available");
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				deviceHandler.removeDevice(device);
			}
		});
	}

	@Override
	public final void onDeviceUpdated(final ParcelDeviceData device) throws RemoteException {
		if (deviceHandler == null) {
			AirkanLog.logWarning(DeviceServiceCallback.TAG, "device handler is not available");
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				deviceHandler.addDevice(device, false);
			}
		});
	}

	@Override
	public final void onDeviceStateChanged(final ParcelDeviceData device) throws RemoteException {
		if (deviceHandler == null) {
			AirkanLog.logWarning(DeviceServiceCallback.TAG, "device handler is not available");
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				deviceHandler.onDeviceStateChanged(device);
			}
		});

	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		// runtime exceptions of the dispatched call are logged before being rethrown
		try {
			boolean rb = false;
			try {
				// A RemoteException from dispatch is printed and false is returned; a
				// RuntimeException is logged and rethrown so Binder still sees it.
				rb = super.onTransact(code, data, reply, flags);
			} catch (RemoteException remoteException) {
				remoteException.printStackTrace();
			}
			return rb;
		} catch (RuntimeException e) {
			AirkanLog.logWarning(DeviceServiceCallback.TAG, "Unexpected remote exception" + e.toString());
			throw e;
		}
	}

}
