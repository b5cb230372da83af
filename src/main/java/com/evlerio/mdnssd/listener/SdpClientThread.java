/*
 * Runs a TCP client around its own Looper thread. connect() posts startConnection() to the
 * handler, which starts a receive thread and puts a version packet into the static messageQueue.
 * The receive thread opens a non-blocking SocketChannel and waits for the connection. It then
 * starts a send thread that writes the queued packets, reads a single packet of a 3-byte header
 * plus payload, and posts type 10 packets to SdpVersionHandler on the handler. The threads share
 * static AtomicBoolean flags and a static state value, and failures post a ReleaseWifiLockTask
 * through scheduleRelease(). connect() returns -1 until run() has created the handler; shutdown()
 * posts a QuitLooperTask, after which run() joins both worker threads.
 */
package com.evlerio.mdnssd.listener;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketData;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.airkan.protocol.VersionData;
import com.evlerio.airkan.protocol.VersionPacket;
import com.evlerio.network.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SdpClientThread extends Thread {
	private static final String LOG_TAG = "SDPClientThread";
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int MAX_RETRY_COUNT = 100; // maximum write attempts
													// for one packet

        public static String serverAddress = "192.168.1.4";
	/**
	 * Address and port are static and are overwritten by every connect() call, so all instances
	 * share the last target.
	 */
	public static int serverPort = 6088;

	/**
	 * Filled on the Looper thread and drained by the send thread; SdpVersionHandler also reaches
	 * it through this static field.
	 */
	public static PacketQueue messageQueue = new PacketQueue();

	/*
	 * Socket State Enumerator
	 */
	private volatile static int state = 0;
	/**
	 * Set by requestStop(), by both timeout tasks and by the send loop after too many empty polls;
	 * both loops stop when they see it.
	 */
	private  static volatile AtomicBoolean stopFlag = new AtomicBoolean(false);
	private  static volatile AtomicBoolean timedOutFlag = new AtomicBoolean(
			false);
	private  static volatile AtomicBoolean readyFlag = new AtomicBoolean(
			false);
	private  static volatile AtomicBoolean sendingFlag = new AtomicBoolean(
			false);
	private  static volatile AtomicBoolean connectedFlag = new AtomicBoolean(
			false);
	private  static volatile AtomicBoolean errorFlag = new AtomicBoolean(false);
	/**
	 * Set to true when the send loop starts and back to false at the end of the receive loop;
	 * isRunning() reports it.
	 */
	private static volatile boolean running = false;

	private static ProtocolVersion versionInfo = new ProtocolVersion();
	/**
	 * Its value becomes STARTING in startConnection() and IDLE when the receive loop ends. It is
	 * separate from the static state that setState() reads and writes.
	 */
	private StateHolder stateHolder = new StateHolder();
	/**
	 * Created in run() and bound to this thread's Looper; it stays null until run() has prepared
	 * the Looper.
	 */
	Handler handler = null;

	/**
	 * Only the codes 0 and 1 are ever stored in the static state by setState(); STATE_CONNECTED is
	 * used as a read-only argument.
	 */
	public final class StateHolder {
		public static final int STATE_IDLE = 0;
		public static final int STATE_STARTING = 1;
		public static final int STATE_CONNECTED = 2;

		int value = 0;

		private int getValue() {
			return value;
		}

		private void setValue(int value) {
			this.value = value;
		}
	}

	public SdpClientThread(Context context) {
		this.context = context;
	}

	/**
	 * Tries again without any pause until the queue accepts the data as type 0x0a, the only type
	 * the send loop writes. It blocks for as long as enqueue keeps failing and always returns 0.
	 */
	private static int enqueue(byte[] data) {
		byte cmdType = 0x0a;
		while (true) {
			int result = messageQueue.enqueue(cmdType, data);
			if (0 == result) {
				break;
			}
			AirkanLog.logWarning(LOG_TAG, "add to queue failed, try again");
		}
		return 0;
	}

	public final class SendLoop implements Runnable {
		private static final String SEND_TAG = "SDPClientThread-SEND";

		private SocketChannel channel = null;

		private volatile AtomicBoolean writeDone = new AtomicBoolean(false);

		public SendLoop(SocketChannel channel) {
			this.channel = channel;
		}

		/**
		 * Takes packets from messageQueue and writes each type 0x0a packet to the shared channel.
		 * When the queue is empty it leaves if the state is STARTING or the stop, write-done or
		 * error flag is set. The 11th such empty poll also leaves after setting stopFlag, and
		 * nothing delays one poll from the next.
		 */
		public final void run() {
			try {
				int retryCount = 0;
				running = true;
				sendingFlag.set(true);

				while (true) {
					// read data in send queue
					PacketData request = messageQueue.dequeue();

					if (request != null) {
						// handle different operation
						switch (request.resultCode) {
						case 0x0a:
							// send version
							int index = 0;
							ByteBuffer messageBuffer = ByteBuffer
									.wrap(request.payload);
							((Buffer) messageBuffer).clear();

							try {
								// A non-blocking write may send only part of the buffer, so
								// writing repeats until position reaches capacity. At most 101
								// writes are made: the first at once, writes 2 to 100 after a 20
								// ms sleep, write 101 at once, and then the loop gives up.
								do {
									// write to socket
									if (index > 0
											&& MAX_RETRY_COUNT > index) {
										try {
											Thread.sleep(20);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (MAX_RETRY_COUNT < index) {
										AirkanLog.logWarning(SEND_TAG,
												"can not write to socket");
										break;
									}
									++index;

									int sentBytes = this.channel
											.write(messageBuffer);

									String sendInfo = "";
									sendInfo += ("send ");
									sendInfo += (sentBytes);
									sendInfo += (" bytes to server");
								
								} while (messageBuffer.position() < messageBuffer
										.capacity());
								// It is also set after the loop gives up. Once set, the next empty
								// queue ends the send loop.
								writeDone.set(true);

							} catch (ClosedChannelException ex) {
								// The error flag makes the receive loop stop as well.
								errorFlag.set(true);
								scheduleRelease();
								AirkanLog.logError(SEND_TAG,
										"Socket error: " + ex.toString());
							}
							break;
						default:
							AirkanLog.logWarning(SEND_TAG, "type ["
									+ request.resultCode + "] not handled");
							break;
						}
					} else {
						// queue is empty: stop when stopping, done or failed
						int curState = setState(StateHolder.STATE_CONNECTED);
						if ((StateHolder.STATE_STARTING == curState)
								|| stopFlag.get() || writeDone.get()
								|| errorFlag.get()) {
							break;
						}
						// Counts empty polls that hit none of the exit conditions, so the 11th one
						// ends the loop.
						++retryCount;
						if (retryCount > 10) {
							stopFlag.set(true);
							break;
						}
					}
				}

			} catch (Exception ex) {
				AirkanLog.logError(SEND_TAG, "Error" + ex.toString());
				scheduleRelease();
			} finally {
				sendingFlag.set(false);
				// Packets still waiting are dropped once sending stops.
				clearQueue();
			}
		}
	}

	public final class ReceiveLoop implements Runnable {
		private static final String RECV_TAG = "SDPClientThread-RECV";
		/**
		 * Read by the runnable posted for type 10. The loop returns right after posting, so this
		 * field is not replaced before that runnable runs.
		 */
		byte[] packet = null;
		private SocketChannel channel = null;
		private final int maxPayloadSize = 1500;
		// header: packet type byte followed by a two-byte big-endian payload size
		private ByteBuffer headerBuffer = ByteBuffer
				.allocateDirect(3);
		private ByteBuffer payloadBuffer = null;

		public ReceiveLoop() {
		}

		/**
		 * Connects, starts the sender, reads a single packet and hands it off. The finally block
		 * always closes the channel and resets the shared state.
		 */
		public final void run() {
			try {
				// The flags are static and may still be set from the previous connection, so they
				// are cleared before connecting.
				stopFlag.set(false);
				readyFlag.set(false);
				timedOutFlag.set(false);
				errorFlag.set(false);

				String serverInfo = "Server IP: " + serverAddress;

				this.channel = SocketChannel.open();
				this.channel.configureBlocking(false);
				try {
					this.channel.connect(new InetSocketAddress(serverAddress,
							serverPort));
					int count = 0;
					// Polled up to 50 times with a 100 ms sleep between polls; on the 51st failed
					// check, after about 5 s, it gives up.
					while (!this.channel.finishConnect()) {
						if (++count > 50) {
							AirkanLog
									.logWarning(RECV_TAG, "can not connect.");
							scheduleRelease();
							return;
						}
						Thread.sleep(100);
					}
					connectedFlag.set(true);
				} catch (SocketException ex) {
					AirkanLog.logError(RECV_TAG,
							"connect to server failed: " + ex.toString());
					scheduleRelease();		
					return;
				}

				Socket socket = this.channel.socket();
				// Turns off Nagle's algorithm so that short packets such as the version request go
				// out at once.
				if (!socket.getTcpNoDelay()) {
					socket.setTcpNoDelay(true);
				}

				// The sender starts only once the connection is complete, so its writes always go
				// to a connected channel.
				sendThread = new Thread(new SendLoop(this.channel));
				sendThread.start();

				String socketInfo = "OOBInline: " + socket.getOOBInline();

				// Sets connectStage to 1 and arms the 5 s timer; if no header arrives in time, the
				// timeout sets stopFlag, which ends the wait below.
				beginConnectWait();

				while (true) {
					// The buffer is cleared only when it is full, so a partly read header keeps
					// its bytes and the next read continues it.
					if (!headerBuffer.hasRemaining()) {
						((Buffer) headerBuffer).clear();
					}
					int headerSize = -1;
					try {
						headerSize = this.channel.read(headerBuffer);
						// A non-blocking read returns 0 when no data is waiting and -1 at end of
						// stream; end of stream stops the loop, and an incomplete header either
						// stops the loop or waits 100 ms and retries.
						if (headerSize < 0) {
							break;
						}
						if (headerBuffer.hasRemaining()) {
							// This call only reads the state; a value of 1 means shutdown() was
							// requested.
							if ((1 == setState(StateHolder.STATE_CONNECTED))
									|| stopFlag.get() || errorFlag.get()) {
								break;
							} else {
								Thread.sleep(100);
								continue;
							}
						}
					} catch (IOException ex) {
						scheduleRelease();
						errorFlag.set(true);
						AirkanLog
								.logError(RECV_TAG,
										"socket read handling error, set to idle. "
												+ ex.toString());
						break;
					}
					
					// Restarts the 5 s timeout now that a full header has arrived.
					beginConnectWait();
					byte headerData[] = new byte[3];
					// flip our position to 0
					((Buffer) headerBuffer).flip();
					headerBuffer.get(headerData, 0, 3);
					// Bytes 1 and 2 form a big-endian size. For example, 0x01 and 0x2c give 0x012c
					// = 300, while a first size byte of 0x80 or more gives a negative short.
					short payloadSize = (short) (((short) headerData[1] << 8)
							& 0xff00 | (headerData[2]) & 0xff);
					
					// A size over 1500 or a negative size is logged, and the loop reads the next
					// header.
					if (payloadSize > maxPayloadSize || payloadSize < 0) {
						AirkanLog.logWarning(RECV_TAG, "date length invalid:"
								+ payloadSize);
						continue;
					}

					if (payloadSize > 0) {

						// Allocates a buffer of exactly the payload size for each packet, so a
						// full buffer means the payload is complete.
						payloadBuffer = ByteBuffer.allocateDirect(payloadSize);

						((Buffer) payloadBuffer).clear();
						int payloadReadSize = -1;
						try {
							// A single read may return fewer bytes than payloadSize, so reading
							// repeats until the payload is complete.
							do {
								payloadReadSize = channel.read(payloadBuffer);
								if (payloadBuffer.hasRemaining()) {
									if ((payloadReadSize < 0)
											|| (1 == setState(StateHolder.STATE_CONNECTED))
											|| stopFlag.get()) {
										break;
									}
									Thread.sleep(100);
								}
							} while (payloadBuffer.hasRemaining());
							// A payload still incomplete after end of stream, shutdown or stop
							// ends the loop without handling the packet.
							if (payloadBuffer.hasRemaining()) {
								break;
							}
						} catch (IOException ex) {
							scheduleRelease();
							errorFlag.set(true);
							AirkanLog
									.logError(RECV_TAG,
											"socket read handling error, set to idle. "
													+ ex.toString());
							break;
						}
						// flip our position to 0
						((Buffer) payloadBuffer).flip();

						// copy HeaderData and PayLoadData to packet
						packet = new byte[3 + payloadBuffer.remaining()];
						System.arraycopy(headerData, 0, packet, 0, 3);
						payloadBuffer.get(packet, 3, packet.length - 3);

					} else {
						packet = new byte[3];
						System.arraycopy(headerData, 0, packet, 0, packet.length);
					}

					// get the packet type,according the packet type call
					// handlers. The connection ends after one packet.
					byte roleid = packet[0];
					// Handling is posted so that SdpVersionHandler runs on the Looper thread;
					// after either branch returns, the finally block closes the channel.
					switch (roleid) {
						case 10:
							handler.post(new Runnable() {
									public final void run() {
										if (SdpVersionHandler
												.handleVersion(packet) < 0) {
											AirkanLog.logError(RECV_TAG, "handle version failed");
										}
									}
							});
							return;
						default:
							AirkanLog.logWarning(RECV_TAG, "type [" + roleid + "] not handled");
							return;
					}										
				}

			} catch (Exception ex) {
				AirkanLog.logError(RECV_TAG, "Error" + ex.toString());
				scheduleRelease();
				stateHolder.setValue(StateHolder.STATE_IDLE);
				AirkanLog.logError(RECV_TAG,
						"socket client handling error, set to idle");
			} finally {
				connectedFlag.set(false);
				// Also clears timedOutFlag, so a later connection does not start out timed out.
				cancelConnectTimer();

				if (this.channel != null) {
					try {
						this.channel.close();
					} catch (Exception ex) {
						AirkanLog
								.logError(RECV_TAG, "close socket error" + ex.toString());
						ex.printStackTrace();
					}
				}
				clearQueue();
				running = false;
				stateHolder.setValue(StateHolder.STATE_IDLE);
				AirkanLog
						.logWarning(
								RECV_TAG,
								"stopped, set to idle");
			}
		}
	}

	private Thread receiveThread = null;
	private Thread sendThread = null;

	/**
	 * Set to 1 by beginConnectWait() and to 0 by run().
	 */
	private int connectStage = 0;
	private Context context = null; // current Android context

	private Timer connectTimer = null;
	/**
	 * A zero-length array used only as the lock that guards connectTimer and connectTimeoutTask.
	 */
	private byte[] timerLock = new byte[0];
	private ConnectTimeoutTask connectTimeoutTask = null;
	private Timer idleTimer = null;
	private byte[] idleLock = new byte[0];
	private IdleTimeoutTask idleTimeoutTask = null;

	/**
	 * Package-private so that ReleaseWifiLockTask can release it.
	 */
	WifiManager.WifiLock wifiLock = null;

	/**
	 * Runs on the Looper thread once connect() posts it. It clears old packets, starts the receive
	 * thread and queues a version request, which the send thread writes once the connection
	 * exists. It returns -1 only when starting the thread throws; if buildPacket fails, nothing is
	 * queued and the state still becomes STARTING.
	 */
	private int startConnection() {
		messageQueue.clear();
		try {
			receiveThread = new Thread(new ReceiveLoop());
			receiveThread.start();
		} catch (Exception e) {
			AirkanLog.logError(LOG_TAG, "Strt connection to server error.");
			e.printStackTrace();
			return -1;
		}

		ProtocolVersion version = ListenService.getProtocolVersion();
		String sendInfo = "to send version:0x"
				+ Integer.toHexString(version.versionNumber) + " desc:"
				+ version.versionString;

		VersionPacket packet = new VersionPacket();
		int ret = packet.buildPacket(new VersionData(version), (byte) 1);
		if (0 == ret) {
			enqueue(packet.data);
		}
		stateHolder.setValue(StateHolder.STATE_STARTING);
		return 0;
	}

	/**
	 * Acts only when connectStage is 1.
	 */
	final class ConnectTimeoutTask extends TimerTask {
		/**
		 * Setting stopFlag makes both loops end at their next check.
		 */
		public final void run() {
			if (1 == connectStage) {
				timedOutFlag.set(true);
				stopFlag.set(true);
			}
		}
	}

	final class IdleTimeoutTask extends TimerTask {
		private IdleTimeoutTask() {
		}

		public final void run() {
			stopFlag.set(true);

		}
	}

	/**
	 * Called from the worker threads; posting moves the Wi-Fi lock release and
	 * SDPFindDevice.reset() onto the Looper thread. It needs handler to be non-null.
	 */
	private int scheduleRelease() {
		handler.post(new ReleaseWifiLockTask(this));
		return 0;
	}

	/**
	 * Cancels any pending timer first, so at most one connect timeout is armed at a time. A new
	 * Timer is made each time because a cancelled Timer cannot schedule again; an
	 * IllegalStateException returns -1.
	 */
	private int scheduleConnectTimeout() {
		synchronized (this.timerLock) {
			cancelConnectTimer();
			this.connectTimeoutTask = new ConnectTimeoutTask();
			try {
				this.connectTimer = new Timer();
				connectTimer.schedule(connectTimeoutTask, CONNECT_TIMEOUT_MS);
				return 0;
			} catch (IllegalStateException ex) {
				AirkanLog.logError(LOG_TAG,
						"start timer error: " + ex.toString());
				return -1;
			}
		}
	}

	private void cancelConnectTimer() {
		synchronized (this.timerLock) {
			if (this.connectTimer != null) {
				// The task is cancelled before its timer, and purge() then drops the cancelled
				// task from the timer's queue.
				this.connectTimeoutTask.cancel();
				this.connectTimer.cancel();
				this.connectTimer.purge();
				this.connectTimer = null;
				this.connectTimeoutTask = null;
			}
			// Runs even when no timer exists, so any cancel also resets the timed-out flag.
			this.timedOutFlag.set(false);
		}
	}

	final void cancelIdleTimer() {
		synchronized (this.idleLock) {
			if (idleTimer != null) {
				this.idleTimeoutTask.cancel();
				this.idleTimer.cancel();
				this.idleTimer.purge();
				this.idleTimer = null;
				this.idleTimeoutTask = null;
			}
		}
	}

	private void beginConnectWait() {
		this.connectStage = 1;
		scheduleConnectTimeout();
	}

	/**
	 * Builds and queues a version request the same way startConnection() does, but returns -1 when
	 * buildPacket fails.
	 */
	private static int sendVersion() {
		ProtocolVersion version = ListenService.getProtocolVersion();
		String sendInfo = "to send version:0x"
				+ Integer.toHexString(version.versionNumber) + " desc:"
				+ version.versionString;
		VersionPacket packet = new VersionPacket();
		int ret = packet.buildPacket(new VersionData(version), (byte) 1);
		if (0 == ret) {
			enqueue(packet.data);
			ret = 0;
		} else {
			ret = -1;
		}
		return ret;
	}

	/**
	 * Storing STARTING makes both loops stop at their next state check. QuitLooperTask ends
	 * Looper.loop() in run(), which then joins the worker threads; the idle timer is cancelled
	 * only when a handler exists.
	 */
	private void shutdown() {
		setState(StateHolder.STATE_STARTING);
		if (handler == null) {
			AirkanLog.logWarning(LOG_TAG, "handler is null");
		} else {
			handler.post(new QuitLooperTask(this));
			cancelIdleTimer();
		}
	}

	private synchronized void clearQueue() {
		messageQueue.clear();
	}

	/**
	 * Creates the lock lazily, using high-performance mode from API 12 (HONEYCOMB_MR1) on.
	 */
	private void acquireWifiLock() {
		if (this.wifiLock == null) {
			if (this.context == null) {
				AirkanLog.logError(LOG_TAG, "context is null");
				return;
			}
			WifiManager wifiManager = (WifiManager) this.context
					.getSystemService(Context.WIFI_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				this.wifiLock = wifiManager.createWifiLock(
						WifiManager.WIFI_MODE_FULL_HIGH_PERF, "phoneservicelock");
			} else {
				this.wifiLock = wifiManager.createWifiLock(
						WifiManager.WIFI_MODE_FULL, "phoneservicelock");
			}
			// With reference counting, each acquire needs its own release; the isHeld() check
			// below keeps this method from stacking acquires.
			this.wifiLock.setReferenceCounted(true);
		}
		if (!this.wifiLock.isHeld()) {
			this.wifiLock.acquire();
		}
	}

	private void releaseWifiLock() {
		if ((wifiLock != null) && (wifiLock.isHeld())) {
			wifiLock.release();
		}
	}

	// stores only 0 or 1; any other value just reads the current state
	synchronized final int setState(int newState) {
		if ((1 == newState) || (newState == 0)) {
			state = newState;
		}
		return state;
	}

	/**
	 * Returns -1 when Wi-Fi is not connected or the handler does not exist yet. The static address
	 * and port are already updated in the second case. Otherwise it posts startConnection() and
	 * returns 0 without waiting for the result.
	 */
	public final int connect(String IP, int port) {
		if (!NetworkUtils.isWifiConnected(this.context)) {
			return -1;
		}

		serverAddress = IP;
		serverPort = port;

		if (handler == null) {
			AirkanLog.logError(LOG_TAG, "mHandler is null");
			return -1;
		}

		handler.post(new Runnable() {
			public final void run() {
				startConnection();
			}
		});
		return 0;
	}

	/**
	 * The loops notice the flag only at their next poll or read check, so stopping is not
	 * immediate.
	 */
	public final int requestStop() {
		stopFlag.set(true);
		cancelIdleTimer();
		return 0;
	}

	public static boolean isRunning() {
		return running;
	}

	private static ProtocolVersion getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Stores the idle state, then prepares the Looper and binds the handler to it. Looper.loop()
	 * blocks until a QuitLooperTask runs; the receive and send threads are joined after that.
	 */
	public final void run() {
		setState(StateHolder.STATE_IDLE);
		this.connectStage = 0;
		Looper.prepare();
		handler = new Handler();

		Looper.loop();

		try {
			if (null != receiveThread) {
				receiveThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			if (null != sendThread) {
				sendThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
