/*
 * Declares what a remote-control service offers the app: device lists and the current device,
 * connecting and sending keys, per-device flags keyed by MAC, and listener registration. Each of
 * the six listener kinds has an add method and a matching remove method.
 */
package com.evlerio.phone.remotecontroller.airkan;

import android.os.Binder;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.api.RCManager;
import com.evlerio.phone.remotecontroller.api.RemoteDeviceManager;

import java.util.List;
import java.util.Map;

public interface RemoteControllerService {

	/**
	 * Binder that carries a service reference; a client holding this binder reaches the service
	 * through getService.
	 */
	public final class ServiceBinder extends Binder {
		RemoteControllerService service;

		public ServiceBinder(RemoteControllerService service) {
			this.service = service;
		}

		public final RemoteControllerService getService() {
			return this.service;
		}

	}

	public void release();

	RemoteDeviceManager getDeviceHandler();

	boolean isReady();

	public List<ParcelDeviceData> getPairedDevices();

	public List<ParcelDeviceData> getRecentDevices();

	public Map<String, ParcelDeviceData> getDeviceMap();

	public List<ParcelDeviceData> getScannedDevices();

	public ParcelDeviceData getCurrentDevice();

	public String getCurrentMac();

	public String getCurrentIp();

	public int getCurrentPort();

	public RCManager getVideoManager();

	void connectDevice(String mac, long deviceId, int localWidth, int localHeight, String extra);

	boolean isConnected();

	public void refresh();

	public int getStatus();

	/**
	 * Each of the four setters addresses a device by its MAC string and passes one boolean flag
	 * for it.
	 */
	public void setLocked(String mac, boolean locked);

	public void setHidden(String mac, boolean hidden);

	public void setMuted(String mac, boolean muted);

	public void setPaused(String mac, boolean paused);

	public void sendKey(int keyCode, int keyState);

	/**
	 * Separates a general change notice from an update that carries the affected device.
	 */
	interface DeviceListener {

		void onDeviceChanged();

		void onDeviceUpdated(ParcelDeviceData device);
	}

	/**
	 * Receives the whole list on each change rather than a single device.
	 */
	interface DeviceListListener {
		void onDeviceListChanged(List<ParcelDeviceData> list);
	}

	/**
	 * Paired callbacks for the connection going up and going down.
	 */
	interface ConnectionListener {

		void onConnected();

		void onDisconnected();
	}

	public interface EventListener {

		void onEvent();
	}

	public interface StatusListener {
		public void onStatusChanged();
	}

	void setEnabled(boolean enable);

	void addDeviceListListener(DeviceListListener listener);

	void addDeviceListener(DeviceListener listener);

	void addConnectionListener(ConnectionListener listener);

	void addEventListener(EventListener listener);

	void addStatusListener(StatusListener listener);

	void addVideoListener(RCManager.VideoListener videoListener);

	void removeDeviceListListener(DeviceListListener listener);

	void removeDeviceListener(DeviceListener listener);

	void removeConnectionListener(ConnectionListener listener);

	void removeEventListener(EventListener listener);

	void removeStatusListener(StatusListener listener);

	void removeVideoListener(RCManager.VideoListener videoListener);


}
