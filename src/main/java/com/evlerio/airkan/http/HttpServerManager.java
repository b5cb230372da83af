/*
 * Holds the single static HttpDaemon. startDaemon creates it over HttpLinkUtil.rootPath, getPort
 * reports the port its server socket is bound to, and stopDaemon closes that socket and waits for
 * the server thread to finish.
 */
package com.evlerio.airkan.http;

import android.content.Context;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

final public class HttpServerManager {
	
	private static final String TAG = "HttpServer";
	private static int port = 0;
	private static HttpDaemon daemon = null;
	
	/**
	 * Returns -1 until both the daemon and its serverSocket exist; HttpLinkUtil polls on that
	 * value.
	 */
	static int getPort() {
		int result = -1;
		if(daemon != null) {
			if(daemon.serverSocket != null) {
				result = daemon.serverSocket.getLocalPort();
			} else {
				AirkanLog.logWarning("HTTPSession", "server socket is not ready");
			}
		} else {
			AirkanLog.logWarning(TAG, "http daemon is not ready");
		}
		
		return result;
	}

	public static String getLocalIp(Context context) {
		String ip = null;
		ip = NetworkUtils.getIpAddress(context);
		return ip;
	}

	private static void initialize() {
	}
	
	
	/**
	 * Requires a running daemon; called before startDaemon, it throws NullPointerException.
	 */
	public static void setExtraHeaders(Map<String, String> headers) {
		daemon.extraHeaders = headers;
	}
	
	public static void startDaemon() {
		try {
			// If rootPath is still empty, this resolves to the process's working directory, so
			// ensureRootDir should run first.
			File dir = (new File(HttpLinkUtil.rootPath)).getAbsoluteFile();
			daemon = new HttpDaemon(port, dir);
		} catch (Exception e) {
			AirkanLog.logError(TAG, "Exception in Server.");
			e.printStackTrace();
		}
	}
	
	public static void stopDaemon() {
		if(daemon != null) {
			try {
				daemon.extraHeaders = null;
				daemon.serverSocket.close();
				daemon.serverThread.join();
			} catch (IOException | InterruptedException e) {
			}
			// Clearing the field makes getPort return -1 again and lets startDaemon create a fresh
			// daemon.
			daemon = null;
		}
	}
	
}
