/*
 * Client side of a bound discovery service. startDiscoverManager binds by explicit action and
 * package, and the ServiceConnection stores the AIDL proxy, registers a UDTDiscoverCallback under
 * this client's app ID, and then tells the listener it is ready. Device add and remove events
 * reach the listener through that callback. The feature, service, subscription and query methods
 * forward to the proxy and return -1 while no proxy is set or on any exception.
 * closeDiscoverManager unregisters the callback and unbinds, and two flags track whether
 * bindService was accepted and whether the connection arrived.
 */
package com.xiaomi.milink.udt.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.xiaomi.milink.discover.aidl.IUDTDiscoverService;

import java.util.List;

public class DiscoverManager {
	public static final String TAG = "DiscoverManager";
	
	/**
	 * 自身UDT客户端
	 */
	private final UDTClient mSrcApp;
	
	/**
	 * 注册到IUDTDiscoverService的发现回调对象
	 */
	private final UDTDiscoverCallback mDiscoverCallback;
	
	/**
	 * 用于绑定IUDTDiscoverService的Context
	 */
	private final Context mContext;
	
	/**
	 * 绑定的IUDTDiscoverService对象
	 */
	private IUDTDiscoverService mDiscoverService = null;
	
	/**
	 * UDTClient绑定IUDTDiscoverService是否成功
	 */
	private boolean mIsBoundSuccess = false;
	
	/**
	 * UDTClient调用bindService方法是否成功
	 */
	private boolean mIsBindCallSuccess = false;
	
	public interface OnDiscoverListener {
		/**
		 * 发现设备时的回调
		 */
		public void onDeviceAdded(ParcelDeviceData deviceData);
		
		/**
		 * 设备移除时的回调
		 */
		public void onDeviceRemoved(ParcelDeviceData deviceData);
		
		/**
		 * UDTClient绑定IUDTDiscoverService成功后回调
		 */
		public void onDiscoverManagerReady();
	}
	
	/**
	 * May be null; every use, here and in UDTDiscoverCallback, checks for null first.
	 */
	private final OnDiscoverListener mDiscoverListener;
	
	/**
	 * Fires only once the proxy is set, so the listener can call the forwarding methods from
	 * inside onDiscoverManagerReady.
	 */
	private void onServiceReady() {
	    if (mDiscoverListener != null && mDiscoverService != null) {
	        mDiscoverListener.onDiscoverManagerReady();
	    }
	}
	
	private ServiceConnection mServiceConnection = new ServiceConnection () {
		@Override
		public void onServiceConnected (ComponentName className,
				IBinder service) {
			mDiscoverService = IUDTDiscoverService.Stub.asInterface(service);
			mIsBoundSuccess = true;
			// Registration comes before the ready notice, so when the listener hears ready, device
			// events are already routed to it.
			registCallback();
			onServiceReady();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// removeCallback must run while mDiscoverService is still set; it skips the remote
			// call once the field is null.
			removeCallback();
			mDiscoverService = null;
			mIsBoundSuccess = false;
		}
	};
	
	public DiscoverManager(UDTClient self, Context context, OnDiscoverListener listener) {
		mSrcApp = self;
		mContext = context;
		mDiscoverListener = listener;
		// One callback object is built here and is the one registered again on every reconnect.
		mDiscoverCallback = new UDTDiscoverCallback(mDiscoverListener);
	}
	
	/**
	 * 绑定IUDTDiscoverService
	 */
	public void startDiscoverManager() {
		// Skips binding once a connection has arrived; without a Context nothing happens and the
		// bind flag stays unchanged.
		if(!mIsBoundSuccess && mContext != null) {
			Intent intent = new Intent("com.xiaomi.milink.action.UDTDiscover");
			intent.setPackage("com.xiaomi.milink.udt");
			// BIND_AUTO_CREATE lets the system start the service if needed; false means the bind
			// request was refused.
			mIsBindCallSuccess = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			if(!mIsBindCallSuccess) {
				Log.e(TAG, "Bind IUDTDiscoverService failed!");
			}
		}
	}
	
