/*
 * Finds Wi-Fi remotes advertised over DNS-SD as "_sensy-remote._tcp.", resolves each one to a
 * host, and keeps one DeviceConfig per distinct host in foundDevices. startScan starts discovery
 * with this object as the listener and schedules stopScan after 10 s. Each new host moves that
 * deadline to 3 s later. stopScan publishes foundDevices to RemoteManager.availableWifiDevices and
 * posts WifiDevicesFoundEvent. The first resolved service can also be registered with IRManager as
 * the active WifiRemote. wifiRemote, registered, isScanning and foundDevices are shared between
 * the NSD callbacks and callers, and most accesses lock on this instance.
 */
package co.ralderia.sensy.infrared.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.WifiDevicesFoundEvent;
import co.ralderia.sensy.infrared.IRManager;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost.DeviceConfig;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@TargetApi(16)
public class WifiScanner implements NsdManager.DiscoveryListener {
	private static Logger LOGGER = new Logger(WifiScanner.class.getName());

	private NsdManager nsdManager;
	private WifiRemote wifiRemote;
	/**
	 * Stops a second discovery from starting while one is running; startScan sets it and stopScan
	 * clears it.
	 */
	private boolean isScanning = false;

	/**
	 * Marks that a WifiRemote has been registered during the current scan, so later resolutions
	 * don't register another; startScan resets it.
	 */
	private boolean registered = false;

	// Sometimes, we get one  NSDERROR: 3, for FAILURE_ALREADY_ACTIVE cases
	int resolveRetryCount = 0;


	/**
	 * Indexed directly by the NSD error code in onResolveFailed, so each entry's position must
	 * equal the code it describes.
	 */
	ArrayList<String> NSDErrors = new ArrayList<String>() {{
		add("FAILURE_INTERNAL_ERROR");
		add("NSD_STATE_DISABLED");
		add("NSD_STATE_ENABLED");
		add("FAILURE_ALREADY_ACTIVE: Indicates that the operation failed because it is already active.");
		add("FAILURE_MAX_LIMIT: Indicates that the operation failed because the maximum outstanding requests from the applications have reached");
	}};


