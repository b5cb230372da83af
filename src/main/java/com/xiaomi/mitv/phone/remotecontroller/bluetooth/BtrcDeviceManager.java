/*
 * Finds nearby Bluetooth remote-control targets, checks each over an RFCOMM socket, and can hold
 * an open connection to one to send keys. Discovery broadcasts queue devices whose address
 * contains one of three fixed prefixes into pendingDevices. When discovery finishes, the queue is
 * reordered so previously used addresses come first. Each queued device is then checked one at a
 * time by a CheckDeviceTask, and every finished check polls the next. Devices that answer are
 * added to availableDevices and written to the recent-device model. connectDevice stops that chain
 * and starts a ConnectThread whose TvClient carries sendCommand keys.
 */
package com.xiaomi.mitv.phone.remotecontroller.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BoxDeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.DeviceStateEvent;
import com.xiaomi.mitv.remote.protocol.ProtocolConstants;
import com.xiaomi.mitv.remote.protocol.TvClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class BtrcDeviceManager {
	/**
	 * Wraps a BluetoothDevice with the name, version, type, id and platform that a check reads
	 * from the target. It also holds the device's live ConnectThread, if any.
	 */
	public static class BtrcDevice implements Parcelable {
		public BluetoothDevice bluetoothDevice;
		/**
		 * Not written to the parcel, so a device rebuilt from a parcel starts with no connection.
		 */
		BtrcDeviceManager.ConnectThread connection;
		public String deviceId;
		public String deviceType;
		public String name;
		public int platform;
		public String version;

		/**
		 * Only the name is known at discovery time. The other fields stay null or zero until
		 * CheckDeviceTask fills them in.
		 */
		public BtrcDevice(BluetoothDevice bluetoothdevice) {
			bluetoothDevice = bluetoothdevice;
			name = bluetoothdevice.getName();
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them; changing one side without
		 * the other shifts every later field.
		 */
		protected BtrcDevice(Parcel parcel) {
			name = parcel.readString();
			version = parcel.readString();
			deviceType = parcel.readString();
			deviceId = parcel.readString();
			platform = parcel.readInt();
			bluetoothDevice = (BluetoothDevice)parcel.readParcelable(android.bluetooth.BluetoothDevice.class.getClassLoader());
		}

		/**
		 * Keys are dropped without notice when no connection thread is running.
		 */
		private void sendCommand(int keyCode) {
			if (connection != null && connection.isAlive())
				connection.protocol.sendKey(keyCode);
		}

		/**
		 * Closes any earlier connection first, so each device has at most one live ConnectThread,
		 * and starts the new thread only after it is stored.
		 */
		private void setConnection(BtrcDeviceManager.ConnectThread connectthread) {
			closeConnection();
			connection = connectthread;
			connection.start();
		}

		private boolean isConnected() {
			return connection != null && connection.isAlive();
		}

		/**
		 * Closing the socket makes the thread's blocked receive loop throw, which ends the thread.
		 */
		final void closeConnection() {
			if (connection != null) {
				connection.closeSocket();
				connection = null;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Two wrappers are equal when their BluetoothDevice objects are equal.
		 * availableDevices.contains relies on this to skip duplicates.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof BtrcDevice)
				return ((BtrcDevice)obj).bluetoothDevice.equals(bluetoothDevice);
			else
				return super.equals(obj);
		}

		/**
		 * Order here must match the Parcel constructor: name, version, deviceType, deviceId,
		 * platform, bluetoothDevice.
		 */
		@Override
		public void writeToParcel(Parcel parcel, int i) {
			parcel.writeString(name);
			parcel.writeString(version);
			parcel.writeString(deviceType);
			parcel.writeString(deviceId);
			parcel.writeInt(platform);
			parcel.writeParcelable(bluetoothDevice, 0x0);
		}

		/**
		 * Both overridden methods build the same objects as the private helpers.
		 */
		public static final Parcelable.Creator<BtrcDevice> CREATOR = new Parcelable.Creator(){

			private BtrcDevice fromParcel(Parcel parcel) {
				return new BtrcDevice(parcel);
			}

			private BtrcDevice[] newDeviceArray(int size) {
				return new BtrcDevice[size];
			}

			@Override
			public final Object createFromParcel(Parcel parcel) {
				return new BtrcDevice(parcel);
			}

			@Override
			public final Object[] newArray(int size) {
				return new BtrcDevice[size];
			}

		};
	}

	/**
	 * Runs one device check off the main thread, then continues the queue on the main thread in
	 * onPostExecute.
	 */
	final class CheckDeviceTask extends AsyncTask {

		/**
		 * Only devices[0] is checked. It returns the same wrapper, filled with the reply's fields,
		 * or null if the socket, connect, streams or protocol call fails.
		 */
		private BtrcDevice checkDevice(BtrcDevice devices[]) {
			BtrcDevice btrcdevice = devices[0];
			BluetoothDevice bluetoothdevice = btrcdevice.bluetoothDevice;
			(new StringBuilder("checking ")).append(bluetoothdevice);
			BluetoothSocket socket = null;
			try {
				socket = bluetoothdevice.createInsecureRfcommSocketToServiceRecord(ProtocolConstants.SERVICE_UUID);

				if (socket == null) {
					Log.e("BtRcDeviceManager", (new StringBuilder("cannot create socket for ")).append(bluetoothdevice).toString());
					return null;
				}

				// A connect failure returns null. The finally block still closes the socket,
				// because socket is set by then.
				try {
					socket.connect();
				} catch (Exception exception2) {
					(new StringBuilder("bluetoothDevice ")).append(btrcdevice).append(" connect failed.");
					return null;
				}

				InputStream inputstream = socket.getInputStream();
				OutputStream outputstream = socket.getOutputStream();
				if (outputstream == null || inputstream == null) {
					Log.e("BtRcDeviceManager", (new StringBuilder("cannot create io streams ")).append(btrcdevice).toString());
					return null;
				}
				TvClient protocol = new TvClient();
				protocol.setStreams(inputstream, outputstream);
				// If the reply is null, the device is still returned with its broadcast name. Keys
				// missing from the reply become empty strings, or zero for platform.
				JSONObject jsonobject = protocol.getClient();
				Log.e("BtRcDeviceManager", (new StringBuilder("CheckDeviceAvailableTask device = ")).append(jsonobject).toString());
				if (jsonobject != null) {
					btrcdevice.name = jsonobject.optString("name");
					btrcdevice.version = jsonobject.optString("version");
					btrcdevice.platform = jsonobject.optInt("platform");
					btrcdevice.deviceType = jsonobject.optString("device_type");
					btrcdevice.deviceId = jsonobject.optString("device_id");
				}
				socket.close();
				// already closed, so the cleanup below does not close it again
				socket = null;
				return btrcdevice;
			} catch (Exception exception) {
				// Any exception, including one from the protocol exchange, counts as an
				// unavailable device.
				Log.w("BtRcDeviceManager", (new StringBuilder("CheckDeviceAvailableTask exception ")).append(exception).toString());
				return null;
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException ioexception) {
						ioexception.printStackTrace();
					}
				}
			}
		}

		private void handleResult(BtrcDevice btrcdevice) {
			if (btrcdevice != null) {
				(new StringBuilder("check available return ")).append(btrcdevice.bluetoothDevice);
				if (!BtrcDeviceManager.this.availableDevices.contains(btrcdevice))
					BtrcDeviceManager.this.availableDevices.add(btrcdevice);
				if (BtrcDeviceManager.this.listener != null)
					Analytics2.dispatch(new DeviceStateEvent(false));
				BtrcDeviceManager.this.persistDevices();
			}
			BtrcDeviceManager.this.connectNextDevice();
		}

		@Override
		protected final Object doInBackground(Object devices[]) {
			return checkDevice((BtrcDevice[])devices);
		}

		@Override
		protected final void onPostExecute(Object result) {
			BtrcDevice btrcdevice = (BtrcDevice)result;
			if (btrcdevice != null) {
				(new StringBuilder("check available return ")).append(btrcdevice.bluetoothDevice);
				// Devices are matched by BluetoothDevice, so a device found again in a later scan
				// is not listed twice.
				if (!BtrcDeviceManager.this.availableDevices.contains(btrcdevice)) {
					BtrcDeviceManager.this.availableDevices.add(btrcdevice);
				}
				// The listener is only tested for null; the change is announced through an
				// Analytics2 event rather than onChanged.
				if (BtrcDeviceManager.this.listener != null) {
					Analytics2.dispatch(new DeviceStateEvent(false));
				}
				BtrcDeviceManager.this.persistDevices();
			}
			// Called even when the check failed, so one unreachable device does not stop the rest
			// of the queue.
			BtrcDeviceManager.this.connectNextDevice();
		}

	}

	/**
	 * Holds a long-lived connection to one device: it connects, records the address as used, then
	 * feeds incoming data to its TvClient until the read fails.
	 */
	final class ConnectThread extends Thread {

		/**
		 * socket is cleared only when close succeeds.
		 */
		private void closeSocket() {
			if (socket != null)
				try {
					socket.close();
					socket = null;
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
		}

		@Override
		public final void run() {
			try {
				(new StringBuilder("Connecting device ")).append(device.bluetoothDevice);

				// Uses the same service UUID as the check, so a device that passed the check is
				// expected to accept this connection.
				socket = device.bluetoothDevice.createInsecureRfcommSocketToServiceRecord(ProtocolConstants.SERVICE_UUID);

				if (socket == null) {
					Log.e("BtRcDeviceManager", (new StringBuilder("cannot create socket for ")).append(device.bluetoothDevice).toString());
					return;
				}
				try {
					socket.connect();
				} catch(Exception exception) {
					(new StringBuilder("bluetoothDevice ")).append(this.device.bluetoothDevice).append(" connect failed.");
					closeSocket();
					return;
				}
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
				if(outputStream == null || inputStream == null) {
					Log.e("BtRcDeviceManager", (new StringBuilder("cannot create io streams ")).append(device.bluetoothDevice).toString());
					return;
				}
				(new StringBuilder("Device ")).append(device.bluetoothDevice).append(" connected");
				// Adds this address to the stored used set and saves it. The next discovery then
				// sorts this device ahead of unused ones.
				BtrcDeviceManager manager = BtrcDeviceManager.this;
				HashSet<String> usedMacs = manager.getUsedDeviceMacs();
				usedMacs.add(device.bluetoothDevice.getAddress());
				manager.context.getSharedPreferences("used_bt_device", Context.MODE_PRIVATE).edit().clear().putStringSet("device_mac_list", usedMacs).apply();
				protocol.setStreams(inputStream, outputStream);
				// receive is called until it throws. Closing the socket from closeSocket is one
				// way the loop ends.
				try {
					while(true)  {
						protocol.receive();
					}
				} catch(Exception exception1) {
					Log.e("BtRcDeviceManager", (new StringBuilder("read data Exception ")).append(exception1).toString());
					if(socket != null) {
						socket.close();
						socket = null;
					}
				}
			} catch(Exception exception2) {
				exception2.printStackTrace();
			}
		}

		private final BtrcDevice device;
		/**
		 * Shared with sendCommand on the caller's thread, which writes keys while this thread
		 * reads.
		 */
		TvClient protocol;
		private InputStream inputStream;
		private OutputStream outputStream;
		BluetoothSocket socket;

		public ConnectThread(BtrcDevice btrcdevice) {

			device = btrcdevice;
			protocol = new TvClient();
		}
	}

	public static interface DeviceListener {
		void onChanged();
	}

	final HashSet<String> getUsedDeviceMacs() {
		// When the key is absent an empty set is returned. The stored set is always copied into a
		// new HashSet so callers can add to it.
		Set<String> set = context.getSharedPreferences("used_bt_device", Context.MODE_PRIVATE).getStringSet("device_mac_list", new HashSet<String>());
		return new HashSet<String>(set);
	}

	/**
	 * Rebuilds the whole recent-device list from availableDevices on each call. Each device
	 * becomes a RemoteDevice with the fixed type code 105.
	 */
	public final void persistDevices() {
		ArrayList arraylist = new ArrayList();
		for (BtrcDevice btrcdevice : availableDevices) {
			BoxDeviceType boxdevicetype = new BoxDeviceType(btrcdevice);
			RemoteDevice remotedevice = new RemoteDevice(btrcdevice.name, 105, boxdevicetype);
			arraylist.add(remotedevice);
            (new StringBuilder("add Bt device ")).append(btrcdevice.name).append(", ").append(btrcdevice.bluetoothDevice);
		}
		DeviceModelManager.SingletonHolder.getInstance().setRecentDevices(arraylist);
		(new StringBuilder("total ")).append(arraylist.size()).append(" bt devices updated");
	}

	private static final String USED_BT_DEVICE_PREFS = "used_bt_device";
	private static final String KEY_DEVICE_MAC_LIST = "device_mac_list";
	private static final String KEY_SUPPORTED_MAC_LIST = "supported_mac_list";
	/**
	 * Created once by getInstance and reused afterwards.
	 */
	private static BtrcDeviceManager instance;

	/**
	 * Set only through setListener.
	 */
	DeviceListener listener;
	private final static String LOG_TAG = "BtRcDeviceManager";
	public Context context;
	public BluetoothAdapter adapter;
	/**
	 * Devices that passed a check, in the order their checks finished, without duplicates.
	 */
	List<BtrcDeviceManager.BtrcDevice> availableDevices;

	public boolean initialized;
	/**
	 * Registered in init and removed in release. It fills the queue during discovery and starts
	 * the check chain when discovery ends.
	 */
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action;
			boolean knownVendor;
			knownVendor = false;
			action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice bluetoothdevice;
				String address;
				bluetoothdevice = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				address = bluetoothdevice.getAddress().toLowerCase();
				// only addresses containing one of the known vendor prefixes are checked
				if (address.contains("10:48:b1"))
					knownVendor = true;
				else if (address.contains("00:9e:c8"))
					knownVendor = true;
				else if (address.contains("3c:bd:3e"))
					knownVendor = true;

				// Only devices with a matching prefix are queued; all others are ignored.
				if (knownVendor) {
					pendingDevices.add(new BtrcDeviceManager.BtrcDevice(
							bluetoothdevice));
					(new StringBuilder("mCheckListDevices add ")).append(
							bluetoothdevice);
				} else {
					(new StringBuilder("bluetoothDevice ")).append(
							bluetoothdevice).append(" not examplecorp bluetoothDevice");
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// The queue is sorted once, before the first check is taken from it.
				sortPendingDevices();
				connectNextDevice();
			}
		}
	};
	/**
	 * Used as a FIFO queue: connectNextDevice takes entries from the head with poll.
	 */
	public LinkedList<BtrcDeviceManager.BtrcDevice> pendingDevices;

	/**
	 * The constructor calls init, so discovery starts as soon as the instance exists.
	 */
	private BtrcDeviceManager(Context context) {
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
		availableDevices = new ArrayList();
		pendingDevices = new LinkedList();
		init();
	}

	/**
	 * Stores the application context rather than the caller's, so the long-lived instance does not
	 * keep a shorter-lived context.
	 */
	public static BtrcDeviceManager
	getInstance(Context context) {
		if(instance == null)	{
			instance = new BtrcDeviceManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Cancels discovery and empties the queue, so no further checks are chained once a connection
	 * is chosen.
	 */
	private void connectDevice(BtrcDevice btrcdevice) {
		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		pendingDevices.clear();
		btrcdevice.setConnection(new ConnectThread(btrcdevice));
	}

	private void setListener(DeviceListener devicelistener) {
		listener = devicelistener;
	}

	/**
	 * clear() runs before the write, so every other key in this preferences file is removed, not
	 * just the MAC list.
	 */
	private void saveUsedDeviceMacs(Set<String> set) {
		context.getSharedPreferences("used_bt_device", Context.MODE_PRIVATE).edit().clear().putStringSet("device_mac_list", set).apply();
	}

	/**
	 * Uses the same prefix test as the receiver, on the lowercased address. For example,
	 * "10:48:B1:00:00:01" becomes "10:48:b1:00:00:01" and matches the first prefix.
	 */
	private static boolean isSupportedDevice(BluetoothDevice bluetoothdevice) {
		boolean known = true;
		String address;
		boolean supported;
		address = bluetoothdevice.getAddress().toLowerCase();
		if (address.contains("10:48:b1")) {
			supported = known;
		} else if (address.contains("00:9e:c8")) {
			supported = known;
		} else if (address.contains("3c:bd:3e")) {
			supported = known;
		} else {
			known = false;
			supported = known;
		}
		return supported;
	}

	/**
	 * Does nothing if already initialized or if Bluetooth is missing. Any scan already running is
	 * cancelled, so the new scan starts with an empty queue.
	 */
	private void init() {
		(new StringBuilder("init... mIsInitilized = ")).append(initialized);
		if (!initialized) {
			if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
				Log.e("BtRcDeviceManager", "no bt on this device!");
			} else if (adapter == null) {
				Log.e("BtRcDeviceManager", "Bt adapter not working on this device");
			} else {
				IntentFilter intentfilter = new IntentFilter();
				intentfilter.addAction(BluetoothDevice.ACTION_FOUND);
				intentfilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				context.registerReceiver(receiver, intentfilter);
				pendingDevices.clear();
				if (adapter.isDiscovering())
					adapter.cancelDiscovery();
				initialized = true;
				adapter.startDiscovery();
			}
		}
	}

	/**
	 * Same steps as the used-address update in ConnectThread.run: read a copy of the set, add the
	 * address, then replace the stored file contents.
	 */
	private void addUsedDevice(BtrcDevice btrcdevice) {
		HashSet<String> usedMacs = getUsedDeviceMacs();
		usedMacs.add(btrcdevice.bluetoothDevice.getAddress());
		context.getSharedPreferences("used_bt_device", Context.MODE_PRIVATE).edit().clear().putStringSet("device_mac_list", usedMacs).apply();
	}

	/**
	 * The receiver is unregistered only while initialized, since unregistering a receiver that is
	 * not registered throws.
	 */
	private void release() {
		(new StringBuilder("release... mIsInitilized = ")).append(initialized);
		if (initialized) {
			initialized = false;
			pendingDevices.clear();
			context.unregisterReceiver(receiver);
			if (adapter.isDiscovering())
				adapter.cancelDiscovery();
		}
	}

	/**
	 * Starts a fresh scan only after init succeeded and when no scan is already running.
	 */
	private void restartDiscovery() {
		if (initialized && !adapter.isDiscovering()) {
			pendingDevices.clear();
			adapter.startDiscovery();
		}
	}

	private List<BtrcDevice> getAvailableDevices() {
		return availableDevices;
	}

	// previously used devices are checked first
	private void sortPendingDevices() {
		// With no used addresses stored, sorting is skipped and discovery order is kept.
		final HashSet<String> usedMacs = getUsedDeviceMacs();
		if (usedMacs.size() > 0)
			Collections.sort(pendingDevices, new Comparator() {

				private int compareByUsed(BtrcDeviceManager.BtrcDevice first,
								  BtrcDeviceManager.BtrcDevice second) {
					boolean firstUsed;
					boolean secondUsed;
					firstUsed = usedMacs
							.contains(first.bluetoothDevice.getAddress());
					secondUsed = usedMacs
							.contains(second.bluetoothDevice.getAddress());
					return ((0x0) | (firstUsed ? 0x0 : 0x1)) - ((0x0) | (secondUsed ? 0x0: 0x1));
				}

				@Override
				public final int compare(Object firstObject, Object secondObject) {
					BtrcDevice first;
					BtrcDevice second;
					boolean firstUsed;
					boolean secondUsed;
					first = (BtrcDevice) firstObject;
					second = (BtrcDevice) secondObject;
					firstUsed = usedMacs
							.contains(first.bluetoothDevice.getAddress());
					secondUsed = usedMacs
							.contains(second.bluetoothDevice.getAddress());
					// Used devices map to 0 and unused ones to 1. For a used first and an unused
					// second, 0 - 1 = -1, so the used device sorts earlier. Collections.sort is
					// stable, so discovery order is kept within each group.
					return ((0x0) | (firstUsed ? 0x0 : 0x1))
							- ((0x0) | (secondUsed ? 0x0 : 0x1));
				}
			});
	}

	/**
	 * Returns true if a check was started, or false when the queue is empty, which ends the chain.
	 * Discovery is cancelled before the socket work starts.
	 */
	private boolean connectNextDevice() {
		BtrcDevice btrcdevice = pendingDevices.poll();
		boolean started;
		if (btrcdevice != null) {
			if (adapter.isDiscovering())
				adapter.cancelDiscovery();
			new CheckDeviceTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new BtrcDevice[] {btrcdevice });
			started = true;
		} else {
			started = false;
		}
		return started;
	}

}
