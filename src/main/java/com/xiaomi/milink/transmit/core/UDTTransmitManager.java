/*
 * Routes transport requests and events between callers, per-peer connection objects, listening
 * servers and registered callbacks. Connections live in a concurrent map keyed by the string
 * "pid:ip:appID:port". Every send, cancel or remove call rebuilds that key to find its connection.
 * TCP and UDP servers are keyed by port, and each runs on its own thread. Events flow back through
 * the on* methods: a callback passed to the constructor takes every event, and otherwise the event
 * goes to an IUDTTransmitCallback looked up by an integer whose meaning differs by event.
 * closeTransmitManager tears all of this down and empties each map.
 */
package com.xiaomi.milink.transmit.core;

import android.util.Log;

import com.xiaomi.milink.transmit.aidl.IUDTTransmitCallback;
import com.xiaomi.milink.udt.api.UDTTransmitCallback;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class UDTTransmitManager {

	private static final String TAG = UDTTransmitManager.class.getName();

	private UDTUDPDataSender mUDPDataSender;
	/**
	 * When non-null, every on* event is delivered here and mCallbackManager is not consulted for
	 * dispatch; the no-argument constructor leaves it null.
	 */
	private final UDTTransmitCallback mTransmitCallback;
	/**
	 * Connection objects keyed by "pid:ip:appID:port"; for example, pid 7, ip 42, appID 3 and port
	 * 6093 give "7:42:3:6093". An entry stays here while it still has a control or a data sender.
	 */
	private ConcurrentMap<String, UDTConnectionManager> mTransmitManager;
	/**
	 * Callbacks stored by integer id; registCallback and removeCallback use pid, while the on*
	 * methods look one up by pid, appID, port or ppid depending on the event.
	 */
	private ConcurrentMap<Integer, IUDTTransmitCallback> mCallbackManager;
	/**
	 * Listening servers keyed by port; the putIfAbsent in the start methods keeps at most one per
	 * port.
	 */
	private ConcurrentMap<Integer, UDTTCPServer> mTCPServerManager;
	private ConcurrentMap<Integer, UDTUDPServer> mUDPServerManager;

	public UDTTransmitManager() {
		mTransmitCallback = null;
		mTransmitManager = new ConcurrentHashMap<String, UDTConnectionManager>();
		mCallbackManager = new ConcurrentHashMap<Integer, IUDTTransmitCallback>();
		mTCPServerManager = new ConcurrentHashMap<Integer, UDTTCPServer>();
		mUDPServerManager = new ConcurrentHashMap<Integer, UDTUDPServer>();
	}

	public UDTTransmitManager(UDTTransmitCallback transmitCallback) {
		mTransmitCallback = transmitCallback;

		mTransmitManager = new ConcurrentHashMap<String, UDTConnectionManager>();
		mCallbackManager = new ConcurrentHashMap<Integer, IUDTTransmitCallback>();
		mTCPServerManager = new ConcurrentHashMap<Integer, UDTTCPServer>();
		mUDPServerManager = new ConcurrentHashMap<Integer, UDTUDPServer>();
	}

    /**
     * Returns -1 when no connection matches the four-part key, otherwise whatever the connection's
     * cancel reports.
     */
    public int cancelTCPData(int pid, int ip, int appID, int port) {
        String key = pid + ":" + ip + ":" + appID + ":" + port;
        UDTConnectionManager manager = mTransmitManager.get(key);
        int result = -1;
        if (manager != null) {
            result = manager.cancelTCPDataSend();
        }
        return result;
    }
	
	/**
	 * Removing before closing means a second call for the same port finds nothing and returns -1.
	 */
	public int closeTCPServer(int port) {
		UDTTCPServer tcpServer = mTCPServerManager.remove(port);
		int result = -1;
		if (tcpServer != null) {
			tcpServer.closeServer();
			result = 0;
		}
		return result;
	}

	public void closeTransmitManager() {

		// Both sides of every connection are removed, client (true) then server (false), before
		// the map is cleared.
		for (UDTConnectionManager connectionManager : mTransmitManager
				.values()) {
			connectionManager.removeConnection(true);
			connectionManager.removeConnection(false);
		}
		mTransmitManager.clear();

		for (UDTTCPServer tcpServer : mTCPServerManager.values()) {
			tcpServer.closeServer();			
		}
		mTCPServerManager.clear();
		
		for (UDTUDPServer udpServer : mUDPServerManager.values()) {
			udpServer.closeServer();			
		}
		mUDPServerManager.clear();
		
		mCallbackManager.clear();
	}

	public int closeUDPServer(int port) {
		UDTUDPServer udpServer = mUDPServerManager.remove(port);
		int result = -1;
		if (udpServer != null) {
			udpServer.closeServer();
			result = 0;
			
		}
		return result;
	}

	/*
	 * if the requested connection already exists, return 0
	 */
	public int createConnection(int pid, int ip, int appID, int port,
			boolean isClient) {
		String key = pid + ":" + ip + ":" + appID + ":" + port;
		UDTConnectionManager connectionManager = mTransmitManager.get(key);
		// Lookup followed by putIfAbsent: if another thread inserts a manager for the same key in
		// between, that one is kept and the new one is discarded, so one key never maps to two
		// managers.
		if (connectionManager == null) {
			connectionManager = new UDTConnectionManager(pid, ip, appID, port,
					this);
			UDTConnectionManager existing = mTransmitManager.putIfAbsent(key, connectionManager);
			if (existing != null) {
				connectionManager = existing;
			}
		}

		// A client request needs a control sender and a server request needs a data sender; the
		// check covers only the side named by isClient, so creating one side never touches the
		// other.
		boolean needCreateSynConnection = isClient
				&& connectionManager.getCtrlSender() == null;
		boolean needCreateNonSynConnection = (!isClient)
				&& connectionManager.getDataSender() == null;

		int result = 0;
		if (needCreateSynConnection || needCreateNonSynConnection) {
			result = connectionManager.createConnection(isClient);
		}
		return result;
	}

	/**
	 * Forwards ip, appID, port and isClient; pid only picks the fallback callback. Any exception
	 * from that callback, including a remote failure, is logged and swallowed so the calling
	 * thread carries on.
	 */
	public void onConnectionCreated(int pid, int ip, int appID, int port,
			boolean isClient) {
		if (mTransmitCallback != null) {
			mTransmitCallback.onConnectionCreated(ip, appID, port, isClient);
		} else {
			if (mCallbackManager != null) {
				IUDTTransmitCallback cb = mCallbackManager.get(pid);
				if (cb != null) {
					try {
						cb.onConnectionCreated(ip, appID, port, isClient);
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.toString());
					}
				}
			}
		}
	}

	public void onConnectionRemoved(int pid, int ip, int appID, int port,
			boolean isClient) {
		if (mTransmitCallback != null) {
			mTransmitCallback.onConnectionRemoved(ip, appID, port, isClient);
		} else {
			if (mCallbackManager != null) {
				IUDTTransmitCallback cb = mCallbackManager.get(pid);
				if (cb != null) {
					try {
						cb.onConnectionRemoved(ip, appID, port, isClient);
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * Same dispatch as onConnectionCreated, but the fallback callback is found by appID, and appID
	 * itself is not forwarded.
	 */
	public void onRecvCtrlByTCP(int ppid, int pid, int ip, int appID, byte[] data, int length) {
		if (mTransmitCallback != null) {
			mTransmitCallback.onRecvCtrlByTCP(ppid, pid, ip, data, length);
		} else {
			if (mCallbackManager != null) {
				IUDTTransmitCallback cb = mCallbackManager.get(appID);
				if (cb != null) {
					try {
						cb.onRecvCtrlByTCP(ppid, pid, ip, data, length);
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * As in onRecvCtrlByTCP, the fallback callback is chosen by appID.
	 */
	public void onRecvDataByTCP(int ppid, int pid, int ip, int appID, byte[] data, int length) {
		if (mTransmitCallback != null) {
			mTransmitCallback.onRecvDataByTCP(ppid, pid, ip, data, length);
		} else {
			if (mCallbackManager != null) {
				IUDTTransmitCallback cb = mCallbackManager.get(appID);
				if (cb != null) {
					try {
						cb.onRecvDataByTCP(ppid, pid, ip, data, length);
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * UDTUDPServer calls this with its destination channel as ppid and its source channel as
	 * appID, so the fallback callback is the one registered under the source channel.
	 */
	public void onRecvDataByUDP(int ppid, int pid, int ip, int appID, byte[] data, int length) {
		if (mTransmitCallback != null) {
			mTransmitCallback.onRecvDataByUDP(ppid, pid, ip, data, length);
		} else {
			if (mCallbackManager != null) {
				IUDTTransmitCallback cb = mCallbackManager.get(appID);
				if (cb != null) {
					try {
						cb.onRecvDataByUDP(ppid, pid, ip, data, length);
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * The fallback callback is looked up by port, and port itself is not forwarded.
	 */
	public void onRecvDone(int ppid, int pid, int ip, int port) {
		if (mTransmitCallback != null) {
			mTransmitCallback.onRecvDone(ppid, pid, ip);
		} else {
			if (mCallbackManager != null) {
				IUDTTransmitCallback cb = mCallbackManager.get(port);
				if (cb != null) {
					try {
						cb.onRecvDone(ppid, pid, ip);
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.toString());
					}
				}
			}
		}
	}

	/**
	 * The fallback callback is looked up by ppid, and ppid is not forwarded to it.
	 */
	public void onSendDone(int ppid, int ip, int appID, int port) {
		if (mTransmitCallback != null) {
			mTransmitCallback.onSendDone(ip, appID, port);
		} else {
			if (mCallbackManager != null) {
				IUDTTransmitCallback cb = mCallbackManager.get(ppid);
				if (cb != null) {
					try {
						cb.onSendDone(ip, appID, port);
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.toString());
					}
				}
			}
		}
	}

	/*
	 * if the pid exists, the callback is replaced and -1 is returned;
	 * if registed successful, return 0;
	 */
	public int registCallback(int pid, IUDTTransmitCallback callback) {
		int result = -1;
		if (mCallbackManager.get(pid) == null) {
			mCallbackManager.put(pid, callback);
			result = 0;
		} else {
			mCallbackManager.remove(pid);
			mCallbackManager.put(pid, callback);
		}
		return result;
	}

	/**
	 * Attaches a control sender and its receiver to the connection for this key, creating and
	 * publishing the manager first if needed; the same putIfAbsent pattern as createConnection
	 * keeps one manager per key.
	 */
	public void registConnection(int pid, int ip, int appID, int port,
			UDTTCPCtrlSender ctrlSender, UDTTCPDataRecver dataRecver) {
		String key = pid + ":" + ip + ":" + appID + ":" + port;
		UDTConnectionManager connectionManager = mTransmitManager.get(key);
		if (connectionManager != null) {
			connectionManager.registCtrlChannel(ctrlSender, dataRecver);
		} else {
			connectionManager = new UDTConnectionManager(pid, ip, appID, port,
					this);
			UDTConnectionManager existing = mTransmitManager.putIfAbsent(key, connectionManager);
			if (existing != null) {
				connectionManager = existing;
			}
			connectionManager.registCtrlChannel(ctrlSender, dataRecver);
		}
	}

	/**
	 * Overload for the data side: same lookup and creation, but the pair is registered as the data
	 * channel.
	 */
	public void registConnection(int pid, int ip, int appID, int port,
			UDTTCPDataSender dataSender, UDTTCPDataRecver dataRecver) {
		String key = pid + ":" + ip + ":" + appID + ":" + port;
		UDTConnectionManager connectionManager = mTransmitManager.get(key);
		if (connectionManager != null) {
			connectionManager.registDataChannel(dataSender, dataRecver);
		} else {
			connectionManager = new UDTConnectionManager(pid, ip, appID, port,
					this);
			UDTConnectionManager existing = mTransmitManager.putIfAbsent(key, connectionManager);
			if (existing != null) {
				connectionManager = existing;
			}
			connectionManager.registDataChannel(dataSender, dataRecver);
		}
	}

	/*
	 * if pid exists, return 0, else ret = -1;
	 */
	public int removeCallback(int pid) {
		int result = -1;
		if (mCallbackManager.remove(pid) != null) {
			result = 0;
		}
		return result;
	}

	/**
	 * Removes one side of the connection. The entry is dropped from the map only once neither a
	 * control nor a data sender remains, so removing the client side leaves the entry in place
	 * while its server side is still open.
	 */
	public int removeConnection(int pid, int ip, int appID, int port,
			boolean isClient) {
		String key = pid + ":" + ip + ":" + appID + ":" + port;
		UDTConnectionManager connectionManager = mTransmitManager.get(key);
		int result = 0;
		if (connectionManager != null) {
			connectionManager.removeConnection(isClient);
			if (connectionManager.getCtrlSender() == null
					&& connectionManager.getDataSender() == null) {
				mTransmitManager.remove(key);
			}
			result = -1;
		}
		return result;
	}

	/**
	 * Returns -1 when no connection matches, otherwise the connection's sendCtrl result. Only pid
	 * and port go along with the data, since the connection was built with ip and appID.
	 */
	public int sendCtrlByTCP(int pid, int ip, int appID, int port, byte[] data) {
		String key = pid + ":" + ip + ":" + appID + ":" + port;
		UDTConnectionManager connectionManager = mTransmitManager.get(key);
		int result = -1;
		if (connectionManager != null) {
			result = connectionManager.sendCtrl(pid, port, data);
		}
		return result;
	}

	public int sendDataByTCP(int pid, int ip, int appID, int port, byte[] data) {
		String key = pid + ":" + ip + ":" + appID + ":" + port;
		UDTConnectionManager connectionManager = mTransmitManager.get(key);
		int result = -1;
		if (connectionManager != null) {
			result = connectionManager.sendData(pid, port, data);
		}
		return result;
	}

	/**
	 * Returns -1 while mUDPDataSender is null, otherwise the sender's result.
	 */
	public int sendDataByUDP(int pid, int ip, int appID, int port, byte[] data) {
        return mUDPDataSender != null ?
                mUDPDataSender.sendData(pid, ip, appID, port, data) : -1;
	}

	/**
	 * Only the caller whose putIfAbsent wins starts a thread, so a port already present yields -1
	 * and no second server.
	 */
	public int startTCPServer(int port) {
		int result = -1;
		if (mTCPServerManager.get(port) == null) {
			UDTTCPServer tcpServer = new UDTTCPServer(this, port);
			if (mTCPServerManager.putIfAbsent(port, tcpServer) == null) {
				Thread tcpServerThread = new Thread(tcpServer);
				tcpServerThread.start();
				result = 0;
			}
		}
		return result;
	}

    public void startTransmitManager() {
    }

	/**
	 * Mirrors startTCPServer for UDP: one server per port, each on its own thread, and -1 if the
	 * port is taken.
	 */
	public int startUDPServer(int port) {
		int result = -1;
		if (mUDPServerManager.get(port) == null) {
			UDTUDPServer udpServer = new UDTUDPServer(this, port);
			if (mUDPServerManager.putIfAbsent(port, udpServer) == null) {
				Thread udpServerThread = new Thread(udpServer);
				udpServerThread.start();
				result = 0;
			}
		}
		return result;
	}

}
