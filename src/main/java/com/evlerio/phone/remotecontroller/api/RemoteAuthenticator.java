/*
 * Sends this app's authentication requests to the IRCClientService held by a shared
 * RemoteDeviceManager, and keeps the connection handle and flag for the target device.
 * authenticate and requestAuthentication each pick a device on the manager and check that the
 * manager's service is set. They then post the binder call to a Handler, so the call runs later on
 * that handler's thread and a failure there is only logged. setConnectionState stores the handle
 * and flag. disconnect passes the stored handle to selectDevice and then clears both.
 * notifyDisconnected forwards to the listener if one is set.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.Handler;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;

/**
 * 权限管理，向服务发送认证请求，并记录与被控设备的连接状态
 */
public class RemoteAuthenticator {
	private static final String TAG = "ACM";
	public interface ConnectionCallback {
		void onConnected();
		void onDisconnected();
	};
	protected final String serviceType = "_rc._tcp.local.";//设备的服务类型
	protected final String defaultName = "BTSpeaker";//设备的默认名称
	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so posted
	 * requests run on that thread; constructing on a thread without a Looper fails.
	 */
	protected Handler handler = new Handler();
	protected RemoteDeviceManager mDeviceManager = null;
	protected String appName = null;
	protected String appKey = null;
	/**
	 * Zero means no connection; disconnect hands this value to selectDevice and then resets it to
	 * zero.
	 */
	protected int mHandle = 0;//服务句柄
	protected boolean mConnected = false;//设备是否被链接
	private ConnectionCallback listener = null;//连接状态回调
	/**
	 * Set to true at the start of each request method, before any check can throw.
	 */
	protected boolean authenticating = false;

	/**
	 * 构造函数，必须提供一个DeviceManager对象实例
	 */
	RemoteAuthenticator(String identity, String appName, RemoteDeviceManager manager) {
		this(identity, appName);
		this.mDeviceManager = manager;
		if(this.mDeviceManager == null) AirkanLog.logError(TAG, "device manager is null");
	}

	/**
	 * 构造函数，同时指定当前设备
	 */
	private RemoteAuthenticator(String identity, String appName, String deviceName, RemoteDeviceManager manager) {
		this(identity, appName);
		this.mDeviceManager = manager;
		if(this.mDeviceManager == null) AirkanLog.logError(TAG, "device manager is null");
		else this.mDeviceManager.setCurrentDeviceByMac(deviceName);
	}

	/**
	 * 构造函数，以应用名构造一个认证管理器，应用，连接应用需要认证
	 */
	private RemoteAuthenticator(String identity, String appName) {
		this.mHandle = 0;
		this.mConnected = false;
		this.appName = appName;
		this.appKey = identity;
	}

	/**
	 * 设置连接状态监听器
	 */
	private void setListener(ConnectionCallback l) {
		this.listener = l;
	}

	private void openDevice(String mac) throws AirkanException {
		if(this.mDeviceManager == null) throw new AirkanException("device manager is null");
		this.mDeviceManager.setCurrentDeviceByMac(mac);
	}

	/**
	 * 重置连接状态
	 */
	private void resetConnection() {
		mHandle = 0;
		mConnected = false;
	}

	/**
	 * 根据名称查找设备并设为当前设备
	 */
	private void bindDeviceInfo(String displayName) throws AirkanException {
		if(this.mDeviceManager == null) throw new AirkanException("device manager is null");
		RemoteDeviceManager manager = this.mDeviceManager;
		manager.deviceInfo = manager.findDeviceById(displayName);
	}

