/*
 * Keeps this device's announcement, app-registered services and subscribed service types in step
 * with a UDTJmDNSThread worker, for client apps keyed by an integer app ID. Public calls record
 * callbacks, features, services and subscriptions in tables and forward each change to the worker
 * when one exists. startDiscoverManager builds the announcement entry, registers broadcast
 * receivers and creates a HandlerThread, and every worker start, reset and close request runs on
 * that handler. Each time the worker is started or reset, the three refresh methods replay the
 * tables, so changes recorded while it was missing are not lost. Discovery events come back
 * through onServiceInform and onServiceRemove and are routed by service type.
 */
package com.xiaomi.milink.discover.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.evlerio.airkan.common.ServiceEntry;
import com.evlerio.airkan.common.ServiceRegistry;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.xiaomi.milink.discover.aidl.IUDTDiscoverCallback;
import com.xiaomi.milink.udt.common.UDTCommon;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Public methods that return int use 0 for success and -1 for failure, except those that always
 * return 0.
 */
public class UDTDiscoverManager {
	private static final String TAG = UDTDiscoverManager.class.getName();
	private final Context mContext;
	/**
	 * Read when an app subscribes, so a callback has to be stored here before
	 * registSubscibedService for it to be attached.
	 */
	private Map<Integer, IUDTDiscoverCallback> mDiscoverCallbackTable = new Hashtable<Integer, IUDTDiscoverCallback>();
	/**
	 * Holds one length-prefixed "appID=feature" string per app. While this table is empty,
	 * refreshMiLinkService withdraws the announcement and does not re-announce it.
	 */
	private Map<Integer, String> mMilinkFeatureTable = new Hashtable<Integer, String>();
	/**
	 * Holds a copy of whatever was last announced, so the next refresh can withdraw exactly that
	 * entry.
	 */
	private ServiceEntry mOldMiLinkService = new ServiceEntry();
	private ServiceEntry mNewMiLinkService = new ServiceEntry();
	/**
	 * Keyed by service type, and each listen manager holds the callbacks of every app subscribed
	 * to that type.
	 */
	private Map<String, UDTServiceListenManager> mListenedServiceTable = new Hashtable<String, UDTServiceListenManager>();
	private ServiceRegistry mRegisterServiceList = new ServiceRegistry();
	private UDTJmDNSThread mJmDNSThread = null;
	private String mExtraText = "";
	private TimerTask mJmDNSCheckTimerTask = null;
	private Timer mJmDNSCheckTimer = null;
	private Handler mJmDNSManageHandler = null;
	/**
	 * A zero-length array used only as a monitor, to guard creating, resetting and closing the
	 * worker.
	 */
	private byte[] mUDTJmDNSThreadLock = new byte[0];
	
