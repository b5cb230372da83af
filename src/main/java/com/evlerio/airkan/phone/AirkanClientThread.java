/*
 * Runs the phone side of a TCP session with a receiver. The client thread owns a Looper whose
 * Handler serialises connection setup and queueing, and each connection attempt adds one receive
 * thread, plus one send thread once connected. connectByServerInfo or connectDirect records the
 * target and posts connectToServer, which starts RecvRunnable. RecvRunnable connects a
 * non-blocking SocketChannel, starts SendRunnable on the same channel, arms a session timeout and
 * reports the session as ready. Command methods check the handle and STATE_READY, build a protocol
 * packet and call enqueueCommand, which feeds the shared static sendQueue that SendRunnable
 * drains. Shutdown and reconnection are coordinated through static AtomicBoolean flags and the
 * mode value, which both worker loops poll whenever they have nothing to do.
 */
package com.evlerio.airkan.phone;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.PacketData;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.airkan.common.ServiceEntry;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;
import com.evlerio.remotecontroller.packet.RCHeader;
import com.evlerio.airkan.protocol.ByteUtils;
import com.evlerio.airkan.protocol.PhotoControlPacket;
import com.evlerio.airkan.protocol.PhotoCtrlData;
import com.evlerio.airkan.protocol.PlayCtrlData;
import com.evlerio.airkan.protocol.PlayCtrlPacket;
import com.evlerio.airkan.protocol.RelPacket;
import com.evlerio.airkan.protocol.VersionData;
import com.evlerio.airkan.protocol.VersionPacket;
import com.evlerio.network.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AirkanClientThread extends Thread {

    private static final String TAG = "AirkanCliThd";
    /**
     * Session idle timeout: two minutes after the latest startTimeout call, the TimeoutTask sets
     * socketDisconnected, which ends both worker loops the next time they find nothing to do.
     */
    private static final int SESSION_TIMEOUT_MS = 120000;
    /**
     * Delay of the one-shot timer that schedulePhotoSync arms to flush buffered view updates.
     */
    private static final int SYNC_DELAY_MS = 100;
    /**
     * Once more than this many ms have passed since the first entry of a batch, syncPhotoView
     * flushes the batch at once instead of scheduling a flush.
     */
    private static final int SEND_DELAY_MS = 100;
    
    /**
     * Static so that every instance and the static setters share them; each notify method sets a
     * callback to null when its binder throws DeadObjectException.
     */
    public static IVideoServiceCallback videoCallback = null;
    public static IPhotoServiceCallback photoCallback = null;
    /**
     * Host of the next RecvRunnable connect; connectByServerInfo and connectDirect overwrite it,
     * together with serverPort, before a connection is posted.
     */
    public static String serverIp = "192.168.1.4";
    public static int serverPort = 6088;
    /**
     * Shared outbound queue: enqueueCommand adds to it on the handler thread and SendRunnable
     * reads it. resetSendQueue replaces the instance when a connection ends, so packets still
     * waiting are dropped.
     */
    public static PacketQueue sendQueue = new PacketQueue();
    /**
     * syncPhotoView compares this with 1010 to choose between batched view updates and one packet
     * per update.
     */
    public static int offerVersion = 1000;

    private static MdnsExtraData extraParser = new MdnsExtraData();
    /**
     * Filled by connectByServerInfo from the service entry's extra data; connectDirect resets it
     * to a default ProtocolVersion.
     */
    private static ProtocolVersion remoteVersion = new ProtocolVersion();

    private static ProtocolVersion getRemoteVersion(){
    	return remoteVersion;
    }

    /**
     * Only 0 or 1 is ever stored (see setMode); 1 tells both worker loops to stop when they are
     * idle. Reads go through setMode(2), which stores nothing.
     */
    private static volatile int mode = 0;
    /**
     * Set by markStoppedFlag and TimeoutTask and cleared at the start of each RecvRunnable.run.
     * While it is set, the worker loops exit at their next idle check and the connect methods wait
     * for the workers to finish.
     */
    private static volatile AtomicBoolean socketDisconnected = new AtomicBoolean(false);
    private static volatile AtomicBoolean sessionReady = new AtomicBoolean(false);
    /**
     * Set by markStoppedFlag. While it is set, received release frames are ignored and
     * onSocketClosed skips its callbacks.
     */
    private static volatile AtomicBoolean idle = new AtomicBoolean(false);
    /**
     * True while the send loop runs; recvRunning below does the same for the receive loop, and the
     * connect methods poll both before starting a new connection.
     */
    private static volatile AtomicBoolean sendRunning = new AtomicBoolean(false);
    private static volatile AtomicBoolean recvRunning = new AtomicBoolean(false);
    /**
     * Set on a write or read failure; it ends both loops and forces the full teardown branch in
     * RecvRunnable's finally block instead of a reconnect.
     */
    private static volatile AtomicBoolean socketError = new AtomicBoolean(false);
    /**
     * True from the start of SendRunnable until the writer exits or the connection is torn down;
     * the connect methods use it to tell whether a session is already up.
     */
    private static volatile boolean connectActive = false;

    /**
     * RecvRunnable keeps reconnecting until retryAttempts exceeds this. With the value 3, attempts
     * 0 through 3 each schedule a reconnect, so four reconnects run back to back before teardown.
     */
    private final int maxRetries = 3;
    private final int retryDelayMs = 1000;
    
    ServiceState session = new ServiceState();
    /**
     * Holds the session state that every command method checks: connectToServer sets CONNECTING,
     * notifyConnected sets READY, and failure or teardown sets IDLE. The outer class can call the
     * private accessors because Java lets an enclosing class reach an inner class's private
     * members.
     */
    public final class ServiceState {
        public static final int STATE_IDLE = 0;
        public static final int STATE_CONNECTING = 1;
        public static final int STATE_READY = 2;

        int state = STATE_IDLE;
        private int getState() {
            return state;
        }
        private void setState(int newState) {
            state = newState;
        }
    }

    /**
     * Created in run() on this thread's Looper and null until then. enqueueCommand,
     * scheduleReconnect and the connect methods post to it, so the thread must be running before
     * any of them is called.
     */
    Handler handler = null;
    private Timer timeoutTimer = null;
    /**
     * An empty array used only as the monitor under which startTimeout and cancelTimeout replace
     * or clear the timer and task fields.
     */
    private byte[] timerLock = new byte[0];
    private TimeoutTask timeoutTask = null;

    Context context = null;
    /**
     * Created lazily by acquireWifiLock and released on failure, on timeout and on close.
     */
    WifiManager.WifiLock wifiLock = null;

    /**
     * Replaced by each connection; run() joins only the latest receive and send threads after its
     * Looper quits.
     */
    private Thread recvThread = null; 
    private Thread sendThread = null;
    /**
     * Read from NetworkUtils at connect time and sent to the receiver by sendServerKey.
     */
    String localIp = null;
    private int retryCount = 1;
    /**
     * When set, RecvRunnable's finally block neither tears down nor reconnects. scheduleReconnect
     * sets it and each new RecvRunnable clears it.
     */
    private volatile AtomicBoolean stopping = new AtomicBoolean(false);
    /**
     * Set only by requestDisconnect; it makes the ending RecvRunnable take the full teardown
     * branch instead of reconnecting.
     */
    volatile AtomicBoolean cancelRequested = new AtomicBoolean(false);

    /**
     * Number of back-to-back reconnects; the full teardown resets it to 0.
     */
    private int retryAttempts = 0;

    /**
     * Batch timestamps for syncPhotoView. firstSendTime marks the start of the current batch
     * window, and lastSendTime marks the previous update, from which each entry's delay is
     * derived.
     */
    private long firstSendTime = 0;
    private long lastSendTime = 0;

    private TimerTask syncTask = null;
    private Timer syncTimer = null;
    /**
     * Buffered view updates. The list also serves as its own lock for syncPhotoView and
     * drainPendingPackets.
     */
    private List<PhotoCtrlData> pendingPackets = new ArrayList<PhotoCtrlData>();
    
    /**
     * Writes queued packets to the channel on its own thread. After the queue has been found empty
     * more than ten times in a row, it sends a heartbeat. It stops on a stop request, on
     * socketDisconnected or on socketError, and on exit it replaces the queue and clears
     * connectActive.
     */
    public final class SendRunnable implements Runnable {
        private static final String TAG = "AirkanCliThd-SEND";
        
        private SocketChannel socketChannel = null;
        
        public SendRunnable(SocketChannel socketChannel){
            this.socketChannel = socketChannel;
        }

        @Override
        public void run() {
            // Counts consecutive empty dequeues; it is reset only after a heartbeat has been
            // written.
            int emptyCounter = 0;
            try {
                connectActive = true;
                sendRunning.set(true);
                while(true){
                    PacketData nextPkt = sendQueue.dequeue();
                    if (null != nextPkt){
                        // Only these packet types are written; any other type is logged and
                        // dropped.
                        switch(nextPkt.resultCode) {
                            case 2 :
                            case 3 :
                            case 4 :
                            case 9 :
                            case 10 :{
                                int buff_count = 0;
                                // wrap already sets position 0 and the limit to the array length,
                                // and clear() repeats that, so the loop below aims to write the
                                // whole payload.
                                ByteBuffer buffer = ByteBuffer.wrap(nextPkt.payload);
                                buffer.clear();
                                try {
                                    // retry partial writes, giving up after 100 attempts
                                    do {
                                        // Trace of buff_count: the first write runs at once and
                                        // writes 2 to 100 each wait 20 ms first. The 101st write
                                        // runs with no wait because neither branch matches 100,
                                        // and the next pass breaks, so at most 101 write calls are
                                        // made. On a non-blocking channel, a write may take 0
                                        // bytes when the socket buffer is full.
                                        if (buff_count > 0 && 100 > buff_count) {
                                            try {
                                                Thread.sleep(20);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (100 < buff_count) {
                                            AirkanLog.logWarning(TAG, "can not write to socket");
                                            break;
                                        }
                                        buff_count++;
                                        int ret = this.socketChannel.write(buffer);
                                        new StringBuilder().append("send ").append(ret).append(" bytes to server");
                                    } while (buffer.position() < buffer.capacity());

                                } catch(ClosedChannelException e) {
                                    socketError.set(true);
                                    notifyCallbackFailed();
                                    AirkanLog.logError(TAG, "Socket error: " + e.toString());
                                    continue;
                                }
                                // Leaves the switch only, not the while loop.
                                break;
                            }
                            default :
                                AirkanLog.logWarning(TAG, "type [" + nextPkt.resultCode + "] not handled");
                                break;
                        }
                    } else {
                        // setMode(2) stores nothing and returns the current mode, so this is true
                        // once stopLooper has set mode 1.
                        if (1 == setMode(2) ||
                            socketDisconnected.get() || 
                            socketError.get()) {
                            break;
                        }
                        emptyCounter++;

                        // queue idle for a while: send a heartbeat packet
                        if (emptyCounter > 10){
                            try {
                                // A three-byte frame of type 2 followed by a big-endian length of
                                // 0. It uses the same header layout that RecvRunnable parses and
                                // carries no payload.
                                byte[] load = new byte[]{2, 0, 0};
                                ByteBuffer buffer = ByteBuffer.wrap(load);
                                buffer.clear();
                                int buff_count = 0;
                                do {
                                    if (buff_count > 0 && 100 > buff_count) {
                                        try {
                                            Thread.sleep(20);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (100 < buff_count) {
                                        AirkanLog.logWarning(TAG, "can not write to socket");
                                        break;
                                    }
                                    buff_count++;
                                    int ret = socketChannel.write(buffer);
                                    new StringBuilder().append("send ").append(ret).append(" bytes to server");
                                } while (buffer.position() < buffer.capacity());
                                emptyCounter = 0;

                            } catch (SocketException e) {
                                socketError.set(true);
                                notifyCallbackFailed();
                                AirkanLog.logError(TAG, "Socket error: " + e.toString());
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AirkanLog.logError(TAG, "Error" + e.toString());
                // Callers hear of a failure here only when a socket error was flagged or the
                // reconnect budget is spent; otherwise RecvRunnable's finally block decides
                // whether to reconnect.
                if (socketError.get() || retryAttempts > maxRetries) {
                    notifyCallbackFailed();
                }
                return;
            } finally {
                // Runs on every exit, including the return above, so the queue is always replaced
                // and connectActive cleared once the writer stops.
                sendRunning.set(false);
                resetSendQueue();
                connectActive = false;
            }
        }
    }

    /**
     * Owns one connection. It connects, starts the writer, and then reads frames made of a 3-byte
     * header (type byte, big-endian 16-bit payload length) plus the payload, dispatching each
     * frame by type. Its finally block chooses between full teardown, doing nothing while a
     * reconnect is pending, and scheduling a reconnect.
     */
    public final class RecvRunnable implements Runnable{
    	private static final String TAG = "AirkanCliThd-RECV";
        /**
         * Largest payload accepted; frames with a longer declared length have their payload read
         * and thrown away.
         */
        private final int MAX_PAYLOAD_LEN = 1500;

    	/**
    	 * A direct buffer that is reused for every header read.
    	 */
    	private ByteBuffer headerBuffer = ByteBuffer.allocateDirect(3);
        private ByteBuffer payloadBuffer = null;
        private byte[] packet = null;
        private SocketChannel socketChannel = null;

        /**
         * Reads until the buffer is full. Returns false at end of stream or when a stop is pending.
         */
        private boolean readFully(ByteBuffer buffer) throws IOException, InterruptedException {
            while (buffer.hasRemaining()) {
                int n = socketChannel.read(buffer);
                if (n < 0) {
                    return false;
                }
                // On a non-blocking channel, read returns 0 when no bytes have arrived yet. The
                // loop therefore sleeps 100 ms between empty reads and gives up only on end of
                // stream or a stop flag.
                if (n == 0) {
                    if (1 == setMode(2) || socketDisconnected.get() || socketError.get()) {
                        return false;
                    }
                    Thread.sleep(100);
                }
            }
            return true;
        }

        
    	@Override
    	public void run() {
            try {
                // Clears flags left by the previous connection so that the new loops do not exit
                // at once.
                socketDisconnected.set(false);
                sessionReady.set(false);
                idle.set(false);
                socketError.set(false);
                stopping.set(false);
                cancelRequested.set(false);

                localIp = NetworkUtils.getIpAddress(context);
                new StringBuilder().append("Server IP: ").append(serverIp).append(" Local IP:").append(localIp);

                socketChannel = SocketChannel.open();
                // Non-blocking, so connect() returns at once and finishConnect is polled below;
                // later reads return 0 when no data is waiting.
                socketChannel.configureBlocking(false);

                try {
                    InetSocketAddress serverAddress = new InetSocketAddress(serverIp, serverPort);
                    socketChannel.connect(serverAddress);
                    int count = 0;
                    // Polls up to 50 times with 100 ms sleeps, about five seconds, before
                    // reporting a timeout. The return still runs the finally block, which
                    // schedules a reconnect unless a cancel, an error or the retry limit applies.
                    while(!socketChannel.finishConnect()){
                        if (++count > 50){
                            AirkanLog.logWarning(TAG, "can not connect.");
                            notifyCallbackTimeout();
                            return;
                        }
                        Thread.sleep(100);
                    }
                    recvRunning.set(true);
                } catch (SocketException e) {
                    AirkanLog.logError(TAG, "connect to server failed: " + e.toString());
                    notifyCallbackTimeout();
                    throw e;
                }

                Socket socket = socketChannel.socket();
                // Disables Nagle's algorithm so that small control frames go out without waiting
                // to be coalesced.
                if(!socket.getTcpNoDelay()){
                    socket.setTcpNoDelay(true);
                }

                // The writer shares this channel and runs until a stop flag, a socket error or its
                // own exception ends it.
                sendThread = new Thread(new SendRunnable(socketChannel));
                sendThread.start();

                new StringBuilder().append("OOBInline: ").append(socket.getOOBInline());

                // The session timer starts here. Each received release frame and commands such as
                // sendServerKey and sendPhotoStop restart it, while playVideo, sendUrlCommand and
                // requestPhoto cancel it.
                startTimeout();
                // Moves the session to STATE_READY and reports a new session id to the callbacks;
                // from then on the command methods accept packets.
                notifyConnected();

                while(true) {
                    headerBuffer.clear();
                    int readLen = 0;
                    try {
                        // Non-blocking read: 0 means nothing has arrived yet and -1 means end of
                        // stream; a short positive count is completed by readFully.
                        readLen = socketChannel.read(headerBuffer);
                        if (readLen > 0 && !readFully(headerBuffer)) {
                            break;
                        }
                    } catch(IOException e) {
                        notifyCallbackFailed();
                        socketError.set(true);
                        AirkanLog.logError(TAG, "socket read handling error, set to idle. " + e.toString());
                        break;
                    }
                    if (readLen > 0){
                        // read header to calculate payload length
                        byte[] headBuffer = new byte[3];
                        headerBuffer.flip();
                        headerBuffer.get(headBuffer, 0, headBuffer.length);
                        // Worked example: bytes 0x05 0xDC give 1500, which is accepted, while 0x05
                        // 0xDD give 1501, which is skipped. Lengths of 0x8000 or more turn
                        // negative in the short cast and are skipped too, and & 0xFFFF restores
                        // the unsigned count of bytes to discard.
                        short dateLen = (short)((headBuffer[1]<<8)&0xFF00 | headBuffer[2]&0xFF);
                        // receive date & handle according header
                        if (dateLen > MAX_PAYLOAD_LEN || dateLen < 0){
                            // The payload bytes of a skipped packet are read and discarded, so the
                            // next header read starts at the next packet.
                            AirkanLog.logWarning(TAG, "date length invalid:" + dateLen);
                            if (!readFully(ByteBuffer.allocate(dateLen & 0xFFFF))) {
                                break;
                            }
                            continue;

                        } else if ( dateLen > 0){
                            // A new direct buffer for each frame, sized exactly to the declared
                            // payload length.
                            payloadBuffer = ByteBuffer.allocateDirect(dateLen);
                            payloadBuffer.clear();
                            try {
                                // readLen becomes the payload length on success, or -1 when
                                // readFully stopped early.
                                readLen = readFully(payloadBuffer) ? dateLen : -1;

                            } catch(IOException e) {
                                notifyCallbackFailed();
                                socketError.set(true);
                                AirkanLog.logError(TAG, "socket read handling error, set to idle. " + e.toString());
                                break;
                            }

                            if (readLen > 0){
                                payloadBuffer.flip();
                                // Sized from the bytes actually read, so the packet is 3 plus that
                                // count, which equals dateLen once the payload is read in full.
                                packet = new byte[payloadBuffer.remaining() + 3];
                                System.arraycopy(headBuffer, 0, packet, 0, 3);
                                payloadBuffer.get(packet, 3, packet.length - 3);

                            } else if (1 != setMode(2) && !socketDisconnected.get()){
                                // Payload cut off by end of stream and no stop requested: the loop
                                // waits 100 ms and goes back to a header read.
                                Thread.sleep(100);
                                continue;

                            } else {
                                break;
                            }
                        } else if (0 == dateLen){
                            // A frame with no payload is passed on as its 3 header bytes alone.
                            packet = new byte[3];
                            System.arraycopy(headBuffer, 0, packet, 0, 3);
                        }

                        // packet[0] is the type byte; a handler that returns a negative value is
                        // only logged.
                        switch(packet[0]) {
                            case 3 :
                                if (PlayCtrlHandler.dispatchVideoPacket(packet) < 0) {
                                    AirkanLog.logError(TAG, "handle play control failed");
                                }
                                break;
                            case 4 :
                                // While the session is idle (after markStoppedFlag), release
                                // frames are ignored; otherwise each one restarts the session
                                // timer before it is handled.
                                if (!idle.get()){
                                    startTimeout();
                                    if (ReleaseHandler.dispatchRelease(packet) < 0)
                                    {
                                        AirkanLog.logError(TAG, "handle play control failed");
                                    }
                                }
                                break;
                            case 9 :
                                if (PhotoCtrlHandler.dispatchPhotoPacket(packet) < 0){
                                    AirkanLog.logError(TAG, "handle play control failed");
                                }
                                break;
                            case 2 :
                                // Type 2 is the same frame type that SendRunnable emits as its
                                // heartbeat.
                                HeartbeatHandler.sendHeartbeat(packet);
                                break;
                            case 10:
                                if (VersionHandler.handleVersion(packet) < 0){
                                    AirkanLog.logError(TAG, "handle version failed");
                                }
                                break;
                            default :
                                AirkanLog.logWarning(TAG, "type ["+ packet[0] + "] not handled");
                        }
                    } else if (1 == setMode(2)
                                || socketDisconnected.get()
                                || socketError.get()) {
                        break;
                    } else {
                        // No header bytes arrived (readLen 0 or -1) and no stop is pending, so the
                        // loop waits 100 ms and reads again.
                        Thread.sleep(100);
                        continue;
                    }
                }
            } catch (Exception e) {
                AirkanLog.logError(TAG, "Error" + e.toString());
                // With a socket error or spent retries, this path reports failure and returns. The
                // finally block still runs and, since the same conditions hold, takes the full
                // teardown branch.
                if (socketError.get() || retryAttempts > maxRetries) {
                    notifyCallbackFailed();
                    session.setState(ServiceState.STATE_IDLE);
                    AirkanLog.logError(TAG, "socket client handling error, set to idle");
                    return;
                }
            } finally {
                recvRunning.set(false);
                // Full teardown when a disconnect was requested, the socket failed or retries ran
                // out: the callbacks are notified, the channel is closed, the queue is replaced
                // and the retry count is reset for the next session.
                if (cancelRequested.get() || socketError.get() || retryAttempts > maxRetries) {
                    retryAttempts = 0;
                    onSocketClosed();
                    if (socketChannel != null) {
                        try {
                            socketChannel.close();
                        } catch (Exception e) {
                            AirkanLog.logError(TAG, "close socket error" + e.toString());
                            e.printStackTrace();
                        }
                    }
                    resetSendQueue();
                    connectActive = false;
                    // A failure while still CONNECTING, before notifyConnected ran, gets its own
                    // failure report.
                    if (session.getState() == ServiceState.STATE_CONNECTING) {
                        notifyCallbackFailed();
                    }
                    session.setState(ServiceState.STATE_IDLE);
                    AirkanLog.logWarning(TAG, "stopped, set to idle");

                } else if (stopping.get()) {
                    //need not retry

                } else {
                    //need retry
                    if (socketChannel != null) {
                        try {
                            socketChannel.close();
                        } catch (Exception e) {
                            AirkanLog.logError(TAG, "close socket error" + e.toString());
                            e.printStackTrace();
                        }
                    }
                    resetSendQueue();
                    connectActive = false;
                    session.setState(ServiceState.STATE_IDLE);
                    AirkanLog.logWarning(TAG, "stopped, set to idle " + " in retry");

                    // Posts a reconnect to the same target after 1000 ms. retryAttempts is counted
                    // after posting, so it reads 1 to 4 across the reconnects that get scheduled.
                    scheduleReconnect();
                    retryAttempts++;
                }
            }
	    }
    }
        
    /**
     * Fires once, SESSION_TIMEOUT_MS after startTimeout unless it is cancelled, and sets
     * socketDisconnected so that both loops stop at their next idle check.
     */
    final class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            socketDisconnected.set(true);
        }
    }

    public AirkanClientThread(Context context) {
        this.context = context; 
    }

    /**
     * Stores only 0 or 1; any other value leaves mode unchanged, so callers pass 2 to read it.
     * Example: setMode(1) returns 1, a later setMode(2) also returns 1, and setMode(0) returns 0.
     */
    final synchronized int setMode(int newMode){
        if (1 == newMode || 0 == newMode){
            mode = newMode;
        }
        return mode;
    }
       
    /**
     * Uses the guard shared by the handle-checked commands. A handle is rejected only when a
     * session id above 0 exists and differs from it, and the state must be STATE_READY. The method
     * then queues a play-control packet with code 2 and no data as type 3; -1 means the guard
     * rejected the call or packing failed.
     */
    private int sendStopRequest(final int handle) {
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if (ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();
            if (playCtrl.pack(null, (byte) 2) == 0){
                enqueueCommand((byte) 3, playCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Marks the session idle and disconnected and stops the session timer, so the worker loops
     * exit at their next idle check. Always returns 0.
     */
    final int markStoppedFlag() {
        idle.set(true);
        socketDisconnected.set(true);
        cancelTimeout();
        return 0;
    }

    /**
     * Replaces any running timer with a new Timer and task, so the timeout always counts from the
     * latest call. Returns -1 if schedule throws IllegalStateException.
     */
    final int startTimeout() {
        synchronized(timerLock) {
            cancelTimeout();
            timeoutTask = new TimeoutTask();
            try {
                timeoutTimer = new Timer();
                timeoutTimer.schedule(timeoutTask, SESSION_TIMEOUT_MS);
                return 0;
            } catch (IllegalStateException e) {
                AirkanLog.logError(TAG, "start timer error: " + e.toString());
                return -1;
            }
        }
    }

    /**
     * Cancels both the task and its Timer and drops the references; it does nothing when no timer
     * is running. It uses the same lock as startTimeout.
     */
    final void cancelTimeout() {
        synchronized(timerLock) {
            if(timeoutTimer != null){
                timeoutTask.cancel();
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
                timeoutTask = null;
            }
        }
    }
    
    /**
     * Releases the lock only when it is held, so every failure path can call this without checking
     * first.
     */
    final void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Runs during teardown. It stops the timer and, unless the session was already marked idle,
     * releases the Wi-Fi lock and calls onPlay on the video callback and onRelease on the photo
     * callback. A DeadObjectException clears that callback; other RemoteExceptions are only
     * printed.
     */
    private void onSocketClosed() {
        cancelTimeout();
        if (!idle.get()) {
            releaseWifiLock();
        
            if (videoCallback != null){
                try {
                    videoCallback.onPlay();
                } catch(DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + e.toString());
                    videoCallback = null;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        
            if (photoCallback != null){
                try {
                    photoCallback.onRelease();
                } catch(DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + e.toString());
                    photoCallback = null;
                } catch(RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the lock once, using WIFI_MODE_FULL_HIGH_PERF from API 12 (HONEYCOMB_MR1) on and
     * WIFI_MODE_FULL before that. The lock is reference-counted, and acquiring only when it is not
     * held keeps the count at one, so a single release frees it.
     */
    private void acquireWifiLock() {
        if (wifiLock == null) {
            if (context == null){
                AirkanLog.logError(TAG, "context is null");
                return;
            }
            
            WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "phoneservicelock");
            } else {
                wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "phoneservicelock");
            }
            wifiLock.setReferenceCounted(true);
        }

        if (wifiLock.isHeld() == false){
            wifiLock.acquire();
        }
    }

    /**
     * Clears any stop request (mode 0), sets stopping and marks the current session stopped. After
     * one second it calls connectToServer with the saved token and no address. The RecvRunnable
     * that connectToServer starts then clears the flags set here.
     */
    private void scheduleReconnect() {
        setMode(0);
        stopping.set(true);
        markStoppedFlag();

        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectToServer(AppData.getToken(), null);
                }
            }, 1000);
    }
    
    /**
     * Queues on the handler thread rather than the caller's thread, so packets land in posting
     * order. The enqueue is retried until it succeeds, and the method returns 0 before the posted
     * work has run.
     */
    public int enqueueCommand(final byte type, final byte[] load) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                while (sendQueue.enqueue(type, load) != 0) {
                    AirkanLog.logWarning(TAG, "add to queue failed, try again");
                }
            }
        });
        return 0;
    }

    /**
     * Encodes command as the URL flag of a play-control packet with code 12 and queues it as type
     * 3, under the same guard as sendStopRequest.
     */
    private int sendByteCommand(final int handle, byte command) {
        int ret = -1;
        if (AppData.getSessionId() > 0 && AppData.getSessionId() != handle) {
            AirkanLog.logError(TAG, "handle does not match.");
        } else if (ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();
            PlayCtrlData playData = new PlayCtrlData();
            playData.encodeUrlFlag(command);
            if (playCtrl.pack(playData, (byte) 12) == 0) {
                enqueueCommand((byte) 3, playCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Checks the handle and state, sets the service type to video (0), packs the video description
     * together with the availability flag, and queues the result as type 3. A successful send
     * cancels the session timer. Returns 0 on success and -1 otherwise.
     */
    public int playVideo(final int handle, ParcelVideoBasicInfo video, 
                                            List<ParcelVideoURL> urlInfo,
                                            ParcelEvlerioVideoInfo playInfo,
                                            boolean needCheckAvailability){
        final int ret = -1;
        new StringBuilder().append("to play:").append(video.title).append(" url:").append(video.url).append(", header=").append(video.header);

        if (AppData.getSessionId() > 0 && AppData.getSessionId() != handle) {
            AirkanLog.logError(TAG, "handle does not match.");
        } else if (ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(0);
            PlayCtrlPacket request = new PlayCtrlPacket();
            if (request.packWithFlag(new PlayCtrlData(video, urlInfo, playInfo, needCheckAvailability),
                                     needCheckAvailability) == 0){
                enqueueCommand((byte) 3, request.data);
                cancelTimeout();
                return 0;
            } else {
                return ret;
            }
        }
        return ret;
    }
    
    /**
     * Queues a play-control packet built from a bare URL with no availability check. It sets the
     * service type to video and cancels the session timer on success.
     */
    private int sendUrlCommand(final int handle, String url){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");

        } else if(ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");

        } else {
            AppData.setServiceType(0);
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();
            if (playCtrl.packWithFlag(new PlayCtrlData(url), false) == 0){
                enqueueCommand((byte) 3, playCtrl.data);
                cancelTimeout();
                return 0;
            } else {
                return ret;
            }
        }
        return ret;
    }
    
    /**
     * Queues a play-control packet with code 5 that carries the int argument.
     */
    private int sendIntCommand(final int handle, int position){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();
            if (playCtrl.pack(new PlayCtrlData(position), (byte) 5) == 0){
                enqueueCommand((byte) 3, playCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Stores the byte through encodeMode and sends it in a play-control packet with code 13.
     */
    private int sendPlayCtrlByte(final int handle, byte mode){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();
            PlayCtrlData playData = new PlayCtrlData();
            playData.encodeMode(mode);
            if (playCtrl.pack(playData, (byte) 13) == 0){
                enqueueCommand((byte) 3, playCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Stores the byte through encodeStatusCode and sends it in a play-control packet with code 14.
     */
    private int sendByteAck(final int handle, byte ack){
        int ret = -1;
        if (AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if (ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();
            PlayCtrlData playData = new PlayCtrlData();
            playData.encodeStatusCode(ack);
            if (playCtrl.pack(playData, (byte) 14) == 0){
                enqueueCommand((byte) 3, playCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Checks only the session state, unlike the handle-checked commands. It sets the service type
     * to photo (1) and queues the string's bytes in a photo-control packet with code 13 as type 9.
     * getBytes uses the platform default charset.
     */
    private int sendStringData(String data){
        int ret = -1;
        if (ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(1);
            PhotoControlPacket photoCtrl = new PhotoControlPacket();
            if (photoCtrl.buildPacket(new PhotoCtrlData(data.getBytes()), (byte) 13) == 0){
                enqueueCommand((byte) 9, photoCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Same as sendStringData, but uses code 14.
     */
    private int sendStringRequest(String text){
        int ret = -1;
        if(ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(1);
            PhotoControlPacket photoCtrl = new PhotoControlPacket();
            if (photoCtrl.buildPacket(new PhotoCtrlData(text.getBytes()), (byte) 14) == 0){
                enqueueCommand((byte) 9, photoCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Queues a play-control packet with code 3 and no data.
     */
    private int sendControlRequest(final int handle){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");

        } else if(ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");

        } else {
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();
            if(playCtrl.pack(null, (byte) 3) == 0){
                enqueueCommand((byte) 3, playCtrl.data);
                ret = 0;

            }
        }
        return ret;
    }
    
    /**
     * Stops photo in AppData, sends the local IP in a photo packet with code 9 and restarts the
     * session timer.
     */
    private int sendServerKey(final int handle){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");

        } else if(ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");

        } else {
            AppData.stopPhoto();
            PhotoControlPacket photo = new PhotoControlPacket();
            if(photo.buildPacket(new PhotoCtrlData(localIp, false), (byte) 9) == 0){
                enqueueCommand((byte) 9, photo.data);
                startTimeout();
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Builds the same version packet that connectToServer queues and queues it as type 10 with no
     * session check, so it can go out before the session is ready.
     */
    private int sendVersion(){
        int ret = -1;
        ProtocolVersion info = AirkanApplication.getProtocolInfo();
        new StringBuilder().append("to send version:").append("0x").append(Integer.toHexString(info.versionNumber)).append(" desc:").append(info.versionString);
        VersionPacket version = new VersionPacket();
        if (version.buildPacket(new VersionData(info), (byte) 1) == 0){
             enqueueCommand((byte) 10, version.data);
             ret = 0;
        }
        return ret;
    }
    
    /**
     * When the session is not ready, this only marks the local session stopped. Otherwise it stops
     * video in AppData, queues a release frame built by hand as type 4 and restarts the timer.
     */
    final int sendPhotoStop(final int handle){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state");
            markStoppedFlag();
        } else {
            AppData.stopVideo();
            RelPacket release = new RelPacket();
            byte[] load = {1};
            // The header declares type 4 and a length of 1, matching the one-byte load appended
            // below.
            byte[] header = new RCHeader((byte) 4, (short) 1).data;
            int result;
            if (header == null) {
                AirkanLog.logError(release.tag, "airkan header is null");
                result = -1;
            } else {
                release.data = ByteUtils.concat(header, load);
                result = 0;
            }
            if (result == 0) {
                enqueueCommand((byte) 4, release.data);
                startTimeout();
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Builds a photo query with code 7 from the condition, an empty album list and the version
     * number of AirkanClientService's state, and queues it as type 9.
     */
    private int sendPhotoQuery(final int handle, ParcelPhotoQueryData condition){
        int ret = -1;
        if (AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if (ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(1);
            new StringBuilder().append("to query: show [").append(condition.sortType).append("] check availability [").append(condition.orderType).append("]");
            List<Long> albums = new ArrayList<Long>();
            PhotoControlPacket photoQuery = new PhotoControlPacket();
            int serviceSt = AirkanClientService.getServiceState().versionNumber;
            if (photoQuery.buildPacket(new PhotoCtrlData(condition, albums, serviceSt), (byte) 7) == 0){
                enqueueCommand((byte) 9, photoQuery.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Queues a play-control packet with code 7 that carries the query condition.
     */
    private int sendVideoQuery(final int handle, ParcelQueryData condition){
        int ret = -1;
        new StringBuilder().append("to query: len[").append(condition.sortBy).append("] pos[").append(condition.order).append("] url[").append(condition.category).append("] title[").append(condition.filter).append("]");
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");

        } else if(ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");

        } else {
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();

            if (playCtrl.pack(new PlayCtrlData(condition), (byte) 7) == 0) {
                enqueueCommand((byte) 3, playCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Sends the photo list in a photo packet with code 3.
     */
    private int sendPhotoList(final int handle, ParcelPhotoInfo[] list){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()){
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            PhotoControlPacket photo = new PhotoControlPacket();
            if(photo.buildPacket(new PhotoCtrlData(list), (byte) 3) == 0){
                enqueueCommand((byte) 9, photo.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Encodes the flags as 2 for horizontal and 1 otherwise, and as 1 when an image is needed and
     * 2 otherwise. Example: a horizontal screen without an image sends horizon 2 and img 2 with
     * code 4.
     */
    private int sendDisplayParams(final int handle, boolean isHorizon, short WScreen, short HScreen, boolean needImg){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(1);
            short horizon = isHorizon ? (short)0x02 : (short)0x01;
            short img = needImg ? (short)0x01 : (short)0x02;
            PhotoControlPacket photo = new PhotoControlPacket();
            if(photo.buildPacket(new PhotoCtrlData(horizon, WScreen, HScreen, img), (byte) 4) == 0){
                enqueueCommand((byte) 9, photo.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Sends index, radio and alpha in a photo packet with code 12.
     */
    private int sendSeekRequest(final int handle, int index, boolean radio, float alpha){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(1);
            PhotoControlPacket photo = new PhotoControlPacket();
            if(photo.buildPacket(new PhotoCtrlData(index, radio, alpha), (byte) 12) == 0){
                enqueueCommand((byte) 9, photo.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Sends the play flag and index in a photo packet with code 5.
     */
    private int sendBoolIntCommand(final int handle, boolean isPlay, int index){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(1);
            PhotoControlPacket photo = new PhotoControlPacket();
            if(photo.buildPacket(new PhotoCtrlData(isPlay, index), (byte) 5) == 0){
                enqueueCommand((byte) 9, photo.data);
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Sends a photo view update. For offerVersion 1010 or above, updates are buffered and sent
     * together. A batch is flushed at once when more than SEND_DELAY_MS have passed since its
     * first entry; otherwise a flush is scheduled SYNC_DELAY_MS after the latest update. Older
     * receivers get one packet with code 11 per update.
     */
    public int syncPhotoView(final int handle, int index, int[] info, float alpha){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(1);
            PhotoControlPacket photo = null;
            new StringBuilder().append("photoViewSync, mOfferRVer is ").append(offerVersion);
            // newer receivers accept batched view updates
            if (offerVersion >= 1010) {
                // Worked example with calls at 0, 40 and 130 ms. The first stores delay 0 and
                // schedules a flush at 100 ms, and the second stores delay 40 and reschedules the
                // flush to 140 ms. The third stores delay 90, finds 130 > 100 and flushes all
                // three at once, restarting the batch window.
                if (firstSendTime == 0)
                {
                    firstSendTime = System.currentTimeMillis();
                    lastSendTime = firstSendTime;
                }

                long currTime = System.currentTimeMillis();
                int deltaInPackage = (int) (currTime - lastSendTime);
                int delta4Sent = (int) (currTime - firstSendTime);
                synchronized (pendingPackets) {
                    if (pendingPackets.size() == 0)
                        deltaInPackage = 0;

                    new StringBuilder().append("photoViewSync deltaInPackage = ").append(deltaInPackage).append(" delta4Sent = ").append(delta4Sent);
                    PhotoCtrlData packet =
                            new PhotoCtrlData(index, info, alpha, deltaInPackage);
                    pendingPackets.add(packet);
                }
                // Any pending flush is cancelled before the decision, so at most one scheduled
                // flush exists.
                cancelPhotoSync();
                if (delta4Sent > SEND_DELAY_MS) {
                    // If the flush fails, the method returns -1 and leaves lastSendTime unchanged.
                    if ( 0 == sendPendingPackets()) {
                        firstSendTime = System.currentTimeMillis();
                    } else {
                        return ret;
                    }
                } else {
                    schedulePhotoSync();
                }
                lastSendTime = System.currentTimeMillis();
            }
            else
            {
                photo = new PhotoControlPacket();
                if(photo.buildPacket(new PhotoCtrlData(index, info, alpha), (byte) 11) == 0){
                    enqueueCommand((byte) 9, photo.data);
                } else {
                    return ret;
                }
            }

            ret = 0;
        }
        return ret;
    }

    /**
     * Arms a one-shot Timer that calls sendPendingPackets after SYNC_DELAY_MS, so the flush runs
     * on the timer thread. A flush from this timer leaves firstSendTime as it was, and since that
     * start is at least SYNC_DELAY_MS back by then, the next update is normally flushed at once.
     * Returns -1 if scheduling throws.
     */
    private int schedulePhotoSync() {
        cancelPhotoSync();

        syncTask = new TimerTask() {
            @Override
            public void run() {
                sendPendingPackets();
            }
        };

        try {
            syncTimer = new Timer();
            syncTimer.schedule(syncTask, SYNC_DELAY_MS);
        } catch (IllegalStateException e) {
            new StringBuilder().append("Photo sync timer error: ").append(e.toString());
            return -1;
        }

        return 0;
    }

    /**
     * Cancels and drops the scheduled flush, if there is one.
     */
    private void cancelPhotoSync() {
        if (syncTimer != null) {
            syncTask.cancel();
            syncTimer.cancel();
            syncTimer.purge();
            syncTimer = null;
            syncTask = null;
        }
    }

    /**
     * Concatenates all buffered entries into one photo packet with code 11 and queues it as type
     * 9. Returns -1 when nothing is buffered or packing fails.
     */
    private int sendPendingPackets() {
        int ret = -1;

        PhotoControlPacket photo = new PhotoControlPacket();
        byte[] ppData = drainPendingPackets();
        if (null != ppData && photo.buildPacket(new PhotoCtrlData(ppData), (byte) 11) == 0) {
            enqueueCommand((byte) 9, photo.data);
            ret = 0;
        }

        return ret;
    }

    /**
     * Makes two passes under the list lock: it sums the entry lengths, then copies the entries in
     * insertion order into one array of that size and clears the list. Example: entries of 12 and
     * 8 bytes give a 20-byte array with the second entry at offset 12. Returns null when the total
     * is 0 and then leaves the list as it is.
     */
    private byte[] drainPendingPackets() {
        int byteCount = 0;
        int copied = 0;
        byte[] allData = null;

        synchronized (pendingPackets) {
            for (PhotoCtrlData packet : pendingPackets) {
                new StringBuilder().append("pcd Length = ").append(packet.data.length);
                byteCount += packet.data.length;
            }

            if (byteCount > 0) {
                allData = new byte[byteCount];
                for (PhotoCtrlData packet : pendingPackets) {
                    System.arraycopy(packet.data, 0, allData, copied, packet.data.length);
                    copied += packet.data.length;
                }

                pendingPackets.clear();
            }
        }

        return allData;
    }
    
    /**
     * Queues a play-control packet with code 4 and no data.
     */
    private int sendStatusRequest(final int handle){
        int ret = -1;
        if(AppData.getSessionId() > 0 && AppData.getSessionId() != handle){
            AirkanLog.logError(TAG, "handle does not match.");
        } else if(ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            PlayCtrlPacket playCtrl = new PlayCtrlPacket();
            if(playCtrl.pack(null, (byte) 4) == 0){
                enqueueCommand((byte) 3, playCtrl.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Replaces the static queue with a fresh one instead of clearing it. SendRunnable reads the
     * field on every dequeue, so a later writer uses the new instance.
     */
    private synchronized void resetSendQueue(){
        sendQueue = null;
        sendQueue = new PacketQueue();
    }

    /**
     * Sends the path in a photo packet with code 1, sets the service type to photo and cancels the
     * session timer on success.
     */
    private int requestPhoto(final int handle, String path)
    {
        int ret = -1;
        if (AppData.getSessionId() > 0 && AppData.getSessionId() != handle) {
            AirkanLog.logError(TAG, "handle does not match.");
        } else if (ServiceState.STATE_READY != session.getState()) {
            AirkanLog.logError(TAG, "not in working state, auth first");
        } else {
            AppData.setServiceType(1);
            PhotoControlPacket photo = new PhotoControlPacket();
            if(photo.buildPacket(new PhotoCtrlData(path, true), (byte) 1) == 0) {
                enqueueCommand((byte) 9, photo.data);
                cancelTimeout();
                ret = 0;
            }
            else
            {
                AirkanLog.logError(TAG, "make photo request failed");
            }
        }

        return ret;
    }
    
    /**
     * Sets mode 1 so both worker loops end at their next idle check, then posts a quit to the
     * handler's Looper so that run() can go on to join them. The timer is cancelled only when a
     * handler exists.
     */
    private void stopLooper() {
        setMode(1);
        if (handler == null) {
            AirkanLog.logWarning(TAG, "handler is null");
        } else {
            handler.post(new Runnable(){
                @Override
                public void run() {
                    // Runs on the client thread, so myLooper() is the Looper that run() is blocked
                    // in.
                    Looper.myLooper().quit();
                }
                
            });
            cancelTimeout();
        }
    }
    
    /**
     * Marks the session stopped and flags the ending RecvRunnable to take the full teardown branch
     * rather than reconnect. Returns 0.
     */
    final int requestDisconnect() {
        cancelRequested.set(true);

        return markStoppedFlag();
    }

    /**
     * Releases the Wi-Fi lock and reports status -3 with session id 0 to both callbacks.
     * Exceptions other than DeadObjectException are caught by the outer block and printed. Always
     * returns 0.
     */
    private int notifyCallbackFailed() {
        try{
            releaseWifiLock();
            if (videoCallback != null){
                try {
                    videoCallback.onStatus(0, -3);
                } catch(DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + e.toString());
                    videoCallback = null;
                }
            }
            
            if (photoCallback != null){
                try {
                    photoCallback.onStateChanged(0, -3);
                } catch(DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + e.toString());
                    photoCallback = null;
                }
            }
        } catch (Exception e){
            new StringBuilder().append("service callback error.").append(e.toString());
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Reports -4 for a connect timeout. Unlike the failure report, it catches only RemoteException
     * at the outer level.
     */
    private int notifyCallbackTimeout() {
        try{
            releaseWifiLock();
            if (videoCallback != null){
                try {
                    videoCallback.onStatus(0, -4);
                } catch(DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + e.toString());
                    videoCallback = null;
                }
            }
            
            if(photoCallback != null){
                try {
                    photoCallback.onStateChanged(0, -4);
                } catch(DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + e.toString());
                    photoCallback = null;
                }
            }
        } catch (RemoteException e){
            new StringBuilder().append("service callback error.").append(e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs on the handler thread. It clears the send queue, marks the session CONNECTING, starts a
     * RecvRunnable and queues the local version packet ahead of any command queued once the
     * session is ready. It then saves the token and address in AppData, where scheduleReconnect
     * and connectByServerInfo read them back.
     */
    private int connectToServer(String token, String data){
        sendQueue.clear();
        session.setState(ServiceState.STATE_CONNECTING);
        //start recv thread
        try {
            recvThread = new Thread(new RecvRunnable());
            recvThread.start();
        } catch (Exception e) {
            AirkanLog.logError(TAG, "Strt connection to server error.");
            e.printStackTrace();
            return -1;
        }

        // send version
        ProtocolVersion self = AirkanApplication.getProtocolInfo();
        new StringBuilder().append("to send version:").append("0x").append(Integer.toHexString(self.versionNumber)).append(" desc:").append(self.versionString);
        VersionPacket version = new VersionPacket();
        if (version.buildPacket(new VersionData(self), (byte) 1) == 0){
             enqueueCommand((byte) 10, version.data);
        }

        AppData.setToken(token);
        AppData.setAddress(data);
        return 0;
    }

    /**
     * If a connection to the same display name is active, this only re-reports the session as
     * connected. For a different name it sends a photo stop, waits 200 ms and requests a
     * disconnect. It then waits up to 50 × 50 ms (about 2.5 s) for both workers to finish, looks
     * the name up in the registry, takes its address, port and protocol version, and posts
     * connectToServer. Returns -1 when the wait times out or the name is unknown.
     */
    public int connectByServerInfo(String token, String sn) {
        if (connectActive) {
            String previous = AppData.getAddress();
            if (previous != null && previous.equals(sn)) {
                AirkanLog.logWarning(TAG, "already connected, ignore:" + sn);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyConnected();
                    }
                });
                return 0;
            } else {
                new StringBuilder().append("release ").append(previous).append(" first");
                sendPhotoStop(AppData.getSessionId());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestDisconnect();
            }
        }

        if (socketDisconnected.get()) {
            AirkanLog.logWarning(TAG, "waiting the socket disconnected");
            int count = 0;
            while (sendRunning.get() || recvRunning.get()) {                
                count++;
                if (count > 50) {
                    AirkanLog.logError(TAG, "waiting the socket disconnected error");
                    return -1;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        ServiceEntry mac = AirkanClientService.registry.findByDisplayName(sn);
        if (mac == null){
            AirkanLog.logError(TAG, "Server info not found:" + sn);
            return -1;
        } else {
            serverIp = mac.lastAddress();
            serverPort = mac.port;

            // fetch server protocol from mDNS extra data;
            boolean parsed = false;
            // A failed parse or a missing protocol falls back to a default ProtocolVersion.
            parsed = extraParser.parseExtraData(mac.extraData);
            if (!parsed) {
                AirkanLog.logError(TAG, "parse extra data error");
                remoteVersion = new ProtocolVersion();
            } else {
                remoteVersion = extraParser.protocol;
                if (remoteVersion == null) {
                    remoteVersion = new ProtocolVersion();
                }
            }
            new StringBuilder().append("remote version:").append("0x").append(Integer.toHexString(remoteVersion.versionNumber)).append(" desc:").append(remoteVersion.versionString);

            handler.post(new Runnable(){
                    @Override 
                    public void run(){
                        connectToServer(token, sn);
                    }});
        }
        return 0;
    }

    /**
     * Generates a new session id on every call, so a repeated connect to the same target hands the
     * callbacks a fresh id. STATE_READY is set before status 0 is reported.
     */
    private int notifyConnected(){
        int sessionId = AppData.generateSessionId();

        try {
            session.setState(ServiceState.STATE_READY);
            if (videoCallback != null){
                try {
                    videoCallback.onStatus(sessionId, 0);
                } catch(DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + e.toString());
                    videoCallback = null;
                }
            }
            
            if(photoCallback != null){
                try {
                    photoCallback.onStateChanged(sessionId, 0);
                } catch(DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + e.toString());
                    photoCallback = null;
                }
            }
        } catch (Exception e) {
            AirkanLog.logError(TAG, "service callback error." + e.toString());
            e.printStackTrace();
        }

        return 0;
    }
    
    /**
     * Works like connectByServerInfo, but takes the host and port directly and compares the host
     * with serverIp. The remote version is reset to the default, and connectToServer receives a
     * null address.
     */
    public int connectDirect(String token, String sn, int port) {
        if (connectActive) {
            if (serverIp == null || !serverIp.equals(sn)) {
                new StringBuilder().append("release ").append(sn).append(" first");
                sendPhotoStop(AppData.getSessionId());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestDisconnect();
            } else {
                AirkanLog.logWarning(TAG, "already connected, ignore:" + sn);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyConnected();
                    }
                });
                return 0;
            }
        }

        if (socketDisconnected.get()) {
            AirkanLog.logWarning(TAG, "waiting the socket disconnected");
            int count = 0;
            while (sendRunning.get() || recvRunning.get()) {                
                count++;
                if (count > 50) {
                    AirkanLog.logError(TAG, "waiting the socket disconnected error");
                    return -1;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        serverIp = sn;
        serverPort = port;
        remoteVersion = new ProtocolVersion();
        new StringBuilder().append("remote version:").append("0x").append(Integer.toHexString(remoteVersion.versionNumber)).append(" desc:").append(remoteVersion.versionString);

        handler.post(new Runnable() {
               @Override 
               public void run() {
                   connectToServer(token, null);
               }});

        return 0;
    }

    /**
     * Clears the video callback only when the given callback wraps the same binder as the stored
     * one, so a client that has since been replaced cannot remove its successor.
     */
    public static void clearVideoCallback(IVideoServiceCallback callback) {
        if (videoCallback != null && callback.asBinder() == videoCallback.asBinder()){
            videoCallback=null;
            AppData.stopVideo();
        }
    }
    
    /**
     * Clears unconditionally, unlike clearVideoCallback.
     */
    public static void clearPhotoCallback() {
        photoCallback = null;
        AppData.stopPhoto();
    }

    /**
     * Tells the previous video client to stop before replacing it, and switches the service type
     * to video (0).
     */
    public static void setVideoCallback(IVideoServiceCallback callback){
        if (videoCallback != null){
            try{
                videoCallback.onStop();
            } catch (RemoteException e){
                e.printStackTrace();
            }
        }
        videoCallback = callback;
        AppData.setServiceType(0);
    }
    
    /**
     * Replaces the photo callback without notifying the previous client and sets the service type
     * to photo (1).
     */
    public static void setPhotoCallback(IPhotoServiceCallback callback){
        photoCallback = callback;
        AppData.setServiceType(1);
    }

    private static int getDefaultHandle(){
		return 0;
    }

    public static int getDefaultStatus(){
        return ServiceState.STATE_IDLE;
    }
    
    /**
     * Sets mode 0, builds the Looper and the handler that every post goes to, and blocks in
     * Looper.loop until stopLooper or ReleaseTask quits it. It then joins the latest receive and
     * send threads.
     */
    @Override
    public void run() {
        setMode(0);
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
        try {
            if (null != recvThread){
            	recvThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        try {
            if (null != sendThread){
            	sendThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted by the service when it is destroyed, after mode 1 has been set: quits the client
     * thread's looper, so run() returns once the worker threads have ended.
     */
    static final class ReleaseTask implements Runnable {
        private final AirkanClientThread client;

        ReleaseTask(AirkanClientThread client) {
            this.client = client;
        }

        @Override
        public void run() {
            client.handler.getLooper().quit();
        }
    }
}
