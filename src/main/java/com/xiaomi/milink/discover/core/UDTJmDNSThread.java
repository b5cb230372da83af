/*
 * Runs a looper thread that owns a single JmDNS instance, through which local services are
 * registered and removed and remote service types are watched. The public post methods queue work
 * on this thread's Handler, so creating, resetting, registering, subscribing and closing all run
 * in order on one thread. JmDNS callbacks are also re-posted there, where the full service details
 * are looked up and passed to the UDTDiscoverManager. The instance is bound to a local IPv4
 * address chosen by NetInfoA or NetInfoB, and mJmDNSLock guards creating, closing, registering and
 * removing. Post calls made before run() creates the Handler only log an error, and quitting the
 * looper closes JmDNS and releases the Wi-Fi multicast lock.
 */
package com.xiaomi.milink.discover.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import javax.jmdns.impl.HostInfo;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import com.evlerio.airkan.common.ServiceEntry;
import com.xiaomi.milink.udt.common.UDTCommon;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;

import mitv.network.ethernet.EthernetManager;

public class UDTJmDNSThread extends Thread {
	public static final String TAG = "UDTJmDNSThread";

	/**
	 * Receives JmDNS callbacks and reduces each event to a ServiceEntry holding only name and
	 * type. The rest of the entry is filled in later on the handler thread. Type and subtype
	 * notifications are not forwarded.
	 */
	public class JmDNSListener implements ServiceListener, ServiceTypeListener {

        /**
         * Port, addresses and text are left unset here because onServiceInform and onServiceRemove
         * read them from JmDNS on the handler thread.
         */
        private ServiceEntry createServiceData(ServiceEvent event) {
            ServiceEntry data = new ServiceEntry();
            data.name = event.getName();
            data.type = event.getType();
            return data;
        }

        @Override
        public void serviceAdded(ServiceEvent event) {
            final ServiceEntry data = createServiceData(event);

            new StringBuilder("Service Added: ").append(data.name).append(".").append(data.type);

            // Added and resolved events take the same path, so the manager may be informed more
            // than once for one service.
            onServiceInform(data);
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            final ServiceEntry data = createServiceData(event);

            new StringBuilder("Service Removed: ").append(data.name).append(".").append(data.type);

            onServiceRemove(data);
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            final ServiceEntry data = createServiceData(event);

            new StringBuilder("Service Resolved: ").append(data.name).append(".").append(data.type);

            onServiceInform(data);
        }

        /**
         * Only builds a string; nothing reaches the discover manager for new types.
         */
        @Override
        public void serviceTypeAdded(ServiceEvent event) {
            new StringBuilder("TYPE: ").append(event.getType());
        }

        @Override
        public void subTypeForServiceTypeAdded(ServiceEvent event) {
            new StringBuilder("SUBTYPE: ").append(event.getType());
        }

        public JmDNSListener() {
            super();
        }

    }

    /**
     * Address lookup used when ethernet is supported: checks Wi-Fi DHCP first, then
     * EthernetManager DHCP, then falls back to scanning network interfaces.
     */
    public static class NetInfoA {

