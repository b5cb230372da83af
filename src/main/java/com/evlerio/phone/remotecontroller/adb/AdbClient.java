package com.evlerio.phone.remotecontroller.adb;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the ADB wire protocol (TCP, 24-byte little-endian message headers) for the Android
 * TVs without the remote-control service: connects, reads the device banner, and sends keys as
 * "shell:input keyevent" streams. Devices that ask for RSA authentication are not served.
 */
public final class AdbClient {
	private static final String TAG = "AdbClient";
	private static final int A_CNXN = 0x4e584e43;
	private static final int A_AUTH = 0x48545541;
	private static final int A_OPEN = 0x4e45504f;
	private static final int A_OKAY = 0x59414b4f;
	private static final int A_CLSE = 0x45534c43;
	private static final int A_WRTE = 0x45545257;
	private static final int VERSION = 0x01000000;
	private static final int MAX_DATA = 4096;

	private static IRCServiceCallback sCallback;

	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private String remoteIp;
	private int remotePort;
	private boolean authenticated;
	private int nextLocalId = 1;
	private String product;
	private String model;
	private String serial;

	public static void setCallback(IRCServiceCallback callback) {
		sCallback = callback;
	}

	public static IRCServiceCallback getCallback() {
		return sCallback;
	}

	public boolean connect(String ip, int port) {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), 2000);
			socket.setSoTimeout(3000);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			remoteIp = ip;
			remotePort = port;
			return true;
		} catch (IOException e) {
			AirkanLog.logWarning(TAG, "connect " + ip + ":" + port + " failed: " + e);
			close();
			return false;
		}
	}

	/** Sends CNXN; true when the device answers with its banner. */
	public boolean authenticate() {
		try {
			write(A_CNXN, VERSION, MAX_DATA, "host::\0".getBytes(StandardCharsets.UTF_8));
			Message reply = read();
			if (reply.command == A_AUTH) {
				AirkanLog.logWarning(TAG, "device asks for RSA authentication");
				return false;
			}
			if (reply.command != A_CNXN) {
				return false;
			}
			String banner = new String(reply.data, StandardCharsets.UTF_8);
			int props = banner.indexOf("::");
			serial = remoteIp + ":" + remotePort;
			for (String prop : banner.substring(props < 0 ? 0 : props + 2).split(";")) {
				String[] kv = prop.replace("\0", "").split("=", 2);
				if (kv.length == 2 && kv[0].equals("ro.product.name")) {
					product = kv[1];
				} else if (kv.length == 2 && kv[0].equals("ro.product.model")) {
					model = kv[1];
				}
			}
			authenticated = true;
			return true;
		} catch (IOException e) {
			AirkanLog.logWarning(TAG, "handshake failed: " + e);
			return false;
		}
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed() && authenticated;
	}

	/** Runs "input keyevent CODE" in a shell stream on the device. */
	public boolean keyEvent(int keyCode) {
		int localId = nextLocalId++;
		try {
			write(A_OPEN, localId, 0, ("shell:input keyevent " + keyCode + "\0").getBytes(StandardCharsets.UTF_8));
			while (true) {
				Message m = read();
				if (m.command == A_WRTE) {
					write(A_OKAY, localId, m.arg0, new byte[0]);
				} else if (m.command == A_CLSE) {
					write(A_CLSE, localId, m.arg0, new byte[0]);
					return true;
				} else if (m.command != A_OKAY) {
					return false;
				}
			}
		} catch (IOException e) {
			AirkanLog.logWarning(TAG, "key " + keyCode + " failed: " + e);
			return false;
		}
	}

	public void close() {
		authenticated = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	public String getRemoteIp() {
		return remoteIp;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public String getProduct() {
		return product;
	}

	public String getModel() {
		return model;
	}

	public String getSerial() {
		return serial;
	}

	private void write(int command, int arg0, int arg1, byte[] data) throws IOException {
		int sum = 0;
		for (byte b : data) {
			sum += b & 0xff;
		}
		ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		header.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command);
		out.write(header.array());
		out.write(data);
		out.flush();
	}

	private Message read() throws IOException {
		byte[] raw = new byte[24];
		in.readFully(raw);
		ByteBuffer header = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
		Message m = new Message();
		m.command = header.getInt();
		m.arg0 = header.getInt();
		m.arg1 = header.getInt();
		int length = header.getInt();
		if (length < 0 || length > MAX_DATA * 64) {
			throw new IOException("bad adb message length " + length);
		}
		m.data = new byte[length];
		in.readFully(m.data);
		return m;
	}

	private static final class Message {
		int command;
		int arg0;
		int arg1;
		byte[] data;
	}
}
