/*
 * Keeps a registry of discovered services for one service type and sends add and remove events to
 * every registered app callback. Incoming ServiceEntry objects go through the synchronized public
 * onServiceInform and onServiceRemove. These update the ServiceRegistry, turn the entry into a
 * ParcelDeviceData by parsing its extra data with MdnsExtraData, and then call the private
 * overloads that deliver the event to each callback. When a new entry shares an IP hash with a
 * stored one, the stored one is evicted first, so callbacks see a remove before the add.
 */
package com.xiaomi.milink.discover.core;

import android.util.Log;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.ServiceEntry;
import com.evlerio.airkan.common.ServiceRegistry;
import com.xiaomi.milink.discover.aidl.IUDTDiscoverCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class UDTServiceListenManager {
	private static final String TAG = "UDTListenManager";

	private final String mServiceType;
	private ServiceRegistry mServiceList;
	/**
	 * Hashtable synchronizes each call, so registCallback and removeCallback can run while an
	 * event is being delivered, even though they don't take this object's lock.
	 */
	private Map<Integer, IUDTDiscoverCallback> mCallbackTable;

	public UDTServiceListenManager(String serviceType) {
		mServiceType = serviceType;
		mServiceList = new ServiceRegistry();
		mCallbackTable = new Hashtable<Integer, IUDTDiscoverCallback>();
	}

	private void onServiceInform(ParcelDeviceData device) {
		// Copies the values into a list, so callbacks added or removed during delivery do not
		// disturb the iteration.
		Collection<IUDTDiscoverCallback> collection = new ArrayList<IUDTDiscoverCallback>(mCallbackTable.values());
		for (IUDTDiscoverCallback listener : collection) {
			try {
				listener.onDeviceInform(device);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}
		}
	}

	private void onServiceRemove(ParcelDeviceData device) {
		Collection<IUDTDiscoverCallback> collection = new ArrayList<IUDTDiscoverCallback>(mCallbackTable.values());
		for (IUDTDiscoverCallback listener : collection) {
			try {
				listener.onDeviceRemove(device);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.toString());
			}
		}
	}

	public String getServiceType() {
		return mServiceType;
	}

	public boolean isListenAppEmpty() {
		return mCallbackTable.isEmpty();
	}

	/**
	 * An entry that already matches a stored one is treated as a repeat and produces no event.
	 */
	public synchronized void onServiceInform(ServiceEntry service) {
		ServiceEntry ret = mServiceList.findMatching(service);
		if (ret != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("Old service: ")
					.append("name[").append(service.name).append("] ")
					.append("type[").append(service.type).append("] ")
					.append("ip[").append(service.lastAddress()).append("] ")
					.append("port[").append(service.port).append("]");
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append("New service: ")
					.append("name[").append(service.name).append("] ")
					.append("type[").append(service.type).append("] ")
					.append("ip[").append(service.lastAddress()).append("] ")
					.append("port[").append(service.port).append("] ")
					.append("text[").append(service.extraData).append("]");
			// A stored entry at the same IP hash that does not match, such as one with another
			// name or port, is replaced: its removal is announced first, then it leaves the
			// registry.
			ServiceEntry temp = mServiceList.findByIpHash(service);
			if (temp != null) {
				StringBuilder tmpBuilder = new StringBuilder();
				tmpBuilder.append("Similar service: ")
						.append("name[").append(temp.name).append("] ")
						.append("type[").append(temp.type).append("] ")
						.append("ip[").append(temp.lastAddress()).append("] ")
						.append("port[").append(temp.port).append("]");
				Log.w(TAG, tmpBuilder.toString());
				MdnsExtraData data = new MdnsExtraData();
				data.parseExtraData(temp.extraData);
				onServiceRemove(new ParcelDeviceData(temp.name, temp.type, temp.lastAddress(), temp.extraData,
						data.platformId, data.macAddress, data.remoteId));
				mServiceList.removeService(temp);
			}
			// The registry is updated before notifying, so a callback that calls queryService
			// already sees the new device.
			mServiceList.addService(service);
			MdnsExtraData data = new MdnsExtraData();
			data.parseExtraData(service.extraData);
			ParcelDeviceData device = new ParcelDeviceData(service.name, service.type, service.lastAddress(), service.extraData,
					data.platformId, data.macAddress, data.remoteId);
			StringBuilder tmpBuilder = new StringBuilder();
			tmpBuilder.append("ADD DEVICE: ").append("name:").append(service.name).append(" type:").append(service.type);
			onServiceInform(device);
		}
	}

	public synchronized void onServiceRemove(ServiceEntry service) {
		ServiceEntry entry;
		if (service.addresses != null && !service.lastAddress().equalsIgnoreCase("0.0.0.0")) {
			entry = mServiceList.findByIpHash(service);
			if (entry == null) {
				Log.w(TAG, "Can not find the service");
				return;
			}
		} else {
			entry = mServiceList.findByNameAndType(service.name, service.type);
			if (entry == null) {
				Log.w(TAG, "Can not find the service");
				return;
			}
		}
		// The stored entry, not the argument, supplies the data sent to callbacks, so listeners
		// get the same address and extra data that were announced on add.
		mServiceList.removeService(entry);
		MdnsExtraData data = new MdnsExtraData();
		data.parseExtraData(entry.extraData);
		ParcelDeviceData device = new ParcelDeviceData(entry.name, entry.type, entry.lastAddress(), entry.extraData,
				data.platformId, data.macAddress, data.remoteId);
		StringBuilder builder = new StringBuilder();
		builder.append("REMOVE DEVICE: ").append("name:").append(entry.name).append(" type:").append(entry.type);
		onServiceRemove(device);
	}

	/**
	 * Appends a snapshot of all registered devices to the caller's list without clearing it first;
	 * this method does not take the instance lock.
	 */
	public void queryService(List<ParcelDeviceData> list) {
		ParcelDeviceData[] devices = mServiceList.toDeviceData();
		for (ParcelDeviceData device : devices)
			list.add(device);
	}

	/**
	 * Registering a second callback under the same app ID replaces the first one.
	 */
	public void registCallback(int appID, IUDTDiscoverCallback callback) {
		mCallbackTable.put(appID, callback);
	}

	public void removeCallback(int appID) {
		mCallbackTable.remove(appID);
	}

}