        @SuppressWarnings("unused")
        private static InetAddress getAddress(Context context, int[] netmask) {
            InetAddress address = null;
            Boolean wifi;
            Boolean etherNet;

            wifi = etherNet = false;

            if (null == netmask) {
                Log.e(UDTJmDNSThread.TAG, "invalid parameter.");

                return address;
            }

            try {
                final ConnectivityManager connectivity =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivity == null) {
                    Log.w(UDTJmDNSThread.TAG, "connectivity manager is null");
                    return address;
                }

                NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

                if (netInfo != null) {
                    if (netInfo.isConnected()) {
                        // A connected network that is neither Wi-Fi nor ethernet returns null at
                        // once, without trying the interface scan.
                        switch (netInfo.getType()) {
                            case ConnectivityManager.TYPE_WIFI:
                                wifi = true;
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                etherNet = true;
                                break;
                            default:
                                Log.e(UDTJmDNSThread.TAG,
                                        "Unknown active connectivity: " + netInfo.getType());
                                return null;
                        }
                    }

                    if (wifi) {
                        final WifiManager wifiManager =
                                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                        // When Wi-Fi is disabled or the manager is missing, the method continues
                        // to the ethernet check and then to the scan.
                        if (wifiManager != null
                                && WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                            DhcpInfo info = wifiManager.getDhcpInfo();
                            // DhcpInfo stores the address lowest byte first, so int2bytes reverses
                            // it into network order before InetAddress is built.
                            address = InetAddress.getByAddress(UDTJmDNSThread.int2bytes(
                                    info.ipAddress));
                            netmask[0] = info.netmask;
                            new StringBuilder("get wifi IP: ").append(address);

                            return address;
                        }
                    }

                    if (etherNet) {
                        final EthernetManager ethernetManager = EthernetManager.getInstance();

                        // Only an EthernetManager state equal to 2 is accepted; any other state
                        // falls through to the interface scan.
                        if (ethernetManager != null
                                && 2 == ethernetManager.getState()) {
                            DhcpInfo info = ethernetManager.getDhcpInfo();
                            address = InetAddress.getByAddress(UDTJmDNSThread.int2bytes(
                                    info.ipAddress));
                            netmask[0] = info.netmask;
                            new StringBuilder("get ethernet IP:").append(address);
                            return address;
                        }
                    }

                    // Fall back to the IPv4 address of the last non-loopback interface
                    for (final Enumeration<NetworkInterface> e =
                            NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
                        final NetworkInterface networkInterface = e.nextElement();

                        new StringBuilder("DisplayName:").append(networkInterface.getDisplayName());
                        new StringBuilder("Name:").append(networkInterface.getName());

                        if (networkInterface.isLoopback()) {
                            continue;
                        }

                        // The inner break stops at the first IPv4 address of an interface, but the
                        // outer loop continues, so a later interface overwrites an earlier one. If
                        // no interface has IPv4, address stays null.
                        for (final Enumeration<InetAddress> enumIpAddr =
                                networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            final InetAddress inetAddress = enumIpAddr.nextElement();

                            if (inetAddress instanceof Inet4Address) {
                                address = inetAddress;
                                new StringBuilder("IP:").append(address.getHostAddress());
                                break;
                            } else if (inetAddress instanceof Inet6Address) {
                                new StringBuilder("IPv6:").append(inetAddress.getHostAddress());
                            } else {
                                Log.w(UDTJmDNSThread.TAG, "invalid ip");
                            }
                        }
                    }

                    new StringBuilder("IP: ").append(address);
                    // The scan path always reports a netmask of 0, even when no address was found.
                    netmask[0] = 0;
                } else {
                    Log.e(UDTJmDNSThread.TAG, "There is no activeConnectivity");
                }
            } catch (Exception ex) {
                // Any failure, such as a SocketException from the scan or a bad byte array, makes
                // the result null.
                ex.printStackTrace();
                address = null;
            }