	/**
	 * 注册此UDTClient对应的IUDTDiscoverCallback回调对象
	 */
	private void registCallback() {
		// Remote failures are logged and swallowed, so a dead service never throws out of the
		// connection callbacks.
		try {
			if(mDiscoverService != null && mSrcApp != null)
				mDiscoverService.registCallback(mSrcApp.getAppID(), mDiscoverCallback);
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
	}
	
	/**
	 * 注销此UDTClient对应的IUDTDiscoverCallback回调对象
	 */
	private void removeCallback() {
		try {
			if(mDiscoverService != null && mSrcApp != null)
				mDiscoverService.removeCallback(mSrcApp.getAppID());
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
	}
	
	/**
	 * 关闭DiscoverManager,注销回调并解绑服务
	 */
	public void closeDiscoverManager() {
		// The flag is cleared here because unbindService does not lead to onServiceDisconnected.
		if(mIsBoundSuccess) {
			mIsBoundSuccess = false;
		}else {
			Log.e(TAG, "IUDTDiscoverService not bound.");
		}
		// Unbinds only after an accepted bindService, since unbinding a connection that was never
		// bound throws IllegalArgumentException.
		if(mIsBindCallSuccess && mContext != null) {
			// Unregisters before unbinding, while the service can still be reached.
			removeCallback();
			mContext.unbindService(mServiceConnection);
			mIsBindCallSuccess = false;
		}
	}

	/**
	 * 查询设备列表
	 * @param filter 过滤字段
	 * @param deviceList 设备清单,用来获取输出的设备清单
	 * @return 服务的返回值,未绑定或出现异常时为-1
	 */
	public int queryDevice(String filter, List<ParcelDeviceData> deviceList) {
		try {
			// Also returns -1 when mSrcApp is null, although the query itself does not pass the
			// app ID.
			if(mDiscoverService != null && mSrcApp != null)
				return mDiscoverService.queryService(filter, deviceList);
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
		return -1;
	}
	
	/**
	 * 注册特征
	 * @param feature 特征
	 * @return 服务的返回值,未绑定或出现异常时为-1
	 */
	public int registFeature(String feature) {
		try {
			// Each register and remove method below sends this client's app ID, so the service
			// keys entries per client.
			if(mDiscoverService != null && mSrcApp != null)
				return mDiscoverService.registFeature(mSrcApp.getAppID(), feature);
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
		return -1;
	}
	
	/**
	 * 注册服务项
	 * @param service 服务项
	 * @return 服务的返回值,未绑定或出现异常时为-1
	 */
	public int registService(ParcelService service) {
		try {
			if(mDiscoverService != null && mSrcApp != null)
				return mDiscoverService.registService(mSrcApp.getAppID(), service);
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
		return -1;
	}

	/**
	 * 注册订阅列表
	 * @param serviceName 服务名
	 * @return 服务的返回值,未绑定或出现异常时为-1
	 */
	public int registSubscibedService(String serviceName) {
		try {
			if(mDiscoverService != null && mSrcApp != null)
				return mDiscoverService.registSubscibedService(mSrcApp.getAppID(), serviceName);
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
		return -1;
	}
	
	/**
	 * 删除特征
	 * @param feature 特征
	 * @return 服务的返回值,未绑定或出现异常时为-1
	 */
	public int removeFeature(String feature) {
		try {
			if(mDiscoverService != null && mSrcApp != null)
				return mDiscoverService.removeFeature(mSrcApp.getAppID(), feature);
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
		return -1;
	}
	
	/**
	 * 删除服务项
	 * @param service 服务项
	 * @return 服务的返回值,未绑定或出现异常时为-1
	 */
	public int removeService(ParcelService service) {
		try {
			if(mDiscoverService != null && mSrcApp != null)
				return mDiscoverService.removeService(mSrcApp.getAppID(), service);
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
		return -1;
	}
	
	/**
	 * 删除订阅列表
	 * @param serviceName 服务名
	 * @return 服务的返回值,未绑定或出现异常时为-1
	 */
	public int removeSubscibedService(String serviceName) {
		try {
			if(mDiscoverService != null && mSrcApp != null)
				return mDiscoverService.removeSubscibedService(mSrcApp.getAppID(), serviceName);
		}catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
		return -1;
	}
}
