/*
 * Drives one Bluetooth LE infrared device over GATT. It connects on demand, discovers the remote
 * service, reads the firmware version and the supported custom protocol list, then turns queued
 * transactions into a serial queue of characteristic writes. Control runs from enqueueTransaction
 * through startConnection, onConnectionStateChange, startDiscovery, onServicesDiscovered and
 * startIROutput into runNextOperation. runNextOperation starts one BluetoothOperation at a time;
 * GATT callbacks are forwarded to that operation, which marks itself finished and posts the next
 * pump. The int state is shared with the callbacks and is mostly changed under synchronized(this).
 * Without persistConnection the link drops shortly after the queues drain, and a probe transaction
 * is scheduled about every minute.
 */
package co.ralderia.sensy.infrared.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.infrared.BurstSequence;
import co.ralderia.sensy.infrared.Gap;
import co.ralderia.sensy.infrared.IRManager;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The instance is its own GATT callback and holds at most one open BluetoothGatt at a time, in the
 * gatt field.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEConnection extends BluetoothGattCallback {
	/**
	 * Milliseconds between idle probes; onConnectionStateChange adds a random 0 to
	 * PERIODIC_POLL_JITTER ms, so the probe fires 60000 to 70000 ms after a planned disconnect.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static final int PERIODIC_POLL_INTERVAL = 60000; // 1 minute
	@SuppressWarnings("FieldCanBeLocal")
	private static final int PERIODIC_POLL_JITTER = 10000; // 10 seconds
	/**
	 * Milliseconds spent in STATE_SENT with empty queues before a non-persistent link is dropped;
	 * a transaction enqueued in that window is sent on the still-open link.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static final int DISCONNECT_LATENCY = 300;

	/**
	 * runNextOperation starts work only in STATE_CONNECTED or STATE_SENT; STATE_SENDING marks an
	 * operation in flight, and STATE_SENT marks a live link with nothing executing.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_SENDING = 3;
	private static final int STATE_SENT = 4;
	private static final int STATE_DISCONNECTING = 6;
	private static final int STATE_SUSPENDING = 7;
	private static final int STATE_SUSPENDED = 8;
	private static final int STATE_ABORTED = 254;
	private static final int STATE_ERROR = 255;

	private static Logger LOGGER = new Logger(BLEConnection.class.getName());
	/**
	 * Maps a burst id (the first byte of its data, read unsigned) to the lowest firmware version
	 * that accepts it; convertTransactionToOperations drops bursts the device firmware is too old
	 * for.
	 */
	private static final HashMap<Integer, List<Integer>> minimumVersionsSpec;
	public BluetoothDevice device;
	public IBLEConnectionCallback callback;
	public String deviceAddress;
	/**
	 * Remote-code characteristic that receives every burst write; runNextOperation does nothing
	 * while it is null.
	 */
	private BluetoothGattCharacteristic characteristic;
	private BluetoothGattService service;
	/**
	 * Optional characteristic listing supported custom protocol IDs as 4-byte ints; when present,
	 * notifications on it are enabled and it is read at the start of output.
	 */
	private BluetoothGattCharacteristic protocols;
	/**
	 * Target for custom protocol upload chunks.
	 */
	private BluetoothGattCharacteristic programUpload;
	private BluetoothGattCharacteristic deviceFirmwareVersionCharacteristic;
	private BluetoothGattService deviceInformationService;
	private BluetoothGatt gatt;
	private Runnable periodicReconnect;
	private Runnable gattDiscoveryTimeout;
	private Runnable delayedRunNextOperation;
	/**
	 * Counts failed connection or discovery attempts; startIROutput resets it to 0, and the fifth
	 * failure stops retrying.
	 */
	private int retryCount = 0;
	private boolean persistConnection;
	/**
	 * Set only in the constructor.
	 */
	private boolean isInRange;
	private boolean suspendConnection = false;
	/**
	 * Set by resumeConnection so that the next discovery refreshes the GATT cache first.
	 */
	private boolean deviceWasUpdated = false;
	/**
	 * Set when discovery did not find the remote service or characteristic, so the retry refreshes
	 * the cache.
	 */
	private boolean needsGattRefresh = false;
	private int state;
	/**
	 * Makes the readyToOutput callback fire once per ready period; suspendConnection clears it.
	 */
	private boolean readyToOutput = false;
	/**
	 * Pending transactions not yet converted; operationQueue holds the operations of the active
	 * one, and its head is currentOperation while that operation runs.
	 */
	private final Deque<BLETransaction> transactionQueue = new ArrayDeque<>();
	private BLETransaction activeTransaction = null;
	private HashSet<Integer> supportedProtocolIDs = new HashSet<>();
	private String firmwareVersionString = null;
	private List<Integer> firmwareVersionVector = null;
	private boolean firmwareUpdatedNeeded = false;
	private boolean bootloaderUpdateNeeded = false;
	private Deque<BluetoothOperation> operationQueue = new ArrayDeque<>();
	private BluetoothOperation currentOperation = null;

	static {
		// Values are parsed version lists, for example "FW 1.1.4" becomes [1, 1, 4].
		minimumVersionsSpec = new HashMap<>();

		// FW 1.1.1
		minimumVersionsSpec.put(8, parseVersionString("FW 1.1.1"));
		minimumVersionsSpec.put(9, parseVersionString("FW 1.1.1"));
		minimumVersionsSpec.put(10, parseVersionString("FW 1.1.1"));
		minimumVersionsSpec.put(11, parseVersionString("FW 1.1.1"));

		// FW 1.1.4
		minimumVersionsSpec.put(12, parseVersionString("FW 1.1.4"));
		minimumVersionsSpec.put(13, parseVersionString("FW 1.1.4"));

		// FW 1.2.7
		minimumVersionsSpec.put(14, parseVersionString("FW 1.2.7"));
		minimumVersionsSpec.put(15, parseVersionString("FW 1.2.7"));

		minimumVersionsSpec.put(16, parseVersionString("FW 1.3.1"));
		minimumVersionsSpec.put(17, parseVersionString("FW 1.3.2"));
		minimumVersionsSpec.put(254, parseVersionString("FW 1.3.0"));
	}

	/**
	 * The assert only runs when assertions are enabled. The constructor ends by running
	 * periodicReconnect, which enqueues a probe and so starts the first connection.
	 */
	public BLEConnection(BluetoothDevice device, IBLEConnectionCallback callback, boolean persistConnection) {
		assert callback != null;

		this.device = device;
		deviceAddress = this.device.getAddress();

		this.callback = callback;
		this.persistConnection = persistConnection;
		isInRange = true;
		state = STATE_IDLE;

		// Builds a one-burst transaction holding a single Gap and enqueues it. Enqueueing from
		// STATE_IDLE opens a connection, so this serves as the connection probe that
		// non-persistent mode repeats after every planned disconnect.
		periodicReconnect = new Runnable() {
			@Override
			public void run() {

				BurstSequence burst = new BurstSequence();
				burst.add(new Gap(36000, 10));

				BLETransaction transaction = new BLETransaction();
				transaction.add(burst);

				enqueueTransaction(transaction);
			}
		};

		// Posted 5000 ms after discoverServices and removed when onServicesDiscovered arrives.
		// onServicesDiscovered also calls it directly when the service is missing. Failures one to
		// four close the GATT and reconnect; the fifth calls forceDisconnect.
		gattDiscoveryTimeout = new Runnable() {
			@Override
			public void run() {
				BLEConnection.this.retryCount++;

				if (BLEConnection.this.retryCount < 5) {
					LOGGER.info("GATT Discovery Timed out. Retrying connection.");

					if (BLEConnection.this.gatt != null) {
						try {
							BLEConnection.this.gatt.close();
						} catch (Exception ignored) {
						}
					}

					// startConnection returns early unless the state is STATE_IDLE, so the state
					// must be reset first.
					BLEConnection.this.state = STATE_IDLE;
					BLEConnection.this.startConnection();
				} else {
					LOGGER.info("Retry Count exceeded during GATT Discovery.");
					forceDisconnect();
				}
			}
		};

		// Re-enters runNextOperation after DISCONNECT_LATENCY; messageQueued removes it so that a
		// fresh transaction is sent at once instead.
		delayedRunNextOperation = new Runnable() {
			@Override
			public void run() {
				BLEConnection.this.runNextOperation();
			}
		};

		IRManager.triggerNotifyIsSwitchAvailableChanged();

		periodicReconnect.run();
	}

	private void abortConnection() {
		abortConnection(true);
	}

	/**
	 * isError true sets STATE_ERROR and reports connectionFailure with true; false, from
	 * forceDisconnect, sets STATE_ABORTED and reports false. The characteristic references and
	 * GATT are released.
	 */
	private void abortConnection(boolean isError) {
		synchronized (this) {
			if (isError) {
				state = STATE_ERROR;
			} else {
				state = STATE_ABORTED;
			}
		}

		IRManager.triggerNotifyIsSwitchAvailableChanged();

		protocols = null;
		programUpload = null;
		characteristic = null;
		service = null;

		if (gatt != null) {
			try {
				gatt.close();
			} catch (Exception e) {
				LOGGER.error("Error closing GATT Connection: " + e.toString());
			}
			gatt = null;
		}

		// Pending transactions and operations are dropped, not resent.
		transactionQueue.clear();
		operationQueue.clear();
		activeTransaction = null;

		SensySDK.removeCallbacks(periodicReconnect);
		SensySDK.removeCallbacks(delayedRunNextOperation);

		callback.connectionFailure(this, isError);
	}

	/**
	 * Called only by runNextOperation once operationQueue is empty, and appends to it. A custom
	 * protocol the device has not advertised is uploaded first, in chunks to programUpload,
	 * followed by a recheck of the protocol list. Then each burst chunk is written to
	 * characteristic. Example: id 14 needs FW 1.2.7, so on firmware [1, 2, 0] isSameOrNewer
	 * returns false and the burst is skipped.
	 */
	private void convertTransactionToOperations() {
		if (activeTransaction.needsCustomProtocol()) {
			if (shouldUploadProtocol(activeTransaction)) {
				Enumeration<byte[]> protocolEnumerator = activeTransaction.getProtocolEnumerator();

				while (protocolEnumerator.hasMoreElements()) {
					operationQueue.add(new CharacteristicWriteOperation(gatt, programUpload, protocolEnumerator.nextElement()));
				}

				operationQueue.add(new CheckIfSupportedProtocolOperation(activeTransaction.getCustomProtocolID()));
			}
		}

		Enumeration<byte[]> burstEnumerator = activeTransaction.getEnumerator();

		while (burstEnumerator.hasMoreElements()) {
			byte[] burstData = burstEnumerator.nextElement();
			// Masking reads the byte unsigned, so 0xFE gives 254 rather than -2 and matches its
			// map entry.
			int id = burstData[0] & 0xFF;
			if (minimumVersionsSpec.containsKey(id)) {
				List<Integer> minVersion = minimumVersionsSpec.get(id);
				if (!isSameOrNewer(minVersion, firmwareVersionVector)) {
					continue;
				}
			}

			operationQueue.add(new CharacteristicWriteOperation(gatt, characteristic, burstData));
		}
	}

	private void fatalError() {
		LOGGER.info("Fatal Error: " + device.getAddress());
		abortConnection();
	}

	/**
	 * A null minimum means no requirement (true); a null current version fails (false). Both lists
	 * are padded with zeros in place to equal length, then compared element by element from the
	 * front. Example: current [1, 3] against minimum [1, 2, 7] is padded to [1, 3, 0], and index 1
	 * gives 3 > 2, so true. [1, 2] against [1, 2, 0] is equal, so true.
	 */
	public static boolean isSameOrNewer(List<Integer> minimum, List<Integer> current) {
		if (minimum == null)
			return true;

		if (current == null)
			return false;

		int max = Math.max(minimum.size(), current.size());

		while (minimum.size() < max)
			minimum.add(0);

		while (current.size() < max)
			current.add(0);

		for (int i = 0; i < max; ++i) {
			if (current.get(i) > minimum.get(i)) {
				return true;
			} else if (current.get(i) < minimum.get(i)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs under the lock held by enqueueTransaction. It acts only in STATE_SENT, cancelling the
	 * pending disconnect delay and sending at once. In other states the transaction waits until
	 * runNextOperation next drains the operation queue.
	 */
	private void messageQueued() {
		synchronized (this) {
			if (state == STATE_SENT) {

				if (!persistConnection) {
					LOGGER.info("Fast Restart.");
				}

				SensySDK.removeCallbacks(delayedRunNextOperation);

				runNextOperation();
			}
		}
	}

	/**
	 * The value is read as consecutive big-endian 4-byte ints, ByteBuffer's default order. Zero
	 * entries are skipped, and the set is replaced rather than merged.
	 */
	private void parseSupportedProtocols() {
		ByteBuffer buffer = ByteBuffer.wrap(protocols.getValue());
		int protocolID;

		synchronized (this) {
			supportedProtocolIDs.clear();

			while (buffer.hasRemaining()) {
				protocolID = buffer.getInt();

				if (protocolID == 0)
					continue;

				LOGGER.info("Supported Custom Protocol: " + protocolID);
				supportedProtocolIDs.add(protocolID);
			}
		}
	}

	/**
	 * "FW 1.2.7" gives [1, 2, 7]. A missing "FW " prefix or any non-numeric part gives an empty
	 * list, for example "FW 1.2b" gives [].
	 */
	public static List<Integer> parseVersionString(String firmwareVersion) {
		List<Integer> numbers = new ArrayList<>();

		if (!firmwareVersion.startsWith("FW ")) {
			return numbers;
		}

		String longFormVersionNumber = firmwareVersion.substring(3);
		String[] numberStrings = longFormVersionNumber.split("\\.");

		for (String numberString : numberStrings) {
			try {
				int value = Integer.parseInt(numberString);
				numbers.add(value);
			} catch (Exception e) {
				numbers.clear();
				return numbers;
			}
		}

		return numbers;
	}

	/**
	 * Returns true when a read was issued; onCharacteristicRead then stores the version and calls
	 * startIROutput. Returns false when the version is already known or the device lacks the
	 * characteristic; in the second case "FW 1.0" is assumed, and the caller starts output itself.
	 * The version survives reconnects and is cleared only by resumeConnection.
	 */
	private boolean readFirmwareVersion() {
		if (firmwareVersionString == null) {
			if (deviceInformationService != null && deviceFirmwareVersionCharacteristic != null) {
				gatt.readCharacteristic(deviceFirmwareVersionCharacteristic);
				// Wait for onCharacteristicRead
				return true;
			} else {
				//Old Firmware - fallback to FW 1.0
				storeFirmwareVersion("FW 1.0");
			}
		}

		return false;
	}

	/**
	 * Calls BluetoothGatt's non-public refresh method by reflection to drop the cached service
	 * table; any exception is logged and gives false.
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt) {
		try {
			Method refreshMethod = gatt.getClass().getMethod("refresh", new Class[0]);
			if (refreshMethod != null) {
				return (Boolean) refreshMethod.invoke(gatt);
			}
		} catch (Exception e) {
			LOGGER.error("An exception occured while refreshing device");
		}
		return false;
	}

	/**
	 * Only a fully suspended connection is reset. Firmware data is cleared so that it is read
	 * again, and deviceWasUpdated forces a cache refresh. The probe is enqueued in every case; if
	 * the state is not yet idle it waits in the queue.
	 */
	private void resumeConnection() {
		synchronized (this) {
			if (state == STATE_SUSPENDED) {
				state = STATE_IDLE;
				firmwareVersionString = null;
				firmwareVersionVector = null;
				firmwareUpdatedNeeded = false;
				transactionQueue.clear();
				operationQueue.clear();
				activeTransaction = null;
				deviceWasUpdated = true;
			}
		}

		periodicReconnect.run();
	}

	/**
	 * Pump for the operation queue. It returns without work until discovery has set characteristic
	 * and service, a GATT is open, and the state is CONNECTED or SENT. An unfinished current
	 * operation also returns, so only one GATT request is outstanding at a time.
	 */
	private void runNextOperation() {
		if (characteristic == null || service == null || gatt == null || (state != STATE_CONNECTED && state != STATE_SENT)) {
			return;
		}

		boolean operationJustFinished = false;

		if (currentOperation != null) {
			if (currentOperation.isFinished()) {
				operationJustFinished = true;
				currentOperation = null;
				// The finished operation is still at the head, because execution uses peek; poll
				// removes it now.
				operationQueue.poll();
			} else {
				return;
			}
		}

		// Trace of a non-persistent send: the last write calls markSuccess, which posts this
		// method. operationJustFinished is true, so the state becomes SENT and re-entry is posted
		// after 300 ms. On re-entry operationJustFinished is false, so the link disconnects.
		if (operationQueue.isEmpty()) {
			synchronized (this) {
				BLETransaction transaction = transactionQueue.poll();

				if (transaction != null) {
					activeTransaction = transaction;
					convertTransactionToOperations();
					// If every burst was skipped, the recursion moves on to the next transaction
					// or to the idle branch.
					runNextOperation();
				} else {
					// Check Done
					if (state == STATE_SENT && !persistConnection && !operationJustFinished) {

						IRManager.triggerNotifyIsSwitchAvailableChanged();

						state = STATE_DISCONNECTING;
						// onConnectionStateChange completes the disconnect through its
						// STATE_DISCONNECTING branch.
						gatt.disconnect();
						//Wait for onConnectionState
					} else {
						state = STATE_SENT;

						if (!persistConnection) {
							SensySDK.postDelayed(delayedRunNextOperation, DISCONNECT_LATENCY);
						}

						// Wait for messagesQueued
					}
				}
			}
		} else {
			synchronized (this) {
				// STATE_SENDING makes the guard above and messageQueued ignore further calls until
				// the operation's markSuccess or markFailed sets STATE_SENT.
				state = STATE_SENDING;
			}

			currentOperation = operationQueue.peek();
			currentOperation.execute();
		}
	}

	/**
	 * Without a protocols characteristic nothing is uploaded. Otherwise it returns true only for a
	 * custom protocol ID missing from supportedProtocolIDs. Synchronized against
	 * parseSupportedProtocols replacing the set.
	 */
	private synchronized boolean shouldUploadProtocol(BLETransaction activeTransaction) {
		if (protocols == null) {
			return false;
		}

		if (activeTransaction.needsCustomProtocol()) {
			int protocolID = activeTransaction.getCustomProtocolID();

			if (!supportedProtocolIDs.contains(protocolID))
				return true;
		}

		return false;
	}

	/**
	 * Only STATE_IDLE may start a connection; it moves to CONNECTING under the lock, so concurrent
	 * callers cannot open two GATT connections.
	 */
	private void startConnection() {
		synchronized (this) {
			if (state != STATE_IDLE) {
				return;
			}

			state = STATE_CONNECTING;
		}

		BluetoothManager bluetoothManager = (BluetoothManager) IRManager.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			BluetoothAdapter adapter = bluetoothManager.getAdapter();
			if (adapter != null) {
				// Adapter discovery in progress is cancelled before connecting.
				adapter.cancelDiscovery();
			}
		}

		LOGGER.info("Initiating connection.");

		// A connection is starting, so the scheduled probe is no longer needed.
		SensySDK.removeCallbacks(periodicReconnect);
		gatt = device.connectGatt(IRManager.getContext(), false, this);
		//Wait for onConnectionState
	}

	/**
	 * After a resume, or after a discovery that lacked the service, the cache is refreshed and
	 * discovery is delayed by 500 ms; otherwise discovery starts at once. Both paths arm the 5000
	 * ms discovery timeout.
	 */
	private void startDiscovery(BluetoothGatt gatt) {
		if (deviceWasUpdated || needsGattRefresh) {
			LOGGER.info("Refreshing GATT.");

			refreshDeviceCache(gatt);

			needsGattRefresh = false;
			deviceWasUpdated = false;

			SensySDK.postDelayed(new Runnable() {
				@Override
				public void run() {
					LOGGER.info("Starting GATT Discovery");
					gatt.discoverServices();
					SensySDK.postDelayed(gattDiscoveryTimeout, 5000);
				}
			}, 500);
		} else {
			LOGGER.info("Starting GATT Discovery");

			gatt.discoverServices();
			//Wait for onServicesDiscovered
			SensySDK.postDelayed(gattDiscoveryTimeout, 5000);
		}
	}

	/**
	 * Runs once discovery and the firmware version are done. When protocols exist, two operations
	 * are pushed to the front in reverse, so enabling notifications runs first, then the protocol
	 * read, both ahead of any queued bursts.
	 */
	private void startIROutput() {
		retryCount = 0;

		LOGGER.info("Ready to output on: " + device.getAddress());

		if (!readyToOutput) {
			readyToOutput = true;
			callback.readyToOutput(this);
		}

		if (protocols != null) {
			operationQueue.addFirst(new SupportedProtocolReadOperation());
			operationQueue.addFirst(new EnableNotificationsOperation(protocols));
		}

		runNextOperation();
	}

	/**
	 * Sets firmwareVersionVector and the two update flags. Example: "FW 1.1.4" gives [1, 1, 4];
	 * against the bootloader minimum [1, 2, 0] index 1 gives 1 < 2, so bootloaderUpdateNeeded is
	 * true. The OTA flag compares against the version string from app resources in the same way.
	 */
	private void storeFirmwareVersion(String firmwareVersionString) {
		this.firmwareVersionString = firmwareVersionString;

		List<Integer> currentVersion = parseVersionString(firmwareVersionString);
		firmwareVersionVector = currentVersion;

		String otaVersionString = IRManager.getContext().getResources().getString(R.string.ota_firmware_version);
		List<Integer> productionOTAVector = parseVersionString(otaVersionString);

		String bootloaderVersion = "FW 1.2.0";
		List<Integer> bootloaderVector = parseVersionString(bootloaderVersion);

		firmwareUpdatedNeeded = !isSameOrNewer(productionOTAVector, currentVersion);
		bootloaderUpdateNeeded = !isSameOrNewer(bootloaderVector, currentVersion);

		LOGGER.info("Device firmware version is: " + firmwareVersionString);

		if (firmwareUpdatedNeeded) {
			LOGGER.info("New firmware version: " + otaVersionString + " available");
		}

		if (bootloaderUpdateNeeded) {
			LOGGER.info("Bootloader update is needed.");
		}
	}

	/**
	 * Drops pending work and timers. With an open GATT, onConnectionStateChange finishes the move
	 * to STATE_SUSPENDED; without one the state is set here. readyToOutput is cleared so that the
	 * next startIROutput reports readiness again.
	 */
	private void suspendConnection() {
		synchronized (this) {
			state = STATE_SUSPENDING;
		}

		LOGGER.info("Suspending Connection.");

		transactionQueue.clear();
		operationQueue.clear();
		activeTransaction = null;

		SensySDK.removeCallbacks(periodicReconnect);
		SensySDK.removeCallbacks(delayedRunNextOperation);

		if (gatt != null) {
			gatt.disconnect();
		} else {
			state = STATE_SUSPENDED;
		}

		callback.outputNotPossible(this);
		readyToOutput = false;

		IRManager.triggerNotifyIsSwitchAvailableChanged();
	}

	/**
	 * Public entry point. The pending probe is cancelled because this transaction opens the
	 * connection itself. From STATE_IDLE, startConnection is posted to run later rather than
	 * inside this lock. The transaction is queued before messageQueued, which sends it at once if
	 * the link is in STATE_SENT.
	 */
	public void enqueueTransaction(BLETransaction transaction) {
		synchronized (this) {
			SensySDK.removeCallbacks(periodicReconnect);

			if (state == STATE_IDLE) {
				SensySDK.post(new Runnable() {
					@Override
					public void run() {
						startConnection();
					}
				});
			}

			transactionQueue.add(transaction);
			messageQueued();
		}
	}

	public void forceDisconnect() {
		abortConnection(false);
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public String getDeviceFirmwareVersion() {
		return firmwareVersionString;
	}

	public String getDeviceName() {
		return device.getName();
	}

	/**
	 * Checks run in order, so a non-persistent connection reports "Not Found" in every state
	 * except error.
	 */
	public String getStateName() {
		if (state == STATE_ERROR) {
			return "Error";
		}

		if (!persistConnection) {
			return "Not Found";
		}

		if (state == STATE_DISCONNECTING) {
			return "Disconnecting";
		}

		if (!isReadyToOutput()) {
			return "Connecting";
		}

		return "Connected";
	}

	public boolean isInRange() {
		return isInRange;
	}

	/**
	 * A non-persistent connection counts as ready whenever it is in range, since it connects on
	 * demand; a persistent one only in a connected state.
	 */
	public boolean isReadyToOutput() {
		synchronized (this) {
			return ((!persistConnection) && isInRange) || (persistConnection && (state == STATE_CONNECTED || state == STATE_SENDING || state == STATE_SENT));
		}
	}

	public boolean needsBootloaderUpdate() {
		return bootloaderUpdateNeeded;
	}

	public boolean needsFirmwareUpdate() {
		return firmwareUpdatedNeeded;
	}

	/**
	 * Notifications enabled by EnableNotificationsOperation refresh supportedProtocolIDs, for
	 * example after an upload.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (characteristic.equals(this.protocols)) {
			parseSupportedProtocols();
		}
	}

	/**
	 * The firmware read is handled here rather than by an operation, because it happens before
	 * startIROutput begins pumping. A null string falls back to "FW 1.0". Other reads go to the
	 * current operation.
	 */
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (characteristic.equals(this.deviceFirmwareVersionCharacteristic)) {
			String firmwareVersion = characteristic.getStringValue(0);

			if (firmwareVersion == null) {
				firmwareVersion = "FW 1.0";
			}

			storeFirmwareVersion(firmwareVersion);

			if (callback != null) {
				callback.needFirmwareUpdateChanged(this);
			}
			startIROutput();
		} else {
			if (currentOperation != null) {
				currentOperation.onCharacteristicRead(gatt, characteristic, status);
			}
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (currentOperation != null) {
			currentOperation.onCharacteristicWrite(gatt, characteristic, status);
		}
	}

	/**
	 * CONNECTED starts discovery. DISCONNECTED separates three cases: setup failures with the
	 * listed status codes, planned disconnects or suspends, and any other drop.
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		switch (newState) {
			case BluetoothGatt.STATE_CONNECTED:

				synchronized (this) {
					state = STATE_CONNECTED;
				}

				LOGGER.info("Connected device: " + this.device.getAddress());

				startDiscovery(gatt);
				break;
			case BluetoothGatt.STATE_DISCONNECTED:
				synchronized (this) {
					if ((state == STATE_CONNECTING || state == STATE_CONNECTED) && (status == 62 || status == 34 || status == 133)) {
						// Connection failed while being set up; retry a limited number of times
						this.retryCount++;
						if (this.retryCount < 5) {
							LOGGER.info("Retrying connection.");

							gatt.close();
							state = STATE_IDLE;
							startConnection();
							//Try to connect
						} else {
							LOGGER.info("Retry Count exceeded.");
							abortConnection();
						}

					} else {

						// A planned disconnect or suspend releases the characteristic references
						// and closes the GATT.
						if (state == STATE_DISCONNECTING || state == STATE_SUSPENDING) {
							LOGGER.info("Finished output on: " + device.getAddress());

							protocols = null;
							programUpload = null;
							characteristic = null;
							service = null;

							try {
								this.gatt.close();
							} catch (Exception e) {
								LOGGER.error("Error closing GATT Connection: " + e.toString());
								this.gatt = null;
								break;
							}

							this.gatt = null;

							// A transaction queued while disconnecting was not sent, since
							// messageQueued acts only in STATE_SENT. poll followed by addFirst
							// keeps it at the head, and startConnection reconnects and cancels the
							// probe scheduled just above.
							if (state == STATE_DISCONNECTING) {
								state = STATE_IDLE;
								SensySDK.postDelayed(periodicReconnect, PERIODIC_POLL_INTERVAL + (long) (Math.random() * PERIODIC_POLL_JITTER));
								activeTransaction = null;

								BLETransaction next = transactionQueue.poll();

								if (next != null) {
									activeTransaction = next;
									transactionQueue.addFirst(next);
									startConnection();
								}
							} else {
								state = STATE_SUSPENDED;
							}

						} else {
							// Any other drop is reported with mayExponentialBackoff set to true.
							LOGGER.info("Disconnected from: " + device.getAddress());
							LOGGER.info("Status: " + Integer.toString(status));

							callback.connectionFailure(this, true);
						}
					}
				}
				break;
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (currentOperation != null) {
			currentOperation.onDescriptorWrite(gatt, descriptor, status);
		}
	}

	/**
	 * The timeout is cancelled first. Services and characteristics are matched by the UUIDs in
	 * BLEScanner; the device information service is optional. A missing remote service or code
	 * characteristic sets a cache refresh and runs the timeout handler at once, which counts a
	 * retry and reconnects.
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		SensySDK.removeCallbacks(gattDiscoveryTimeout);
		LOGGER.info("Discovering Characteristics: " + device.getAddress());

		for (BluetoothGattService gattService : gatt.getServices()) {
			if (gattService.getUuid().equals(BLEScanner.remoteService)) {
				this.service = gattService;

				for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
					if (gattCharacteristic.getUuid().equals(BLEScanner.protocolCharacteristics)) {
						protocols = gattCharacteristic;
					}

					if (gattCharacteristic.getUuid().equals(BLEScanner.programUploadCharacteristics)) {
						programUpload = gattCharacteristic;
					}

					if (gattCharacteristic.getUuid().equals(BLEScanner.remoteCodeCharacteristic)) {
						this.characteristic = gattCharacteristic;
					}
				}
			}

			if (gattService.getUuid().equals(BLEScanner.deviceInformationService)) {
				for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
					if (gattCharacteristic.getUuid().equals(BLEScanner.firmwareVersionCharacteristic)) {
						deviceFirmwareVersionCharacteristic = gattCharacteristic;
						deviceInformationService = gattService;
						break;
					}
				}
			}
		}

		if (characteristic == null || service == null) {
			LOGGER.info("Unable to find characteristic and service on device: " + device.getAddress());
			needsGattRefresh = true;
			gattDiscoveryTimeout.run();
		} else {
			if (!readFirmwareVersion()) {
				startIROutput();
			}
		}
	}

	/**
	 * Does nothing when the value is unchanged. The probe runs when the new mode disagrees with
	 * whether the link is up. Switching to persistent while disconnected opens a connection.
	 * Switching to non-persistent while connected sends the probe, after which runNextOperation
	 * disconnects.
	 */
	public void setPersistConnection(boolean persistConnection) {
		synchronized (this) {
			if (this.persistConnection == persistConnection)
				return;

			LOGGER.info("New Persist state: " + Boolean.toString(persistConnection));

			this.persistConnection = persistConnection;
			if ((this.persistConnection != (state == STATE_CONNECTED || state == STATE_SENDING || state == STATE_SENT))
				) {
				periodicReconnect.run();
			}
		}

		IRManager.triggerNotifyIsSwitchAvailableChanged();
		IRManager.getInstance().checkIRDevice();
	}

	/**
	 * Repeated values are ignored; otherwise it suspends or resumes.
	 */
	public void setSuspendConnection(boolean suspendConnection) {
		if (this.suspendConnection == suspendConnection)
			return;

		this.suspendConnection = suspendConnection;
		if (this.suspendConnection) {
			suspendConnection();
		} else {
			resumeConnection();
		}
	}

	public interface IBLEConnectionCallback {
		/**
		 * mayExponentialBackoff is true for errors and unexpected drops, and false for
		 * forceDisconnect.
		 */
		void connectionFailure(BLEConnection request, boolean mayExponentialBackoff);

		void outputNotPossible(BLEConnection request);

		void readyToOutput(BLEConnection request);

		void needFirmwareUpdateChanged(BLEConnection request);
	}

	/**
	 * Captures the GATT and target characteristic when the transaction is converted. The default
	 * write type waits for the device's response, which arrives through onCharacteristicWrite.
	 */
	private class CharacteristicWriteOperation extends BluetoothOperation {
		private BluetoothGatt gatt;
		private BluetoothGattCharacteristic characteristic;
		private byte[] data;

		CharacteristicWriteOperation(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
			this.gatt = gatt;
			this.characteristic = characteristic;
			this.data = data;
		}

		@Override
		public void execute() {
			BLEConnection.LOGGER.info("Writing Characteristic: " + deviceAddress);

			this.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			this.characteristic.setValue(data);
			this.gatt.writeCharacteristic(this.characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Finishes on the next write callback, whatever its status.
			markSuccess();
		}
	}

	/**
	 * Queued after the upload chunks. After 10 ms it finishes at once if the protocol is already
	 * listed, for example through a notification; otherwise it re-reads the protocol list through
	 * the parent's execute.
	 */
	private class CheckIfSupportedProtocolOperation extends SupportedProtocolReadOperation {
		private int protocolID;

		CheckIfSupportedProtocolOperation(int protocolID) {
			this.protocolID = protocolID;
		}

		@Override
		public void execute() {
			SensySDK.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (supportedProtocolIDs.contains(protocolID)) {
						BLEConnection.LOGGER.info("Protocol " + protocolID + " is already supported");
						markSuccess();
					} else {
						CheckIfSupportedProtocolOperation.super.execute();
					}
				}
			}, 10);
		}
	}

	/**
	 * Enables notifications locally and writes ENABLE_NOTIFICATION_VALUE to the config descriptor.
	 * It finishes on the matching descriptor write, or at once when the descriptor is absent.
	 */
	private class EnableNotificationsOperation extends BluetoothOperation {
		private BluetoothGattDescriptor descriptor;
		private BluetoothGattCharacteristic characteristic;

		public EnableNotificationsOperation(BluetoothGattCharacteristic characteristic) {
			this.characteristic = characteristic;
		}

		@Override
		public void execute() {
			gatt.setCharacteristicNotification(characteristic, true);

			descriptor = characteristic.getDescriptor(BLEScanner.configDescriptor);
			if (descriptor == null) {
				markSuccess();
			} else {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

				gatt.writeDescriptor(descriptor);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (descriptor.equals(this.descriptor)) {
				markSuccess();
			}
		}
	}

	/**
	 * Extends BluetoothGattCallback to reuse its method signatures; BLEConnection forwards its
	 * callbacks to the current operation. Both mark methods set STATE_SENT so that
	 * runNextOperation's guard passes, and post the pump instead of calling it inside the GATT
	 * callback.
	 */
	private abstract class BluetoothOperation extends BluetoothGattCallback {
		private boolean finished = false;
		private boolean successful = false;

		public abstract void execute();

		public boolean isFailure() {
			return finished && !successful;
		}

		public boolean isFinished() {
			return finished;
		}

		public boolean isSuccessful() {
			return finished && successful;
		}

		protected void markFailed() {
			synchronized (BLEConnection.this) {
				state = STATE_SENT;
			}

			finished = true;
			successful = false;

			SensySDK.post(new Runnable() {
				@Override
				public void run() {
					BLEConnection.this.runNextOperation();
				}
			});
		}

		protected void markSuccess() {
			synchronized (BLEConnection.this) {
				state = STATE_SENT;
			}

			finished = true;
			successful = true;

			SensySDK.post(new Runnable() {
				@Override
				public void run() {
					BLEConnection.this.runNextOperation();
				}
			});
		}

		public void reset() {
			finished = false;
			successful = false;
		}

	}

	/**
	 * Reads the protocols characteristic and finishes only on the read callback for that
	 * characteristic; without one it finishes at once.
	 */
	private class SupportedProtocolReadOperation extends BluetoothOperation {
		@Override
		public void execute() {
			if (protocols != null) {
				LOGGER.info("Reading supported Protocols");
				gatt.readCharacteristic(protocols);
			} else {
				markSuccess();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (characteristic.equals(BLEConnection.this.protocols)) {
				parseSupportedProtocols();
				markSuccess();
			}
		}
	}
}