            return address;
        }

    }

    /**
     * Same lookup as NetInfoA without the EthernetManager step: a connected ethernet network is
     * only accepted as valid and then resolved through the interface scan.
     */
    public static class NetInfoB {

        @SuppressWarnings("unused")
        private static InetAddress getAddress(Context context, int[] netmask) {
            InetAddress address = null;
            Boolean wifi = false;

            if (null == netmask) {
                Log.e(UDTJmDNSThread.TAG, "invalid parameter.");

                return address;
            }

            try {
                final ConnectivityManager connectivity =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivity == null) {
                    Log.w(UDTJmDNSThread.TAG, "connectivity manager is null");
                    return address;
                }

                NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

                if (netInfo != null) {
                    if (netInfo.isConnected()) {
                        switch (netInfo.getType()) {
                            case ConnectivityManager.TYPE_WIFI:
                                wifi = true;
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                // Ethernet is listed so it does not reach the default branch and
                                // return null; its address comes from the scan below.
                                break;
                            default:
                                Log.e(UDTJmDNSThread.TAG,
                                        "Unknown active connectivity: " + netInfo.getType());
                                return null;
                        }
                    }

                    if (wifi) {
                        final WifiManager wifiManager =
                                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                        if (wifiManager != null
                                && WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                            DhcpInfo info = wifiManager.getDhcpInfo();
                            address = InetAddress.getByAddress(UDTJmDNSThread.int2bytes(
                                    info.ipAddress));
                            netmask[0] = info.netmask;
                            new StringBuilder("get wifi IP: ").append(address);

                            return address;
                        }
                    }

                    // Fall back to the IPv4 address of the last non-loopback interface
                    for (final Enumeration<NetworkInterface> e =
                            NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
                        final NetworkInterface networkInterface = e.nextElement();

                        new StringBuilder("DisplayName:").append(networkInterface.getDisplayName());
                        new StringBuilder("Name:").append(networkInterface.getName());

                        if (networkInterface.isLoopback()) {
                            continue;
                        }

                        for (final Enumeration<InetAddress> enumIpAddr =
                                networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            final InetAddress inetAddress = enumIpAddr.nextElement();

                            if (inetAddress instanceof Inet4Address) {
                                address = inetAddress;
                                new StringBuilder("IP:").append(address.getHostAddress());
                                break;
                            } else if (inetAddress instanceof Inet6Address) {
                                new StringBuilder("IPv6:").append(inetAddress.getHostAddress());
                            } else {
                                Log.w(UDTJmDNSThread.TAG, "invalid ip");
                            }
                        }
                    }

                    new StringBuilder("IP: ").append(address);
                    netmask[0] = 0;
                } else {
                    Log.e(UDTJmDNSThread.TAG, "There is no activeConnectivity");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                address = null;
            }

            return address;
        }
    }

	private final Context mContext;
	private final UDTDiscoverManager mDiscoverManager;
	private final boolean mIsSupportEthernet;
	/**
	 * True only while Looper.loop() is running inside run().
	 */
	private volatile AtomicBoolean mIsRunning = new AtomicBoolean(false);
	/**
	 * A zero-length array used only as a monitor for creating, closing, registering, removing and
	 * checking mJmDNS.
	 */
	private byte[] mJmDNSLock = new byte[0];
	/**
	 * Created and acquired once at the start of run() and released after the loop ends.
	 */
	private WifiManager.MulticastLock mMulticastLock = null;
	private JmDNSListener mJmDNSListener = new JmDNSListener();
	/**
	 * Overwritten by both startJmDNS and isJmDNSServiceAlive with the latest detected address.
	 */
	private InetAddress mLocalAddress = null;
	/**
	 * Null until run() creates it, and every post method checks it before queueing.
	 */
	private Handler mJmDNSHandler = null;
	/**
	 * Null before startJmDNS succeeds, after closeJmDNS, or when creation failed. Registration and
	 * lookups then do nothing, or return -1.
	 */
	private JmDNS mJmDNS = null;

	/**
	 * Ethernet support is read once, which fixes whether NetInfoA or NetInfoB picks the address
	 * for the thread's whole life.
	 */
	public UDTJmDNSThread(Context inContext, UDTDiscoverManager inDiscoverManager) {
		mContext = inContext;
		mDiscoverManager = inDiscoverManager;
		mIsSupportEthernet = UDTCommon.isSupportEthernet();
	}

	/**
	 * Keeps Wi-Fi multicast packets, which mDNS needs, from being filtered. The lock is reference
	 * counted and acquired once here, so the single release in releaseWiFiMulticastLock balances
	 * it.
	 */
	private void acquireWiFiMulticastLock() {
		final WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		if (mMulticastLock == null) {
			mMulticastLock = wifiManager.createMulticastLock("UDTDiscover");
			mMulticastLock.setReferenceCounted(true);
			mMulticastLock.acquire();
		}
	}

	/**
	 * Unregistering and closing are wrapped separately, so a failed unregister still lets close
	 * run. mJmDNS is cleared in any case, so the next startJmDNS creates a fresh instance.
	 */
	private void closeJmDNS() {
		synchronized (mJmDNSLock) {
			if (mJmDNS != null) {
				try {
					mJmDNS.unregisterAllServices();
				} catch (Exception exception) {
					Log.e(TAG, "unregisterAllServices error:" + exception.toString());
				}

				try {
					((JmDNSImpl) mJmDNS).close();
				} catch (Exception exception) {
					Log.e(TAG, "Close JmDNS failed: " + exception.toString());
				}

				mJmDNS = null;
			}
		}
	}

	// Converts a DhcpInfo address int (lowest byte first) into address bytes
	private static byte[] int2bytes(int num) {
		byte[] byteNum = new byte[4];
		// Example: num 0x0101A8C0 gives bytes C0 A8 01 01, which is 192.168.1.1.
		byteNum[3] = (byte) (0xFF & (num >> 24));
		byteNum[2] = (byte) (0xFF & (num >> 16));
		byteNum[1] = (byte) (0xFF & (num >> 8));
		byteNum[0] = (byte) (0xFF & num);
		return byteNum;
	}

	/**
	 * A registered service matches when its name starts with the given name and its type equals
	 * the given type, ignoring case. For example, "Room" matches a stored "Room (2)". Called from
	 * registService while it holds mJmDNSLock.
	 */
	private boolean isServiceAlreadyRegist(ServiceEntry inServiceData) {
		for (final ServiceInfo entry : ((JmDNSImpl) mJmDNS).getServices().values()) {
			if (entry.getName().startsWith(inServiceData.name)
					&& inServiceData.type.equalsIgnoreCase(entry.getType())) {
				new StringBuilder("Exist: ").append(entry.getName()).append(entry.getType()).append(entry.getPort());
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs on the handler thread and copies the name and type into a new entry, so the listener's
	 * object is left unchanged. Port, addresses and TXT bytes come from the JmDNS cache. Nothing
	 * is forwarded if JmDNS has been closed or the service has no info.
	 */
	private void onServiceInform(final ServiceEntry inServiceData) {
		mJmDNSHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mJmDNS != null) {
					ServiceEntry serviceData = new ServiceEntry();
					serviceData.type = inServiceData.type;
					serviceData.name = inServiceData.name;
					ServiceInfo entry = ((JmDNSImpl) mJmDNS).getServiceInfo(serviceData.type, serviceData.name);

					if (entry != null) {
						serviceData.port = entry.getPort();
						serviceData.addresses = entry.getHostAddresses();
						// The whole TXT record byte array is decoded with the platform default
						// charset into one string.
						serviceData.extraData = new String(entry.getTextBytes());

						new StringBuilder("ADD SERVICE: name[").append(serviceData.name)
								.append("] type[").append(serviceData.type).append("] ip[")
								.append(serviceData.lastAddress()).append("] port[").append(serviceData.port)
								.append("] text[").append(serviceData.extraData).append("]");

						mDiscoverManager.onServiceInform(serviceData);
					} else {
						Log.w(TAG, "Service information is null");
					}
				}
			}
		});
	}

	private void onServiceRemove(final ServiceEntry inServiceData) {
		mJmDNSHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mJmDNS != null) {
					ServiceEntry serviceData = new ServiceEntry();
					serviceData.type = inServiceData.type;
					serviceData.name = inServiceData.name;
					ServiceInfo entry = ((JmDNSImpl) mJmDNS).getServiceInfo(serviceData.type, serviceData.name);

					if (entry != null) {
						serviceData.port = entry.getPort();
						serviceData.addresses = entry.getHostAddresses();
					} else {
						serviceData.port = 0;
						serviceData.addresses = new String[1];
						serviceData.addresses[0] = "0.0.0.0";
					}

					new StringBuilder("REMOVE SERVICE: name[").append(serviceData.name)
							.append("] type[").append(serviceData.type).append("] ip[")
							.append(serviceData.lastAddress()).append("] port[").append(serviceData.port)
							.append("]");

					mDiscoverManager.onServiceRemove(serviceData);
				} else {
					Log.e(TAG, "JmDNS not available");
				}
			}
		});
	}

	/**
	 * Returns 0 when the service is registered or already present. Returns -1 when JmDNS is
	 * missing, the created info has no key, or creation or registration throws. The caller's entry
	 * is changed in place: dots and backslashes in its name become spaces, so "Living.Room" is
	 * registered as "Living Room".
	 */
	private int registService(ServiceEntry inServiceData) {
		new StringBuilder("To REGIST: ").append(inServiceData.name).append(".").append(inServiceData.type)
				.append(" port:").append(inServiceData.port).append(" text:").append(inServiceData.extraData);

		synchronized (mJmDNSLock) {
			if (mJmDNS != null) {
				if (!isServiceAlreadyRegist(inServiceData)) {
					try {
						// The regex "\\." matches a literal dot, and "\\\\" on the next line
						// matches a single backslash.
						inServiceData.name = inServiceData.name.replaceAll("\\.", " ");
						inServiceData.name = inServiceData.name.replaceAll("\\\\", " ");

						final ServiceInfo entry = ServiceInfo.create(inServiceData.type,
								inServiceData.name, inServiceData.port,
								inServiceData.extraData);

						if (entry.getKey() != null) {
							new StringBuilder("Service info key: ").append(entry.getKey());
							new StringBuilder("REGIST SERVICE: ").append(inServiceData.name)
									.append(".").append(inServiceData.type);

							mJmDNS.registerService(entry);
							new StringBuilder("REGISTER DONE: ").append(inServiceData.name)
									.append(".").append(inServiceData.type).append(" port:")
									.append(inServiceData.port).append(" text:").append(inServiceData.extraData);
							return 0;
						} else {
							Log.w(TAG, "Service info key is null");
						}
					} catch (Exception exception) {
						Log.e(TAG, "Regist service error: " + exception.toString());
					}
				} else {
					return 0;
				}
			} else {
				Log.w(TAG, "JmDNS not available");
			}
		}

		return -1;
	}

	/**
	 * After this, mJmDNSListener receives added, removed and resolved events for the given type.
	 * It runs on the handler thread without taking mJmDNSLock.
	 */
	private void registSubscibedService(String inDstServiceType) {
		if (mJmDNS != null) {
			mJmDNS.addServiceListener(inDstServiceType, mJmDNSListener);
		} else {
			Log.e(TAG, "JmDNS not available!");
		}
	}

	/**
	 * Releases only if the lock is still held, and clears the field so a later acquire creates a
	 * new lock.
	 */
	private void releaseWiFiMulticastLock() {
		if (mMulticastLock != null) {
			if (mMulticastLock.isHeld()) {
				mMulticastLock.release();
			}

			mMulticastLock = null;
		}
	}

	private int removeService(final ServiceEntry inServiceData) {
		new StringBuilder("To REMOVE: ").append(inServiceData.name).append(".").append(inServiceData.type)
				.append(" port:").append(inServiceData.port).append(" text:").append(inServiceData.extraData);

		synchronized (mJmDNSLock) {
			if (mJmDNS != null) {
				// Every prefix-matching entry is unregistered, not just the first. The name is
				// matched in the same form registService stores it.
				final String targetName = inServiceData.name.replaceAll("\\.", " ").replaceAll("\\\\", " ");
				for (final ServiceInfo entry : ((JmDNSImpl) mJmDNS).getServices().values()) {
					String name = entry.getName();
					String type = entry.getType();

					if (name.startsWith(targetName) && type.equalsIgnoreCase(inServiceData.type)) {
						new StringBuilder("REMOVE SERVICE: ").append(name).append(".").append(type);
						mJmDNS.unregisterService(entry);
						new StringBuilder("REMOVE DONE: ").append(name).append(".").append(type)
								.append(" port:").append(inServiceData.port).append(" text:")
								.append(inServiceData.extraData);
					}
				}

				// Reports success whenever JmDNS exists, even when no registered service matched.
				return 0;
			} else {
				Log.w(TAG, "JmDNS not available");
			}
		}

		return -1;
	}

	/**
	 * Stops callbacks for the given type that registSubscibedService set up, with the same
	 * listener instance.
	 */
	private void removeSubscibedService(String inDstServiceType) {
		if (mJmDNS != null) {
			mJmDNS.removeServiceListener(inDstServiceType, mJmDNSListener);
		} else {
			Log.e(TAG, "JmDNS not available!");
		}
	}

	/**
	 * Does nothing if an instance already exists. If no local address is found or JmDNS.create
	 * throws, mJmDNS stays null, and registrations fail until a later reset or start succeeds.
	 */
	private void startJmDNS() {
		synchronized (mJmDNSLock) {
			if (mJmDNS == null) {
				final int[] NETMASK = new int[1];

				if (mIsSupportEthernet) {
					mLocalAddress = NetInfoA.getAddress(mContext, NETMASK);
				} else {
					mLocalAddress = NetInfoB.getAddress(mContext, NETMASK);
				}

				if (mLocalAddress != null) {
					new StringBuilder("IP: ").append(mLocalAddress).append(" NetMask: ")
							.append(String.format("%08x", NETMASK[0]));
					// The cast keeps only the low 32 bits of the millisecond clock, so the number
					// can be negative and the host name can contain a minus sign.
					String name = "milink" + Integer.toString((int) System.currentTimeMillis());

					try {
						mJmDNS = JmDNS.create(mLocalAddress, name);
					} catch (Exception exception) {
						Log.e(TAG, "Create JmDNS failed: " + exception.toString());
					}
				} else {
					Log.e(TAG, "Local address is null");
				}
			}
		}
	}

	/**
	 * Returns true when the open instance is bound to the currently detected local address, and
	 * false when it is missing, closed, or has no host address. It also returns true when no local
	 * address can be detected at all. As a side effect, mLocalAddress is refreshed.
	 */
	public boolean isJmDNSServiceAlive() {
		synchronized (mJmDNSLock) {
			if (mJmDNS != null && !((JmDNSImpl) mJmDNS).isClosed()) {
				final int[] NETMASK = new int[1];

				if (mIsSupportEthernet) {
					mLocalAddress = NetInfoA.getAddress(mContext, NETMASK);
				} else {
					mLocalAddress = NetInfoB.getAddress(mContext, NETMASK);
				}

				if (mLocalAddress != null) {
					new StringBuilder("Local address: ").append(mLocalAddress);
					HostInfo hostInfo = ((JmDNSImpl) mJmDNS).getLocalHost();

					if (hostInfo != null) {
						InetAddress JmDNSAddress = hostInfo.getInetAddress();

						if (JmDNSAddress != null) {
							new StringBuilder("JmDNS address:").append(JmDNSAddress);
							// InetAddress.equals compares raw addresses, so any change of the
							// device's IP makes this false.
							return mLocalAddress.equals(JmDNSAddress);
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					Log.e(TAG, "Local address is null");
					return true;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Reads the flag that run() sets around Looper.loop(), so it is false before the loop starts
	 * and after it quits.
	 */
	public boolean isRunning() {
		return mIsRunning.get();
	}

	/**
	 * The posted task quits the looper from inside itself. Looper.quit drops messages still
	 * queued, so run() goes on to close JmDNS and release the multicast lock.
	 */
	public void postCloseJmDNS() {
		if (mJmDNSHandler != null) {
			mJmDNSHandler.post(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			});
		} else {
			Log.e(TAG, "Handler not available, close JmDNS service failed!");
		}
	}

	/**
	 * A return of 0 only means the task was queued; the result of registService is not reported
	 * back.
	 */
	public int postRegistService(final ServiceEntry inServiceData) {
		if (mJmDNSHandler != null) {
			mJmDNSHandler.post(new Runnable() {
				@Override
				public void run() {
					registService(inServiceData);
				}
			});
			return 0;
		} else {
			Log.e(TAG, "Handler not available, regist service failed!");
		}

		return -1;
	}

	/**
	 * A return of 0 only means the subscription task was queued, not that a listener was added.
	 */
	public int postRegistSubscibedService(final String inDstServiceType) {
		if (mJmDNSHandler != null) {
			mJmDNSHandler.post(new Runnable() {
				@Override
				public void run() {
					registSubscibedService(inDstServiceType);
				}
			});
			return 0;
		} else {
			Log.e(TAG, "Handler not available, regist subscribed service failed!");
		}

		return -1;
	}

	/**
	 * A return of 0 only means the task was queued, not that any service matched.
	 */
	public int postRemoveService(final ServiceEntry inServiceData) {
		if (mJmDNSHandler != null) {
			mJmDNSHandler.post(new Runnable() {
				@Override
				public void run() {
					removeService(inServiceData);
				}
			});
			return 0;
		} else {
			Log.e(TAG, "Handler not available, remove service failed!");
		}

		return -1;
	}

	public int postRemoveSubscibedService(final String inDstServiceType) {
		if (mJmDNSHandler != null) {
			mJmDNSHandler.post(new Runnable() {
				@Override
				public void run() {
					removeSubscibedService(inDstServiceType);
				}
			});
			return 0;
		} else {
			Log.e(TAG, "Handler not available, remove subscribed service failed!");
		}

		return -1;
	}

	/**
	 * Closing and starting in one task lets the thread rebind JmDNS to the current local address
	 * with no other queued work running in between.
	 */
	public void postResetJmDNS() {
		if (mJmDNSHandler != null) {
			mJmDNSHandler.post(new Runnable() {
				@Override
				public void run() {
					closeJmDNS();
					startJmDNS();
				}
			});
		} else {
			Log.e(TAG, "Handler not available, reset JmDNS service failed!");
		}
	}

	public void postStartJmDNS() {
		if (mJmDNSHandler != null) {
			mJmDNSHandler.post(new Runnable() {
				@Override
				public void run() {
					startJmDNS();
				}
			});
		} else {
			Log.e(TAG, "Handler not available, start JmDNS service failed!");
		}
	}

	/**
	 * The order matters. Looper.prepare must come before new Handler(), which binds to this
	 * thread's looper. Start is queued so JmDNS is created once the loop runs, and cleanup after
	 * loop() returns runs only after postCloseJmDNS quits it.
	 */
	@Override
	public void run() {
		acquireWiFiMulticastLock();
		Looper.prepare();
		mJmDNSHandler = new Handler();
		postStartJmDNS();

		mIsRunning.set(true);
		Looper.loop();
		mIsRunning.set(false);

		closeJmDNS();
		releaseWiFiMulticastLock();
	}

}