	/**
	 * 向服务发送认证请求
	 */
	private void startAuthentication() throws AirkanException {
		this.authenticating = true;
		if(this.mDeviceManager == null) throw new AirkanException("device manager is null");
		final IRCClientService service = this.mDeviceManager.service;
		if(service == null) {
			AirkanLog.logError(TAG, "Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
			throw new AirkanException("Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					AirkanLog.logError(TAG, "mAppName: " + appName + " connected device name: " + mDeviceManager.getDeviceId());
					int result = service.sendCommand(appKey, appName, mDeviceManager.getDeviceId());
					if(result != 0) AirkanLog.logError(TAG, "send authentication request failed.");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 是否已经与被控端设备连接 true 已连接，false 未连接
	 */
	private boolean isConnected() {
		return mConnected;
	}

	void disconnect() throws AirkanException {
		if(this.mDeviceManager == null) throw new AirkanException("device manager is null");
		IRCClientService mRemoteClientService = this.mDeviceManager.service;
		if(mRemoteClientService == null) {
			AirkanLog.logError(TAG, "disconnect, Service not bounded.call DeviceManager.open() first and wait for onOpened().");
			throw new AirkanException("disconnect, Service not bounded.call DeviceManager.open() first and wait for onOpened().");
		}
		// If the service call fails, the handle and flag are kept, because resetConnection runs
		// only after the call returns normally.
		try {
			mRemoteClientService.selectDevice(this.mHandle);
		} catch (Exception e) {
			AirkanLog.logError(TAG, "call disconnect error" + e.toString());
			AirkanException ex = new AirkanException("call disconnect error" + e.toString());
			throw ex;
		}
		resetConnection();
	}

	public void authenticate(String name) throws AirkanException{
		if(this.mDeviceManager == null) throw new AirkanException("device manager is null");
		// The current device is switched before the service check, so it changes even when this
		// method then throws.
		this.mDeviceManager.setCurrentDeviceById(name);
		this.authenticating = true;
		if(this.mDeviceManager == null) throw new AirkanException("device manager is null");
		final IRCClientService service = this.mDeviceManager.service;
		if(service == null) {
			AirkanLog.logError(TAG, "Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
			throw new AirkanException("Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
		}

		// The device id is read when the handler runs, not now, so any change of current device
		// made before then is what gets sent. A nonzero result or a RemoteException is only logged
		// and never reaches the caller.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					AirkanLog.logError(TAG, "mAppName: " + appName + " connected device name: " + mDeviceManager.getDeviceId());
					int result = service.sendCommand(appKey, appName, mDeviceManager.getDeviceId());
					if(result != 0) AirkanLog.logError(TAG, "send authentication request failed.");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void requestAuthentication(final String deviceId, final int type) throws AirkanException{
		this.authenticating = true;
		if(this.mDeviceManager == null) throw new AirkanException("device manager is null");
		if(this.mDeviceManager == null) throw new AirkanException("device manager is null");
		RemoteDeviceManager manager = this.mDeviceManager;
		// The lookup result is stored on the shared manager and may be null. Its address is read
		// when the runnable runs, and null is passed if no device matched.
		manager.deviceInfo = manager.findDeviceById(deviceId);
		final IRCClientService clientService = this.mDeviceManager.service;
		if(clientService == null) {
			AirkanLog.logError(TAG, "Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
			throw new AirkanException("Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
		}

		this.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					AirkanLog.logError(TAG, "mAppName: " + appName + " connected device name: " + mDeviceManager.getDeviceId());
					RemoteDeviceManager deviceManager = mDeviceManager;
					// Unlike authenticate, this sends the captured deviceId argument, and it
					// catches any exception, not only RemoteException.
					int result = clientService.sendExtendedCommand(appKey, appName, deviceId, type, deviceManager.deviceInfo != null ? deviceManager.deviceInfo.address : null);
					if(result != 0) AirkanLog.logError(TAG, "send authentication request failed.");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The listener is not told about the change here; that is done through notifyDisconnected.
	 */
	final void setConnectionState(boolean connect, int id) {
		this.mConnected = connect;
		this.mHandle = id;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	void notifyDisconnected() {
		if(this.listener != null) {
			this.listener.onDisconnected();
		}
	}
}