	/**
	 * Runs on the Timer thread. It acts only while the active network is connected, and then posts
	 * a start if there is no worker or a reset if the worker reports that its service is not
	 * alive.
	 */
	private void checkUDTJmDNSThread() {
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (mJmDNSThread == null) {
				postStartJmDNSThread();
			} else {
				if (!mJmDNSThread.isJmDNSServiceAlive()) {
					postResetJmDNSThread();
				}
			}
		}
	}
	
	private void closeJmDNSCheckTimer() {
		if (mJmDNSCheckTimer != null) {
			mJmDNSCheckTimerTask.cancel();
			mJmDNSCheckTimer.cancel();
			// Purging drops the cancelled task. Nulling both fields lets startJmDNSCheckTimer call
			// this before every restart.
			mJmDNSCheckTimer.purge();
			mJmDNSCheckTimer = null;
			mJmDNSCheckTimerTask = null;
		}
	}

	private void closeJmDNSThread() {
		synchronized (mUDTJmDNSThreadLock) {
			if (mJmDNSThread != null) {
				mJmDNSThread.postCloseJmDNS();
				try {
					// Blocks the handler thread until the worker exits after its close request,
					// and only then is the field cleared.
					mJmDNSThread.join();
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.toString());
				}
				mJmDNSThread = null;
			}
		}
	}
	
	private void initBasicServiceParam() {
		mNewMiLinkService.name = UDTCommon.getDeviceName(mContext);
		mNewMiLinkService.type = "_milink._tcp.local.";
		mNewMiLinkService.port = 6093;
		mNewMiLinkService.addresses = new String[] {"127.0.0.1"};

		mOldMiLinkService.name = UDTCommon.getDeviceName(mContext);
		mOldMiLinkService.type = "_milink._tcp.local.";
		mOldMiLinkService.port = 6093;
		mOldMiLinkService.addresses = new String[] {"127.0.0.1"};

		// TXT record entries, each prefixed with its length as a single char
		String macInfo = "mac=" + UDTCommon.getEthernetMac();
		// Example: "tcp=6093" has 8 characters, so it is appended as the char with code 8 followed
		// by the text.
		mExtraText = String.format("%c%s", macInfo.length(), macInfo);
		String tcpInfo = "tcp=6093";
		mExtraText += String.format("%c%s", tcpInfo.length(), tcpInfo);
		String udpinfo = "udp=6094";
		mExtraText += String.format("%c%s", udpinfo.length(), udpinfo);
	}
	
	public UDTDiscoverManager(Context context) {
		mContext = context;
	}

	/**
	 * Polls every 100 ms. count starts at 1 and the method fails once count exceeds 20, so it
	 * gives up after 21 sleeps, about 2.1 s. It returns true at once if the worker is running or
	 * the field is null.
	 */
	private boolean isJmDNSThreadReady() {
		boolean ready = true;
		int count = 1;
		while (mJmDNSThread != null) {
			if (mJmDNSThread.isRunning()) {
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.toString());
				}
				if (count > 20) {
					ready = false;
					break;
				} else {
					count++;
				}
			}
		}
		return ready;
	}

	/**
	 * Posting puts start, reset and close on the handler's single thread, so they run one at a
	 * time in order. Before startDiscoverManager creates the handler, the request is only logged.
	 */
	private void postCloseJmDNSThread() {
		if (mJmDNSManageHandler != null) {
			mJmDNSManageHandler.post(new Runnable() {

				@Override
				public void run() {
					closeJmDNSThread();
				}
			});
		} else {
			Log.e(TAG, "Handler not ready, close JmDNS service failed!");
		}
	}

	private void postResetJmDNSThread() {
		if (mJmDNSManageHandler != null) {
			mJmDNSManageHandler.post(new Runnable() {

				@Override
				public void run() {
					resetJmDNSThread();
				}
			});
		} else {
			Log.e(TAG, "Handler not ready, reset JmDNS service failed!");
		}
	}

	private void postStartJmDNSThread() {
		if (mJmDNSManageHandler != null) {
			mJmDNSManageHandler.post(new Runnable() {

				@Override
				public void run() {
					startJmDNSThread();
				}
			});
		} else {
			Log.e(TAG, "Handler not ready, start JmDNS service failed!");
		}
	}

	/**
	 * Re-subscribes every type in the listen table. It is called after each worker start or reset.
	 */
	private void refreshListenService() {
		if (mJmDNSThread != null) {
			for (UDTServiceListenManager listenManager : mListenedServiceTable
					.values()) {
				mJmDNSThread
						.postRegistSubscibedService(listenManager
								.getServiceType());
			}
		} else {
			Log.e(TAG,
					"UDTJmDNSThread not available, refresh listen service failed!");
		}
	}

	private void refreshMiLinkService() {
		synchronized (mUDTJmDNSThreadLock) {
		if (mJmDNSThread != null) {
			// The previous announcement is always withdrawn first, even when nothing new follows.
			mJmDNSThread.postRemoveService(mOldMiLinkService);
			if (!mMilinkFeatureTable.isEmpty()) {
				// Resetting to the base text each time keeps feature lists from earlier refreshes
				// from piling up.
				mNewMiLinkService.extraData = mExtraText;
				String featureList = "feature=";
				for (String feature : mMilinkFeatureTable.values()) {
					featureList += feature;
				}
				// Each stored feature is already length-prefixed. The whole "feature=..." string
				// gets its own length prefix, and the features appear in Hashtable iteration
				// order.
				mNewMiLinkService.extraData += String.format("%c%s",
						featureList.length(), featureList);
				// Kept as a separate copy, so a later rename of the new entry does not change what
				// the next refresh withdraws.
				mOldMiLinkService = new ServiceEntry();
				mOldMiLinkService.name = new String(mNewMiLinkService.name);
				mOldMiLinkService.type = new String(mNewMiLinkService.type);
				mOldMiLinkService.port = mNewMiLinkService.port;
				mOldMiLinkService.addresses = new String[] {"127.0.0.1"};
				mOldMiLinkService.extraData = new String(
						mNewMiLinkService.extraData);
				mJmDNSThread.postRegistService(mNewMiLinkService);
			}
		} else {
			Log.e(TAG,
					"UDTJmDNSThread not available, refresh milink service failed!");
		}
		}
	}

	private void refreshRegistService() {
		if (mJmDNSThread != null) {
			for (ServiceEntry service : mRegisterServiceList.getServices()) {
				mJmDNSThread.postRegistService(service);
			}
		} else {
			Log.e(TAG,
					"UDTJmDNSThread not available, refresh regist service failed!");
		}
	}
	
	/**
	 * Called once from startDiscoverManager, and removeBroadcastReceiver unregisters these same
	 * four receivers.
	 */
	private void registBroadcastReceiver() {
		if (mContext != null) {
			registEthEvent();
			registWifiEvent();
			registScreenOnEvent();
			registDeviceNameEvent();
		} else {
			Log.e(TAG, "Regist BroadcastReceiver faield!");
		}
	}
	
	private void registDeviceNameEvent() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evlerio.duokantv.DEVICE_NAME_CHANGED");
		filter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(mDeviceNameChangedBCReceiver, filter);
	}

	private void registEthEvent() {
		IntentFilter filter = new IntentFilter(
				"android.net.ethernet.ETH_STATE_CHANGED");
		mContext.registerReceiver(mEthBCReceiver, filter);
	}

	private void registScreenOnEvent() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		mContext.registerReceiver(mScreenOnBCReceiver, filter);
	}

	private void registWifiEvent() {
		IntentFilter filter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mContext.registerReceiver(mWifiBCReceiver, filter);
	}
	
	private void removeBroadcastReceiver() {
		if (mContext != null) {
			mContext.unregisterReceiver(mEthBCReceiver);
			mContext.unregisterReceiver(mWifiBCReceiver);
			mContext.unregisterReceiver(mScreenOnBCReceiver);
			mContext.unregisterReceiver(mDeviceNameChangedBCReceiver);
		} else {
			Log.e(TAG, "Remove BroadcastReceiver faield!");
		}
	}
	
	/**
	 * Creates and waits for a worker if there is none, or otherwise asks the existing one to
	 * reset, then replays all three tables. If the worker is not running within the wait, nothing
	 * is replayed.
	 */
	private void resetJmDNSThread() {
		synchronized (mUDTJmDNSThreadLock) {
			if (mJmDNSThread == null) {
				mJmDNSThread = new UDTJmDNSThread(mContext, this);
				mJmDNSThread.start();
				if (!isJmDNSThreadReady()) {
					Log.e(TAG, "Timeout and JmDNS not initiated");
				} else {
					refreshMiLinkService();
					refreshRegistService();
					refreshListenService();
				}
			} else {
				mJmDNSThread.postResetJmDNS();
				refreshMiLinkService();
				refreshRegistService();
				refreshListenService();
			}
		}
	}

	/**
	 * The first check runs 20 s after scheduling and then every 60 s. Closing first means repeated
	 * screen-on events replace the timer instead of stacking new ones.
	 */
	private void startJmDNSCheckTimer() {
		closeJmDNSCheckTimer();
		mJmDNSCheckTimerTask = new TimerTask() {

			@Override
			public void run() {
				checkUDTJmDNSThread();
			}
		};
		try {
			mJmDNSCheckTimer = new Timer();
			mJmDNSCheckTimer.schedule(mJmDNSCheckTimerTask,
					20000L, 60000L);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
	}

	private void startJmDNSThread() {
		synchronized (mUDTJmDNSThreadLock) {
			if (mJmDNSThread == null) {
				mJmDNSThread = new UDTJmDNSThread(mContext, this);
				mJmDNSThread.start();
				if (!isJmDNSThreadReady()) {
					Log.e(TAG, "Timeout and JmDNS not initiated");
				} else {
					refreshMiLinkService();
					refreshRegistService();
					refreshListenService();
				}
			} else {
				mJmDNSThread.postResetJmDNS();
				refreshMiLinkService();
				refreshRegistService();
				refreshListenService();
			}
		}
	}
	
	/**
	 * Receivers and the timer stop first, so no new requests get posted. The close request is
	 * queued before the looper quit, so it runs on the handler thread before that thread stops.
	 */
	public void closeDiscoverManager() {
		removeBroadcastReceiver();
		closeJmDNSCheckTimer();
		postCloseJmDNSThread();
		mJmDNSManageHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mJmDNSManageHandler.getLooper().quit();
			}
		});
	}
	
	/**
	 * Returns the registry object itself, so callers share and can change the same instance.
	 */
	public ServiceRegistry getServiceList() {
		return mRegisterServiceList;
	}



	private BroadcastReceiver mEthBCReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A missing extra yields -1 and is ignored. Only state 1 triggers a reset.
			int state = arg1.getIntExtra("eth_state", -1);
			if (1 == state) {
				Log.w(TAG, "Eth network connected, reset JmDNS");
				postResetJmDNSThread();
			} else {
				Log.w(TAG,
						"State is not EVENT_INTERFACE_CONFIGURATION_SUCCEEDED, ignore!");
			}
		}
	};

	private BroadcastReceiver mWifiBCReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			NetworkInfo networkInfo = (NetworkInfo) arg1
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null && networkInfo.isConnected()) {
				Log.w(TAG, "Wifi network connected, reset JmDNS");
				// Every broadcast that reports a connected network posts a reset, even if a reset
				// is already queued.
				postResetJmDNSThread();
			} else {
				Log.w(TAG, "No network info in extra data, ignore!");
			}
		}
	};

	private BroadcastReceiver mScreenOnBCReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// Every screen-on event restarts the periodic check from zero.
				startJmDNSCheckTimer();
			} else {
				Log.w(TAG, "State is not ACTION_SCREEN_ON, ignore!");
			}
		}
	};
	
	private BroadcastReceiver mDeviceNameChangedBCReceiver = 
			new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals("com.evlerio.duokantv.DEVICE_NAME_CHANGED")) {
				// Only the new entry is renamed, and the old entry keeps the previous name, so the
				// refresh withdraws the announcement made under that name.
				mNewMiLinkService.name = UDTCommon.getDeviceName(mContext);
				refreshMiLinkService();
			}
		}
	};
	
	/**
	 * An event for a type that has no listen manager also makes the worker unsubscribe from that
	 * type.
	 */
	public void onServiceInform(ServiceEntry service) {
		UDTServiceListenManager listenManager = mListenedServiceTable.get(service.type);
		if (listenManager != null) {
			listenManager.onServiceInform(service);
		} else {
			Log.e(TAG, service.type + " not in listen list, try to remove!");
			mListenedServiceTable.remove(service.type);
			if (mJmDNSThread != null) {
				mJmDNSThread.postRemoveSubscibedService(service.type);
			} else {
				Log.e(TAG, "UDTJmDNSThread not available, no need post regist subscibed service");
			}
		}
	}
	
	public void onServiceRemove(ServiceEntry service) {
		UDTServiceListenManager listenManager = mListenedServiceTable.get(service.type);
		if (listenManager != null) {
			listenManager.onServiceRemove(service);
		} else {
			Log.e(TAG, service.type + " not in listen list, try to remove!");
			mListenedServiceTable.remove(service.type);
			if (mJmDNSThread != null) {
				mJmDNSThread.postRemoveSubscibedService(service.type);
			} else {
				Log.e(TAG, "UDTJmDNSThread not available, no need post remove subscibed service");
			}
		}
	}
	
	/**
	 * Result is filled only when serviceType is listened, in which case this returns 0. Otherwise
	 * result is left untouched and -1 is returned.
	 */
	public int queryService(String serviceType, List<ParcelDeviceData> result) {
		int ret = -1;
		UDTServiceListenManager listenManager = mListenedServiceTable.get(serviceType);
		if (listenManager != null) {
			listenManager.queryService(result);
			ret = 0;
		} else {
			Log.e(TAG, serviceType + " not listened, query failed!");
		}
		return ret;
	}
	
	/**
	 * Replacing a callback here affects only later subscriptions, because each listen manager
	 * copies its callback at subscribe time.
	 */
	public int registCallback(int appID, IUDTDiscoverCallback callback) {
		mDiscoverCallbackTable.put(appID, callback);
		return 0;
	}
	
	/**
	 * Example: appID 7 with feature "tv" gives "7=tv", which has 4 characters and is stored as the
	 * char with code 4 plus "7=tv". Sending the same value again returns -1 without a refresh.
	 */
	public int registFeature(int appID, String feature) {
		String temp = mMilinkFeatureTable.get(appID);
		String featureTemp = appID + "=" + feature;
		featureTemp = String.format("%c%s", featureTemp.length(), featureTemp);
		if (!featureTemp.equals(temp)) {
			mMilinkFeatureTable.put(appID, featureTemp);
			refreshMiLinkService();
			return 0;
		}
		return -1;
	}
	
	/**
	 * A matching entry already in the registry gives -1. A new entry is stored even with no worker
	 * and is announced by refreshRegistService on the next start, but the call still returns -1.
	 */
	public int registService(int appID, ParcelService service) {
		int ret = -1;
		ServiceEntry serviceEntry = new ServiceEntry(service);
		if (mRegisterServiceList.findMatching(serviceEntry) == null) {
			mRegisterServiceList.addService(serviceEntry);
			if (mJmDNSThread != null) {
				mJmDNSThread.postRegistService(serviceEntry);
				ret = 0;
			} else {
				Log.e(TAG, "UDTJmDNSThread not ready, regist failed!");
			}
		}
		return ret;
	}
	
	/**
	 * The first app to subscribe to a type creates its listen manager and subscribes the worker.
	 * Later apps only add their callback, and the call always returns 0.
	 */
	public int registSubscibedService(int appID, String serviceType) {
		UDTServiceListenManager listenManager = mListenedServiceTable.get(serviceType);
		if (listenManager == null) {
			listenManager = new UDTServiceListenManager(serviceType);
			listenManager.registCallback(appID, mDiscoverCallbackTable.get(appID));
			mListenedServiceTable.put(serviceType, listenManager);
			if (mJmDNSThread != null) {
				mJmDNSThread.postRegistSubscibedService(serviceType);
			} else {
				Log.e(TAG, "JmDNS thread not ready!");
			}
		} else {
			listenManager.registCallback(appID, mDiscoverCallbackTable.get(appID));
		}
		return 0;
	}

	public int removeCallback(int appID) {
		mDiscoverCallbackTable.remove(appID);
		return 0;
	}

	/**
	 * The rebuilt prefixed string has to equal the one stored for appID exactly, or nothing
	 * changes and -1 is returned.
	 */
	public int removeFeature(int appID, String feature) {
		String temp = mMilinkFeatureTable.get(appID);
		String featureTemp = appID + "=" + feature;
		featureTemp = String.format("%c%s", featureTemp.length(), featureTemp);
		if (featureTemp.equals(temp)) {
			mMilinkFeatureTable.remove(appID);
			refreshMiLinkService();
			return 0;
		}
		return -1;
	}


	/**
	 * Only entries that the registry matches are removed and withdrawn. It returns 0 only when a
	 * worker exists to post the removal to.
	 */
	public int removeService(int appID, ParcelService service) {
		int ret = -1;
		ServiceEntry serviceEntry = new ServiceEntry(service);
		if (mRegisterServiceList.findMatching(serviceEntry) != null) {
			mRegisterServiceList.removeService(serviceEntry);
			if (mJmDNSThread != null) {
				mJmDNSThread.postRemoveService(serviceEntry);
				ret = 0;
			} else {
				Log.e(TAG, "UDTJmDNSThread not ready, remove failed!");
			}
		}
		return ret;
	}

	public int removeSubscibedService(int appID, String serviceType) {
		UDTServiceListenManager listenManager = mListenedServiceTable
				.get(serviceType);
		if (listenManager != null) {
			listenManager.removeCallback(appID);
			// The worker is unsubscribed only when the last app listening to this type leaves.
			if (listenManager.isListenAppEmpty()) {
				mListenedServiceTable.remove(serviceType);
				if (mJmDNSThread != null) {
					mJmDNSThread
							.postRemoveSubscibedService(serviceType);
				} else {
					Log.e(TAG, "JmDNS thread not ready!");
				}
			}
		}
		return 0;
	}

	public void startDiscoverManager() {
		// The base parameters must be set before the worker starts, because refreshMiLinkService
		// reads mExtraText. The handler must exist before anything is posted to it.
		initBasicServiceParam();
		registBroadcastReceiver();
		HandlerThread jmDNSManageThread = new HandlerThread(TAG);
		jmDNSManageThread.start();
		mJmDNSManageHandler = new Handler(jmDNSManageThread.getLooper());
		postStartJmDNSThread();
	}


}
