/*
 * Finds ADB devices on the local network. buildSubnetTargets turns the Wi-Fi address into a list
 * of /24 hosts on port 5555. scan drains that list with worker threads that first probe the port
 * and then try a full ADB connect and authenticate; each device that authenticates is added to
 * foundDevices and reported to the listener. scan blocks until all workers finish, and the static
 * stopped flag set by stop() ends the workers of every instance after their current target.
 */
package com.evlerio.phone.remotecontroller.adb;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdbDeviceScanner {

	public static int getWifiIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return 0;
		}
		WifiInfo wi = wm.getConnectionInfo();
		if (wi == null) {
			return 0;
		}
		// Returns 0 when the Wi-Fi service or its connection info is missing, which
		// buildSubnetTargets treats as no address.
		return wi.getIpAddress(); // lowest byte holds the first octet
	}

	public interface DeviceFoundListener {
		void onDeviceFound(String ip, int port, String product, String model, String serial);
	}

	public final class AdbEndpoint {
		public String host;
		public int port;

		public AdbEndpoint(String host) {
			super();
			this.host = host;
			this.port = 5555;
		}

	}

	// one target for every other host of the own /24 subnet
	private ArrayList<AdbEndpoint> buildSubnetTargets(int myIp) {
		if (myIp == 0) {
			return null;
		}
		int ipa = myIp & 0xFF, ipb = (myIp >> 8) & 0xFF;
		int ipc = (myIp >> 16) & 0xFF, ipd = (myIp >> 24) & 0xFF;
		ArrayList<AdbEndpoint> targets = new ArrayList<AdbDeviceScanner.AdbEndpoint>();
		String ip = null;
		for (int i = 1; i < 256; i++) {
			if (i == ipd) {// skip mine
				continue;
			}
			ip = ipa + "." + ipb + "." + ipc + "." + i;
			targets.add(new AdbEndpoint(ip));
		}
		return targets;
	}

	private static AtomicBoolean stopped = new AtomicBoolean(false);

	public static void stop() {
		stopped.set(true);
	}

	private boolean isPortOpen(final String host, final int port) {
		boolean result = false;
		InetSocketAddress socketAddress = new InetSocketAddress(host, port);
		try {
			Socket socket = new Socket();
			socket.connect(socketAddress, connectTimeout);
			socket.close();
			result = true;
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	private ArrayList<AdbEndpoint> pendingTargets;
	public ArrayList<AdbEndpoint> foundDevices = new ArrayList<AdbDeviceScanner.AdbEndpoint>();
	/**
	 * Probe timeout in milliseconds, so an unreachable host can hold a worker for up to three
	 * seconds.
	 */
	private int connectTimeout = 3 * 1000;
	private DeviceFoundListener listener = null;

	private ArrayList<AdbEndpoint> getFoundDevices() {
		return foundDevices;
	}

	/**
	 * Workers remove entries from targets itself, so the caller's list shrinks as the scan runs.
	 */
	public final void scan(ArrayList<AdbEndpoint> targets, int threadNumber, DeviceFoundListener listener) {
		if (targets == null || targets.size() <= 0) {
			return;
		}
		// With a single target, only one worker is started.
		if (2 > targets.size()) {
			threadNumber = targets.size();
		}
		this.pendingTargets = targets;
		this.foundDevices.clear();
		this.listener = listener;
		stopped.set(false);
		ArrayList<Thread> workers = new ArrayList<Thread>();
		for (int i = 0; i < threadNumber; i++) {
			// Pauses one second before every tenth worker, including the first; 25 workers mean
			// three pauses.
			if (i % 10 == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Thread t = new Thread() {
				@Override
				public final void run() {
					while (!AdbDeviceScanner.stopped.get()) {
						// get one target
						AdbEndpoint target = null;
						synchronized (pendingTargets) {
							if (pendingTargets.size() == 0) {
								return;
							}
							target = pendingTargets.remove(0);
						}
						String mAndroidIP = target.host;
						new StringBuilder(" adb scan: ").append(mAndroidIP);
						if (isPortOpen(target.host, target.port)) {
							// synchronized the add operation
							synchronized (foundDevices) {
								// Runs under the foundDevices lock, so ADB handshakes and listener
								// calls happen one at a time across workers.
								AdbClient newClient = new AdbClient();
								if (newClient.connect(target.host, target.port)) {
									if (newClient.authenticate()) {
										new StringBuilder(" new adb device: ").append(mAndroidIP);
										foundDevices.add(target);
										if (AdbDeviceScanner.this.listener != null) {
											AdbDeviceScanner.this.listener.onDeviceFound(target.host, target.port, newClient.getProduct(),
													newClient.getModel(), newClient.getSerial());
										}
									}
									newClient.close();
								}
							}
						}

						try {
							// wait for a while
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			t.start();
			workers.add(t);
		}

		for (int i = 0; i < workers.size(); i++) {
			try {
				workers.get(i).join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		stopped.set(false);
		this.listener = null;

	}

}