	/**
	 * Resolving calls itself again on FAILURE_ALREADY_ACTIVE. The counter is shared by all
	 * services and is reset only in stopScan, so a whole scan gets 99 retries in total: the values
	 * 1 to 99 after the increment retry, and 100 gives up.
	 */
	private void startResolveService(final NsdServiceInfo serviceInfo) {
		NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener() {
			@Override
			public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
				LOGGER.info("Resolve Failed: " + serviceInfo + "\tError Code: " + errorCode);
				LOGGER.info(NSDErrors.get(errorCode));
				switch (errorCode) {
					case NsdManager.FAILURE_ALREADY_ACTIVE:
						resolveRetryCount++;
						if (resolveRetryCount < 100) {
							startResolveService(serviceInfo);
						} else {
							LOGGER.info("Wifi: BREAKING OUT of retrying to resolve");
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onServiceResolved(NsdServiceInfo serviceInfo) {
				LOGGER.info("Service Resolved: " + serviceInfo);
				InetAddress host = serviceInfo.getHost();
				int port = serviceInfo.getPort();

				LOGGER.info("Resolved Device: " + serviceInfo.getServiceName());
				PackageManager pm = IRManager.getContext().getPackageManager();

				// Only on leanback (TV) devices, a host that is neither wildcard nor loopback is
				// kept only if getByInetAddress finds a local interface bound to that exact
				// address. Otherwise, or on SocketException, the result is dropped and no device
				// is recorded.
				if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
					// Device Type: TV
					host = serviceInfo.getHost();

					// Only accept remotes reachable through a local network interface.
					if (!host.isAnyLocalAddress() && !host.isLoopbackAddress()) {
						try {
							NetworkInterface iface = NetworkInterface.getByInetAddress(host);
							if (iface==null) {
								LOGGER.info("Ignoring Non-local Wifi Remote: " + host.toString());
								return;
							}
						} catch (SocketException e) {
							LOGGER.info("Ignoring Non-local Wifi Remote: " + host.toString());
							return;
						}
					}
				}

				synchronized (WifiScanner.this) {
					Boolean isNewDevice = true;
					DeviceConfig device = new DeviceConfig(host, serviceInfo.getServiceName());
					LOGGER.info("Size of Found Devices is " + foundDevices.size());
					// Hosts are compared by toString(), so two service names on the same IP keep
					// only the first DeviceConfig.
					for (DeviceConfig foundDevice : foundDevices) {
						if (foundDevice.ip.toString().equals(host.toString())) {
							LOGGER.info("Found the Same Device. " + foundDevice.ip.toString() + ". Breaking Out...");
							isNewDevice = false;
							break;
						}
					}
					if (isNewDevice) {
						addCandidateDevice(device);
						LOGGER.info("Added Device: " + host.toString());
					}

					// This runs even for a duplicate host, so whichever service resolves first is
					// registered with its resolved port, unless BLE is connected.
					synchronized (WifiScanner.this) {
						if (!registered && !IRManager.getInstance().isBLEConnected()) {
							wifiRemote = new WifiRemote(host, port, serviceInfo.getServiceName(), false);
							IRManager.getInstance().registerWifiRemote(wifiRemote);
							registered = true;
						}
					}
				}
			}
		};
		nsdManager.resolveService(serviceInfo, resolveListener);
	}

	/**
	 * Filled by onServiceResolved and read by stopScan under the lock; startScan clears it outside
	 * the lock.
	 */
	private ArrayList<DeviceConfig> foundDevices = new ArrayList<>();

	/**
	 * Replaces the pending stop with one 3 s from now, which also cancels startScan's 10 s timer.
	 * For example, devices found at 2 s and 4 s end the scan at 7 s. A steady stream of devices
	 * can keep it running past 10 s.
	 */
	protected void addCandidateDevice(DeviceConfig device) {
		LOGGER.info("Adding Candidate Device: " + device.ip.toString());
		foundDevices.add(device);
		SensySDK.removeCallbacks(stopScanning);
		LOGGER.info( "Scanning for +3s");
		SensySDK.postDelayed(stopScanning, 3000);
	}


	/**
	 * Uses the fixed port 7367 instead of a resolved port, and registers without checking BLE or
	 * the current registration.
	 */
	protected void connectDevice(DeviceConfig device) {
		wifiRemote = new WifiRemote(device.ip, 7367, device.name, false);
		IRManager.getInstance().registerWifiRemote(wifiRemote);
		registered = true;
	}

	/**
	 * Probes each device in sequence with a test-mode WifiRemote (last argument true), waiting 300
	 * ms per device before reading its status. This blocks the caller for about 0.3 s per device.
	 * Results are keyed by host address, and a host that gave no status maps to null. If exactly
	 * one host answers, a normal remote for it is registered with that status. If several answer,
	 * their statuses are rewritten and nothing is registered. If none answer, nothing changes.
	 */
	public Map<String,WifiRemoteHost.DeviceStatus> evaluateAvailableHosts(ArrayList<DeviceConfig> devices) {
		Map<String,WifiRemoteHost.DeviceStatus> deviceStatuses = new HashMap<>();
		ArrayList<DeviceConfig> workingDevices = new ArrayList<>();

		for (DeviceConfig device : devices) {
			InetAddress host = device.ip;

			LOGGER.info("Initialize test for " + device.name);
			wifiRemote = new WifiRemote(host, 7367, device.name, true);
			try {
				LOGGER.info("Waiting for 300 ms before getting status_verbose");
				Thread.sleep(300);
			} catch (InterruptedException e) {
				LOGGER.info("sleep Failed");
				// Restores the interrupt flag and goes on, so every later sleep in the loop throws
				// at once and those devices are read without the wait.
				Thread.currentThread().interrupt();
			}
			deviceStatuses.put(device.ip.getHostAddress(), wifiRemote.status);
			if (wifiRemote.status != null) {
				workingDevices.add(device);
			}
		}
		if (workingDevices.size() == 1) {
			DeviceConfig workingDevice = workingDevices.get(0);
			InetAddress host = workingDevice.ip;
			wifiRemote = new WifiRemote(host, 7367, workingDevice.name, false);
			wifiRemote.status = deviceStatuses.get(host.getHostAddress());
			IRManager.getInstance().registerWifiRemote(wifiRemote);
			registered = true;
		} else if (workingDevices.size() > 1) {
			for (DeviceConfig workingDevice : workingDevices) {
				WifiRemoteHost.DeviceStatus deviceStatus = deviceStatuses.get(workingDevice.ip.getHostAddress());
				// Keeps the hdmi, provider, manufacturer and selected-remote values, and fixes the
				// first four arguments to 2, true, true, true for every responding host.
				WifiRemoteHost.DeviceStatus newDeviceStatus = new WifiRemoteHost.DeviceStatus(
						2,
						true,
						true,
						true,
						deviceStatus.hdmiValue,
						deviceStatus.tvProviderValue,
						deviceStatus.tvManufacturerValue,
						deviceStatus.selectedRemote
				);
				deviceStatuses.put(workingDevice.ip.getHostAddress(), newDeviceStatus);
			}
		}
		LOGGER .info("Finished evaluating " + Integer.toString(devices.size()) + " device(s). Report: ");
		LOGGER .info(deviceStatuses.toString());
		return deviceStatuses;
	}

	/**
	 * Kept as a single instance so removeCallbacks can cancel it by identity when the deadline is
	 * moved.
	 */
	private Runnable stopScanning = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	@Override
	public void onDiscoveryStarted(String regType) {
		LOGGER.info("Started Wifi Discovery");
	}

	@Override
	public void onDiscoveryStopped(String serviceType) {
		LOGGER.info("Stopped Wifi Discovery");
	}

	@Override
	public void onServiceFound(NsdServiceInfo service) {
		// Only an exact match on the service type string is resolved.
		if ( !service.getServiceType().equals("_sensy-remote._tcp.") ){
			LOGGER.info("Ignoring random Wifi Device");
		} else {
			LOGGER.info("Found NSD Service. Resolving");
			startResolveService(service);
		}
	}

	@Override
	public void onServiceLost(NsdServiceInfo serviceInfo) {
		// Disconnects the current remote when any service is lost, not only the one it was
		// connected to.
		synchronized (this) {
			if (wifiRemote != null) {
				LOGGER.info( "WiFi Service Lost. Disconnecting.");
				wifiRemote.disconnect();
				wifiRemote = null;
				LOGGER .info("Should checkIRDevice be called?");
			}
		}
	}

	@Override
	public void onStartDiscoveryFailed(String serviceType, int errorCode) {
		LOGGER.info("Start discovery failed: " + serviceType);
	}

	@Override
	public void onStopDiscoveryFailed(String serviceType, int errorCode) {
		LOGGER.info("Stop discovery failed: " + serviceType);
	}

	/**
	 * With forceScan, the current connection is dropped first. The published device list is also
	 * emptied, and the event is posted so listeners see an empty list. Without forceScan, the
	 * method returns early if a Wi-Fi remote is already usable or if a scan is running.
	 */
	public void startScan(boolean forceScan) {
		LOGGER.info("In startScan with forceScan as: " + forceScan);
		synchronized (this) {
			if (forceScan) {

				if (IRManager.getInstance().isWifiUsable()) {
					LOGGER.info( "Disconnecting WiFi Remote");
					IRManager.getInstance().disconnectWifiRemote();
				}
				RemoteManager.availableWifiDevices.clear();
				LOGGER.info( "Clearing Available WiFi Devices");
				SensySDK.getEventBus().post(new WifiDevicesFoundEvent());
				wifiRemote = null;
			}

			if (IRManager.getInstance().isWifiUsable()) {
				LOGGER.info( "Already Connected to a WiFiRemote, Returning out");
				return;
			}
			wifiRemote = null;

			// Already THIS is scanning
			if (isScanning) {
				LOGGER.info( "Already isScanning. Returning.");
				return;
			}

			LOGGER.info("Setting isScanning to True");
			isScanning = true;
		}


		// These resets run outside the lock, after isScanning has been claimed.
		registered = false;
		foundDevices.clear();

		if (nsdManager == null) {
			nsdManager = (NsdManager) IRManager.getContext().getSystemService(Context.NSD_SERVICE);
		}
		// Discovery results come back through this object's DiscoveryListener callbacks. The 10 s
		// timer is the upper bound unless addCandidateDevice moves it.
		nsdManager.discoverServices("_sensy-remote._tcp.", NsdManager.PROTOCOL_DNS_SD, this);
		LOGGER.info("Scanning for 10s");
		SensySDK.postDelayed(stopScanning, 10000);
	}

	/**
	 * Can run from the timer or be called directly. It fetches NsdManager again, so it also works
	 * when startScan never set it.
	 */
	public void stopScan() {
		LOGGER.info("Inside stopScan");
		SensySDK.removeCallbacks(stopScanning);

		nsdManager = (NsdManager) IRManager.getContext().getSystemService(Context.NSD_SERVICE);

		this.resolveRetryCount = 0;
		try {
			// Android throws IllegalArgumentException when this listener isn't registered, for
			// example when no discovery is active; it is only printed.
			nsdManager.stopServiceDiscovery(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		synchronized (this) {
			LOGGER .info("Setting isScanning to False");
			isScanning = false;
		}
		LOGGER.info("Stopped Scan. Here are the devices found:");
		// The published list is replaced by this scan's results before the event is posted, so
		// listeners read the new list.
		RemoteManager.availableWifiDevices.clear();
		synchronized (this) {
			for (DeviceConfig device : foundDevices) {
				LOGGER.info("Name: " + device.name + ", IP: " + device.ip.toString());
				RemoteManager.availableWifiDevices.add(device);
			}
		}
		LOGGER.info("Sending it to Sensy Home Fragment.. I guess. Posting Event");
		SensySDK.getEventBus().post(new WifiDevicesFoundEvent());
	}

}
