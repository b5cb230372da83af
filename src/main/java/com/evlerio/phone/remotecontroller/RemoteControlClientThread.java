/*
 * Runs a remote-control client session over TCP. The thread itself only hosts an Android Looper,
 * and connectToService or connectToHost post startSession onto it once any earlier session has
 * wound down. startSession starts a ReceiveLoop thread, which opens a non-blocking SocketChannel
 * and, once connected, starts a SendLoop thread. SendLoop drains the static sendQueue onto that
 * channel, while the receive side splits incoming bytes into 3-byte-headed packets and hands them
 * to per-type handlers. The send helpers queue typed packets only while status is STATE_WORKING
 * and the handle matches the session id. A two-phase Timer timeout, restarted by every received
 * header, first reports congestion and then sets disconnectFlag, and static atomic flags
 * coordinate the loops with the connect calls.
 */
package com.evlerio.phone.remotecontroller;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.PacketData;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.airkan.common.ServiceEntry;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.protocol.PlayCtrlData;
import com.evlerio.airkan.protocol.RpControlData;
import com.evlerio.airkan.protocol.VersionData;
import com.evlerio.remotecontroller.packet.KeyEventData;
import com.evlerio.remotecontroller.packet.MiracastCtrlData;
import com.evlerio.remotecontroller.packet.MiracastCtrlPacket;
import com.evlerio.remotecontroller.packet.PlayCtrlPacket;
import com.evlerio.remotecontroller.packet.RCInputCtrlData;
import com.evlerio.remotecontroller.packet.RCInputCtrlPacket;
import com.evlerio.remotecontroller.packet.RPControlPacket;
import com.evlerio.remotecontroller.packet.SendKeyPacket;
import com.evlerio.remotecontroller.packet.SendTouchPacket;
import com.evlerio.remotecontroller.packet.TouchDataPacket;
import com.evlerio.remotecontroller.packet.VersionPacket;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RemoteControlClientThread
  extends Thread
{
    /**
     * Bounds the write attempts per packet in SendLoop; with the checks there, a packet can get up
     * to 101 writes.
     */
    private static final int MAX_RETRY_COUNT = 100;
    private static final int TIMEOUT_MS = 5000;
    private static final String TAG = "RCClientThread";
    /**
     * Set by requestDisconnect, by the second timeout phase and in ReceiveLoop's finally, and
     * cleared only when a new ReceiveLoop starts. Both loops return at their next idle poll while
     * it is true, and the connect calls take it as the cue to wait for those loops to stop.
     */
    private static volatile AtomicBoolean disconnectFlag = new AtomicBoolean(false);
    /**
     * Set after a socket error in either loop; SendLoop and the header read then return at their
     * next idle poll.
     */
    private static volatile AtomicBoolean idleFlag;
    private static ProtocolVersion remoteVersion;
    /**
     * Connect target for the next ReceiveLoop. The connect calls write it before startSession is
     * posted, and notifyConnectFailed reads it again for its reachability probe.
     */
    public static String serverHost;
    public static int serverPort;
    /**
     * Set only by requestDisconnect and cleared when a ReceiveLoop starts. While it is set,
     * notifyReady skips onStart, so a requested disconnect does not announce readiness.
     */
    private static volatile AtomicBoolean stopFlag;
    /**
     * Looper-level state, separate from status.state. run sets 0 and stopLooper sets 1, and both
     * loops exit when setState returns 1.
     */
    private static volatile int state;
    /**
     * Set when the second timeout phase expires; cleared by cancelTimeout.
     */
    private static volatile AtomicBoolean timeoutFlag;
    
    static
    {
        idleFlag = new AtomicBoolean(false);
        timeoutFlag = new AtomicBoolean(false);
        serverHost = "192.168.1.4";
        serverPort = 30612;
        state = 0;
        stopFlag = new AtomicBoolean(false);
        remoteVersion = new ProtocolVersion();
    }
    
    /**
     * Shared by every notify method. Each one resets it to null on DeadObjectException, so later
     * notifications are dropped until setCallback is called again.
     */
    public static IRCServiceCallback callback;
    /**
     * The single queue between every sender and the one SendLoop. startSession, clearQueue and
     * both loop exits empty it, so packets left from another session are discarded.
     */
    public static PacketQueue sendQueue;
    /**
     * True from the start of SendLoop until either loop's finally. The connect calls use it to
     * decide whether to reuse or replace the session.
     */
    private static volatile boolean connected;
    /**
     * Reused on each connectToService call; its protocol field supplies remoteVersion.
     */
    private static MdnsExtraData extraParser;
    /**
     * receivingFlag and sendingFlag are each true while their loop is running on the socket. The
     * connect calls poll both before a new session is posted.
     */
    private static volatile AtomicBoolean receivingFlag;
    private static volatile AtomicBoolean sendingFlag;
    /**
     * Per-session state that every send helper checks before queuing anything.
     */
    ConnectionStatus status;
    /**
     * Created on this thread in run and null until then; every connect call posts through it.
     */
    Handler handler;
    /**
     * Used only to pass to the IR handler for type-11 packets.
     */
    private Context context;
    /**
     * Timeout phase: 0 before the first connection, 1 after connecting or after any header, and 2
     * after one silent period.
     */
    private int phase;
    /**
     * Guards timer and timerTask, which both the receive thread and the Timer thread replace.
     */
    private Object lock;
    private Thread recvThread;
    private Thread sendThread;
    private Timer timer;
    private TimeoutTask timerTask;
    
    static
    {
        callback = null;
        sendingFlag = new AtomicBoolean(false);
        receivingFlag = new AtomicBoolean(false);
        sendQueue = new PacketQueue();
        connected = false;
        extraParser = new MdnsExtraData();
    }
    
    /**
     * Leaves handler null; it exists only once run executes on the started thread.
     */
    public RemoteControlClientThread(Context context)
    {
        this.status = new ConnectionStatus();
        this.handler = null;
        this.timer = null;
        this.timerTask = null;
        this.phase = 0;
        this.context = null;
        this.recvThread = null;
        this.sendThread = null;
        this.lock = new Object();
        this.context = context;
    }
    
    /**
     * Retries with no pause until sendQueue.enqueue returns 0, so the caller stays here while the
     * queue refuses the packet. As a static synchronized method it also serializes every producer
     * on the class lock, and it always returns 0.
     */
    public static synchronized int enqueuePacket(byte type, byte[] data)
    {
        while (true)
        {
            int i = sendQueue.enqueue(type, data);
            if (i == 0) {
                return 0;
            }
            AirkanLog.logWarning("RCClientThread", "add to queue failed, try again");
        }
        
    }
    
    /**
     * Pattern shared by every send helper. A positive session id must equal handle, while an id of
     * 0 or less skips that check. status must be STATE_WORKING and the packet build must return 0;
     * only then is the packet queued (here as type 7) and 0 returned, otherwise -1. Example:
     * session id 5 with handle 4 returns -1 without building anything.
     */
    private int sendPointerData(int handle, int action, int x, int y)
    {
        int result = -1;
        int sessionId = SessionInfo.getSessionId();
        if ((sessionId > 0) && (sessionId != handle)) {
            AirkanLog.logError("RCClientThread", "Handle does not match.");
        } else if (RemoteControlClientThread.ConnectionStatus.STATE_WORKING != this.status.state) {
            AirkanLog.logError("RCClientThread", "Not in working state, auth first");
        } else {
            RPControlPacket packet = new RPControlPacket();
            if (packet.buildPacket(new RpControlData(action, x, y)) == 0)
            {
                enqueuePacket((byte) 7, packet.data);
                result = 0;
            }
        }
        return result;
    }
    
    /**
     * Same checks as sendPointerData; queues an RCInputCtrlPacket as type 8.
     */
    private int sendImeControl(int handle, int type, String content) throws RemoteException
    {
        int result = -1;
        int sessionId = SessionInfo.getSessionId();
        if ((sessionId > 0) && (sessionId != handle)) {
            AirkanLog.logError("RCClientThread", "Handle does not match.");
        } else if (RemoteControlClientThread.ConnectionStatus.STATE_WORKING != this.status.state) {
            AirkanLog.logError("RCClientThread", "Not in working state, auth first");
        } else {
            RCInputCtrlPacket packet = new RCInputCtrlPacket();
            if (packet.buildPacket(new RCInputCtrlData(type, content)) == 0)
            {
                enqueuePacket((byte) 8, packet.data);
                result = 0;
            }
        }
        return result;
    }
    
    /**
     * Same checks as sendPointerData. A null keyEvent is special-cased only in the log text and is
     * passed to KeyEventData as is. Queues type 4.
     */
    private int sendKeyEvent(int handle, KeyEvent keyEvent, String extra)
    {
        StringBuilder builder = new StringBuilder().append("to send key:");
        String event;
        if (keyEvent == null) {
            event = "null";
        } else {
            event = keyEvent.toString();
        }
        builder.append(event).append(" extra:").append(extra);
        
        int ret = -1;
        int sessionId = SessionInfo.getSessionId();
        if ((sessionId > 0) && (sessionId != handle))
        {
            AirkanLog.logError("RCClientThread", "handle does not match.");
            ret = -1;
        }
        else if (ConnectionStatus.STATE_WORKING != this.status.state)
        {
            AirkanLog.logError("RCClientThread", "not in working state, auth first");
            ret = -1;
        }
        else
        {
            SendKeyPacket packet = new SendKeyPacket();
            if (packet.buildPacket(new KeyEventData(keyEvent, extra)) == 0)
            {
                enqueuePacket((byte) 4, packet.data);
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * Same checks as sendPointerData, but the packet is built with packTouchMessage; queues type
     * 6.
     */
    private int sendTouchEvent(int handle, MotionEvent motionEvent, String extra)
    {
        int ret = -1;
        int sessionId = SessionInfo.getSessionId();
        
        if ((sessionId > 0) && (sessionId != handle))
        {
            AirkanLog.logError("RCClientThread", "handle does not match.");
            ret = -1;
        }
        else if (ConnectionStatus.STATE_WORKING != this.status.state)
        {
            AirkanLog.logError("RCClientThread", "not in working state, auth first");
            ret = -1;
        }
        else
        {
            ret = -1;
            SendTouchPacket packet = new SendTouchPacket();
            if (packet.packTouchMessage(new TouchDataPacket(motionEvent, extra)) == 0)
            {
                enqueuePacket((byte) 6, packet.data);
                ret = 0;
            }
        }
        
        return ret;
    }
    
    /**
     * basicVideoInfo must be non-null, because its title and url are read before any check. The
     * literal 2 is STATE_WORKING, packCommand gets byte 1, and the packet is queued as type 3.
     */
    private int sendPlayVideo(int handle, ParcelVideoBasicInfo basicVideoInfo, ParcelEvlerioVideoInfo videoInfo)
    {
        int result = -1;
        
        StringBuilder builder = new StringBuilder().append("to play:").append(basicVideoInfo.title);
        
        builder.append(" url:").append(basicVideoInfo.url);
        
        int sessionId = SessionInfo.getSessionId();
        if ((sessionId > 0) && (sessionId != handle))
        {
            AirkanLog.logError("RCClientThread", "handle does not match.");
            result = -1;
        }
        else if (2 != this.status.state)
        {
            AirkanLog.logError("RCClientThread", "not in working state, auth first");
            result = -1;
        }
        else
        {
            PlayCtrlPacket pkt = new PlayCtrlPacket();
            if (pkt.packCommand(new PlayCtrlData(basicVideoInfo, null, videoInfo, false), (byte) 1) == 0)
            {
                enqueuePacket((byte) 3, pkt.data);
                result = 0;
            }
        }
        return result;
    }
    
    public static void clearCallback()
    {
        callback = null;
    }
    
    /**
     * Replaces the one callback shared by all instances.
     */
    public static void setCallback(IRCServiceCallback serviceCallback)
    {
        callback = serviceCallback;
    }
    
    /**
     * Resolves host and probes it with a 1000 ms isReachable timeout, so the caller blocks for up
     * to about a second beyond name resolution. Any exception, including an unresolvable name,
     * yields false.
     */
    private static boolean isHostReachable(String host)
    {
        boolean reachable = false;
        try
        {
            InetAddress address = InetAddress.getByName(host);
            reachable = address.isReachable(1000);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        StringBuilder builder = new StringBuilder().append("ip: ").append(host);
        
        builder.append(" Reachable? ").append(reachable);
        return reachable;
    }
    
    /**
     * Only raises flags. The socket is closed later by ReceiveLoop's finally, after a loop sees
     * disconnectFlag at an idle poll. Always returns 0.
     */
    public static int requestDisconnect()
    {
        stopFlag.set(true);
        disconnectFlag.set(true);
        return 0;
    }
    
    /**
     * Same checks as sendPointerData; queues a MiracastCtrlPacket as type 9.
     */
    private int sendExtraData(int handle, int type, String extraData)
    {
        int result = -1;
        int sessionId = SessionInfo.getSessionId();
        if ((sessionId > 0) && (sessionId != handle)) {
            AirkanLog.logError("RCClientThread", "Handle does not match.");
        } else if (ConnectionStatus.STATE_WORKING != this.status.state) {
            AirkanLog.logError("RCClientThread", "Not in working state, auth first");
        } else {
            MiracastCtrlPacket packet = new MiracastCtrlPacket();
            if (packet.buildPacket(new MiracastCtrlData(type, extraData)) == 0)
            {
                enqueuePacket((byte) 9, packet.data);
                result = 0;
            }
        }
        return result;
    }
    
    /**
     * Encodes the local protocol version with the compatible string and queues it as type 5;
     * returns -1 only if encoding fails. startSession repeats these steps inline.
     */
    private static int sendVersion(String compatible)
    {
        ProtocolVersion protocolVersion = RCClientService.getProtocolVersion();
        
        StringBuilder builder = new StringBuilder().append("to send version:0x").append(Integer.toHexString(protocolVersion.versionNumber));
        
        builder.append(" desc:").append(protocolVersion.versionString);
        int ret = -1;
        VersionPacket packet = new VersionPacket();
        if (packet.encodeVersion(new VersionData(protocolVersion, compatible), (byte) 1) == 0)
        {
            enqueuePacket((byte) 5, packet.data);
            ret = 0;
        }
        return ret;
    }
    
    /**
     * Runs on the looper thread via handler. The queue is emptied first so nothing from an earlier
     * session leads the new one. The version packet is queued just after the receive thread starts
     * and waits there until SendLoop exists, which happens only once the socket connects. Returns
     * -1 only if the thread cannot start; connect failures arrive later through callback.
     */
    private int startSession(String compatible, String sessionToken, String serviceName)
    {
        clearQueue();
        // STATE_CONNECTING, set before the receive thread starts: only its notifyConnected moves the
        // state to STATE_WORKING, and a later write here would undo that.
        this.status.state = 1;
        try
        {
            recvThread = new Thread(new ReceiveLoop());
            recvThread.start();
        }
        catch (Exception e)
        {
            AirkanLog.logError("RCClientThread", "Strt connection to server error.");
            e.printStackTrace();
            return -1;
        }
        
        ProtocolVersion protocolVersion = RCClientService.getProtocolVersion();
        
        StringBuilder builder = new StringBuilder().append("to send version:0x").append(Integer.toHexString(protocolVersion.versionNumber));
        
        builder.append(" desc:").append(protocolVersion.versionString);
        
        VersionPacket packet = new VersionPacket();
        if (packet.encodeVersion(new VersionData(protocolVersion, compatible), (byte) 1) == 0)
        {
            enqueuePacket((byte) 5, packet.data);
        }
        
        // connectToService compares against this name on its next call to decide whether the
        // session is already the requested one.
        SessionInfo.setToken(sessionToken);
        SessionInfo.setName(serviceName);
        return 0;
    }
    
    private static ProtocolVersion getRemoteVersion()
    {
        return remoteVersion;
    }
    
    /**
     * Calls SessionInfo.generateSessionId on every call, including the already-connected path of
     * both connect methods, and reports that id with onStatus(id, 0). status becomes STATE_WORKING
     * before the callback, and from then on the send helpers accept packets.
     */
    private int notifyConnected()
    {
        int session_id = SessionInfo.generateSessionId();
        try
        {
            this.status.state = 2;
            if (callback != null)
            {
                try
                {
                    callback.onStatus(session_id, 0);
                }
                catch (DeadObjectException e)
                {
                    AirkanLog.logWarning("RCClientThread", "sVideoServiceCallback dead:" + e.toString());
                    callback = null;
                }
            }
        }
        catch (Exception e)
        {
            AirkanLog.logError("RCClientThread", "service callback error." + e.toString());
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Reports onStatus(0, -3). Both loops call it on socket errors, so one dropped connection can
     * be reported more than once.
     */
    private static int notifyFailure()
    {
        try
        {
            if (callback != null)
            {
                try
                {
                    callback.onStatus(0, -3);
                }
                catch (DeadObjectException e)
                {
                    AirkanLog.logWarning("RCClientThread", "sVideoServiceCallback dead:" + e.toString());
                    callback = null;
                }
            }
        }
        catch (Exception e)
        {
            StringBuilder exceptionBuilder = new StringBuilder().append("service callback error.");
            
            exceptionBuilder.append(e.toString());
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Reports -4 if serverHost answers the reachability probe and -5 if it does not. The probe
     * runs on the calling receive thread before the callback and only when a callback is set.
     */
    private static int notifyConnectFailed()
    {
        try
        {
            if (callback != null)
            {
                try
                {
                    boolean reachable = isHostReachable(serverHost);
                    if (reachable) {
                        callback.onStatus(0, -4);
                    } else {
                        callback.onStatus(0, -5);
                    }
                }
                catch (DeadObjectException e)
                {
                    AirkanLog.logWarning("RCClientThread", "sVideoServiceCallback dead:" + e.toString());
                    callback = null;
                }
            }
        }
        catch (RemoteException remoteException)
        {
            StringBuilder exceptionBuilder = new StringBuilder().append("service callback error.");
            
            exceptionBuilder.append(remoteException.toString());
            remoteException.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Called from ReceiveLoop's finally. onStart is sent only when the session ended without
     * requestDisconnect, because stopFlag is cleared only when the next ReceiveLoop starts.
     */
    private static void notifyReady()
    {
        if (!stopFlag.get()) {
            if (callback != null) {
                try
                {
                    callback.onStart();
                }
                catch (DeadObjectException deadObjectException)
                {
                    AirkanLog.logWarning("RCClientThread", "sVideoServiceCallback dead:" + deadObjectException.toString());
                    callback = null;
                }
                catch (RemoteException remoteException)
                {
                    remoteException.printStackTrace();
                }
            }
        }
    }
    
    /**
     * The new state 1 is what both loops read through setState(2) at their idle polls before
     * returning. The quit is posted so it runs on the looper thread, after which run joins the
     * worker threads. If handler does not exist yet, only the state changes.
     */
    public void stopLooper()
    {
        setState(1);
        if (handler == null) {
            AirkanLog.logWarning("RCClientThread", "handler is null");
        } else {
            handler.post(new Runnable()
            {
                public final void run()
                {
                    Looper.myLooper().quit();
                }
            });
        }
    }
    
    /**
     * Called from the looper thread through startSession and from both loop threads as they end.
     */
    private synchronized void clearQueue()
    {
        sendQueue.clear();
    }
    
    /**
     * Called on connect and for every complete header. Returning to phase 1 and rescheduling makes
     * the timeout measure 5 s of silence since the last header.
     */
    private void enterPhaseOne()
    {
        this.phase = 1;
        scheduleTimeout();
    }
    
    /**
     * Reached when a phase-1 timer fires. It posts onDisconnect to the looper thread, sets phase 2
     * and rearms the timer. Example: headers stop at t=0; at t=5 s the app gets onDisconnect, and
     * at t=10 s TimeoutTask sets disconnectFlag unless a header arrived in between.
     */
    private void enterPhaseTwo()
    {
        handler.post(new Runnable()
        {
            public final void run()
            {
                if (callback != null)
                {
                    AirkanLog.logWarning("RCClientThread", "inform app on network congestion");
                    try
                    {
                        callback.onDisconnect();
                    }
                    catch (DeadObjectException deadObjectException)
                    {
                        AirkanLog.logWarning("RCClientThread", "sVideoServiceCallback dead:" + deadObjectException.toString());
                        callback = null;
                    }
                    catch (RemoteException remoteException)
                    {
                        remoteException.printStackTrace();
                    }
                }
            }
        });
        this.phase = 2;
        scheduleTimeout();
    }
    
    /**
     * Cancels any pending timer, then fires one new TimeoutTask on a new Timer after 5000 ms, the
     * same value as TIMEOUT_MS. Returns -1 if scheduling throws IllegalStateException, otherwise
     * 0.
     */
    private int scheduleTimeout()
    {
        synchronized (this.lock)
        {
            cancelTimeout();
            this.timerTask = new TimeoutTask();
            try
            {
                this.timer = new Timer();
                this.timer.schedule(this.timerTask, 5000L);
                return 0;
            }
            catch (IllegalStateException e)
            {
                return -1;
            }
        }
    }
    
    /**
     * Cancels task and timer together and drops both references, so scheduleTimeout always starts
     * fresh. timeoutFlag is cleared even when no timer was pending.
     */
    private void cancelTimeout()
    {
        synchronized (this.lock)
        {
            if (this.timer != null)
            {
                this.timerTask.cancel();
                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
                this.timerTask = null;
            }
            timeoutFlag.set(false);
        }
    }
    
    // Only 0 and 1 change the state; any other value just reads it back.
    final synchronized int setState(int newState)
    {
        if ((1 == newState) || (newState == 0)) {
            state = newState;
        }
        return state;
    }
    
    /**
     * Three outcomes. If the same service is already connected, it posts notifyConnected and
     * returns 0. If a different one is connected, it calls requestDisconnect and waits for both
     * loops. An unknown service name returns -1. On success host, port and remoteVersion come from
     * the registry entry and startSession is posted, so 0 only means the attempt was queued.
     */
    public final int connectToService(final String compatible, final String token, final String serviceName)
    {
        int result = 0;
        if (connected)
        {
            String currentName = SessionInfo.getName();
            if ((currentName != null) && currentName.equals(serviceName))
            {
                AirkanLog.logWarning("RCClientThread", "already connected, ignore:" + serviceName);
                handler.post(new Runnable()
                {
                    public final void run()
                    {
                        notifyConnected();
                    }
                });
                return result;
            }
            new StringBuilder().append("disconnect ").append(currentName).append(" first");
            requestDisconnect();
        }
        // Also entered after an unrequested drop, because ReceiveLoop's finally sets
        // disconnectFlag. The wait polls every 50 ms and gives up on the 51st check, about 2.5 s;
        // if both loops have already stopped, it ends at once.
        if (disconnectFlag.get())
        {
            AirkanLog.logWarning("RCClientThread", "waiting the socket disconnected");
            int waitCount = 0;
            // wait until the previous send and receive loops have stopped
            while (sendingFlag.get() || receivingFlag.get())
            {
                waitCount++;
                if (waitCount > 50)
                {
                    AirkanLog.logError("RCClientThread", "waiting the socket disconnected error");
                    return -1;
                }
                try
                {
                    Thread.sleep(50L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        ServiceEntry entry = RCClientService.deviceRegistry.findByDisplayName(serviceName);
        if (entry == null)
        {
            AirkanLog.logError("RCClientThread", "Server info not found:" + serviceName);
            result = -1;
        }
        else
        {
            // The entry's lastAddress and port become the connect target that the next ReceiveLoop
            // reads.
            serverHost = entry.lastAddress();
            serverPort = entry.port;
            // A failed parse, or a parse without a protocol, falls back to a default
            // ProtocolVersion, so remoteVersion is never null.
            if (!extraParser.parseExtraData(entry.extraData))
            {
                AirkanLog.logError("RCClientThread", "parse extra data error");
                remoteVersion = new ProtocolVersion();
            }
            else if ((remoteVersion = extraParser.protocol) == null)
            {
                remoteVersion = new ProtocolVersion();
            }
            new StringBuilder().append("remote version:0x").append(Integer.toHexString(remoteVersion.versionNumber)).append(" desc:").append(remoteVersion.versionString);
            handler.post(new Runnable()
            {
                public final void run()
                {
                    startSession(compatible, token, serviceName);
                }
            });
        }
        return result;
    }
    
    /**
     * Same flow as connectToService but keyed only on the host string. The port is not compared,
     * remoteVersion is reset to defaults and startSession gets a null service name.
     */
    public final int connectToHost(final String compatible, final String token, String host, int port)
    {
        int result = 0;
        if (connected)
        {
            if ((serverHost != null) && serverHost.equals(host))
            {
                AirkanLog.logWarning("RCClientThread", "already connected, ignore:" + host);
                handler.post(new Runnable()
                {
                    public final void run()
                    {
                        notifyConnected();
                    }
                });
                return result;
            }
            new StringBuilder().append("release ").append(host).append(" first");
            requestDisconnect();
        }
        if (disconnectFlag.get())
        {
            AirkanLog.logWarning("RCClientThread", "waiting the socket disconnected");
            int waitCount = 0;
            // wait until the previous send and receive loops have stopped
            while (sendingFlag.get() || receivingFlag.get())
            {
                waitCount++;
                if (waitCount > 50)
                {
                    AirkanLog.logError("RCClientThread", "waiting the socket disconnected error");
                    return -1;
                }
                try
                {
                    Thread.sleep(50L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        serverHost = host;
        serverPort = port;
        remoteVersion = new ProtocolVersion();
        handler.post(new Runnable()
        {
            public final void run()
            {
                startSession(compatible, token, null);
            }
        });
        return result;
    }
    
    /**
     * Must have run before any connect call so that handler exists. Looper.loop blocks until
     * stopLooper posts quit; only then are the receive and send threads joined, and an interrupt
     * while joining one still lets the other be joined.
     */
    @Override
    public final void run()
    {
        setState(0);
        this.phase = 0;
        Looper.prepare();
        this.handler = new Handler();
        Looper.loop();
        try
        {
            if (recvThread != null) {
                recvThread.join();
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        try
        {
            if (sendThread != null) {
                sendThread.join();
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * status.state goes from IDLE to CONNECTING in startSession, to WORKING in notifyConnected,
     * and back to IDLE when ReceiveLoop fails or ends.
     */
    public final class ConnectionStatus
    {
        public static final int STATE_CONNECTING = 1;
        public static final int STATE_IDLE = 0;
        public static final int STATE_WORKING = 2;
        int state = 0;
        
        private int getState()
        {
            return this.state;
        }
        
        private void setState(int state)
        {
            this.state = state;
        }
    }
    
    /**
     * Runs on the Timer thread. In phase 1 it moves on to phase 2; in phase 2 it sets timeoutFlag
     * and disconnectFlag, which the loops act on at their next idle poll.
     */
    final class TimeoutTask
      extends TimerTask
    {
        @Override
        public final void run()
        {
            if (2 == phase)
            {
                timeoutFlag.set(true);
                disconnectFlag.set(true);
            }
            else
            {
                enterPhaseTwo();
            }
        }
    }
    
    /**
     * Started by ReceiveLoop only after the socket connects, and writes to the channel ReceiveLoop
     * opened.
     */
    public final class SendLoop
      implements Runnable
    {
        private static final String TAG = "RCCliThd-SEND";
        private SocketChannel channel = null;
        
        public SendLoop(SocketChannel socket)
        {
            this.channel = socket;
        }
        
        @Override
        public final void run()
        {
            try
            {
                // connected becomes true only here, so a connect call made before this thread runs
                // does not see the session.
                connected = true;
                sendingFlag.set(true);
                for (; ; )
                {
                    // Exit conditions are checked only when dequeue returns null. While packets
                    // are pending, the loop keeps sending even after a stop request.
                    PacketData packet = RemoteControlClientThread.sendQueue.dequeue();
                    if (packet == null)
                    {
                        // setState(2) changes nothing and returns the static state, which is 1
                        // after stopLooper.
                        if ((1 == RemoteControlClientThread.this.setState(2)) || (disconnectFlag.get()) || (idleFlag.get())) {
                            return;
                        }
                    }
                    else
                    {
                        // resultCode is switched on as the packet type: types 2 to 9 and 11 are
                        // written, and any other is logged and dropped.
                        switch (packet.resultCode)
                        {
                            default:
                                AirkanLog.logWarning("RCCliThd-SEND", "type [" + packet.resultCode + "] not handled");
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 11:
                                // clear sets position to 0 and limit to capacity, so the whole
                                // payload is written from its start.
                                ByteBuffer byteBuffer = ByteBuffer.wrap(packet.payload);
                                byteBuffer.clear();
                                StringBuilder builder = new StringBuilder().append("total ").append(byteBuffer.capacity()).append(" bytes.");
                                builder.append(" positon:").append(byteBuffer.position()).append(", remaing ").append(byteBuffer.remaining()).append(" bytes.");
                                int retryCount = 0;
                                try
                                {
                                    do
                                    {
                                        // Tracing retryCount: pass 0 writes at once, and passes 1
                                        // to 99 sleep 20 ms first. Pass 100 matches neither branch
                                        // and writes without sleeping, and pass 101 exceeds
                                        // MAX_RETRY_COUNT and breaks. So a packet gets at most 101
                                        // writes and about 2 s of sleep, with partial writes
                                        // counting as attempts, and the rest of an abandoned
                                        // packet is skipped.
                                        if ((0 < retryCount) && (MAX_RETRY_COUNT > retryCount)) {
                                            try
                                            {
                                                Thread.sleep(20L);
                                            }
                                            catch (Exception exception)
                                            {
                                                exception.printStackTrace();
                                            }
                                        } else if (MAX_RETRY_COUNT < retryCount) {
                                            AirkanLog.logWarning("RCCliThd-SEND", "can not write to socket");
                                            break;
                                        }
                                        retryCount += 1;
                                        int count = this.channel.write(byteBuffer);
                                        new StringBuilder("send ").append(count).append(" bytes to server");
                                    }
                                    while (byteBuffer.position() < byteBuffer.capacity());
                                }
                                catch (ClosedChannelException e)
                                {
                                    // idleFlag makes this loop return at its next empty dequeue.
                                    // Other I/O errors leave through the outer catch and end the
                                    // loop at once.
                                    idleFlag.set(true);
                                    notifyFailure();
                                    AirkanLog.logError("RCCliThd-SEND", "Socket error: " + e.toString());
                                }
                                break;
                        }
                    }
                }
            }
            catch (Exception localException)
            {
                notifyFailure();
                AirkanLog.logError("RCCliThd-SEND", "Error:" + localException.toString());
                localException.printStackTrace();
            }
            finally
            {
                // Runs however the loop ends. Unsent packets are dropped and connected goes false,
                // so the next connect call starts a new session.
                sendingFlag.set(false);
                clearQueue();
                connected = false;
            }
        }
    }
    
    /**
     * Owns the connection: it opens the channel, starts SendLoop, keeps the timeout armed and
     * closes the channel in its finally.
     */
    public final class ReceiveLoop
      implements Runnable
    {
        private static final String TAG = "RCCliThd-RECV";
        private final int MAX_PAYLOAD = 1500;
        private SocketChannel channel = null;
        /**
         * Holds one 3-byte header across reads. It is cleared only once full, so a header that
         * arrives in pieces is assembled over several iterations.
         */
        private ByteBuffer headerBuffer = ByteBuffer.allocateDirect(3);
        private byte[] packet = null;
        private ByteBuffer payloadBuffer = null;
        
        public ReceiveLoop() {}
        
        @Override
        public final void run()
        {
            try
            {
                // Flags left by the previous session are cleared here, so the new session starts
                // with all four false.
                disconnectFlag.set(false);
                stopFlag.set(false);
                timeoutFlag.set(false);
                idleFlag.set(false);
                String localIP = null;
                
                try
                {
                    // Looks only for an IPv4 address for the log line: localIP ends as the first
                    // IPv4 address of the last non-loopback interface that has one. Errors are
                    // swallowed and leave localIP null, and connecting does not depend on it.
                    Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
                    while (nifs.hasMoreElements())
                    {
                        NetworkInterface nif = nifs.nextElement();
                        new StringBuilder().append("DisplayName:").append(nif.getDisplayName());
                        new StringBuilder().append("Name:").append(nif.getName());
                        if (!nif.isLoopback())
                        {
                            Enumeration<InetAddress> addresses = nif.getInetAddresses();
                            while (addresses.hasMoreElements())
                            {
                                InetAddress ip = addresses.nextElement();
                                if ((ip instanceof Inet4Address))
                                {
                                    localIP = ip.getHostAddress();
                                    break;
                                }
                                else if ((ip instanceof Inet6Address))
                                {
                                    new StringBuilder().append("IPv6:").append(ip.getHostAddress());
                                }
                                else
                                {
                                    AirkanLog.logWarning("RCCliThd-RECV", "invalid ip");
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                new StringBuilder().append("Server IP: ").append(serverHost).append(" Local IP:").append(localIP);
                this.channel = SocketChannel.open();
                // Non-blocking mode lets connect return at once and lets the reads below return 0
                // when idle, which the loop turns into 100 ms polls.
                this.channel.configureBlocking(false);
                try
                {
                    this.channel.connect(new InetSocketAddress(serverHost, serverPort));
                    int retryCount = 0;
                    // finishConnect is polled every 100 ms. After 100 failed polls, about 10 s,
                    // the attempt is reported through notifyConnectFailed, and finally adds
                    // notifyFailure because status is still STATE_CONNECTING.
                    while (!this.channel.finishConnect())
                    {
                        retryCount++;
                        if (retryCount > 100)
                        {
                            AirkanLog.logWarning("RCCliThd-RECV", "can not connect.");
                            notifyConnectFailed();
                            return;
                        }
                        Thread.sleep(100L);
                    }
                    receivingFlag.set(true);
                }
                catch (SocketException e)
                {
                    AirkanLog.logError("RCCliThd-RECV", "connect to server failed: " + e.toString());
                    notifyConnectFailed();
                    // Rethrowing sends the error to the outer catch, which also reports -3 and
                    // sets the state to idle before finally runs.
                    throw e;
                }
                Socket socket = this.channel.socket();
                // Disables Nagle's algorithm so small control packets go out without delay.
                if (!socket.getTcpNoDelay()) {
                    socket.setTcpNoDelay(true);
                }
                // Starting SendLoop only now means the version packet queued by startSession waits
                // until the socket is connected.
                sendThread = new Thread(new SendLoop(this.channel));
                sendThread.start();
                new StringBuilder().append("OOBInline: ").append(socket.getOOBInline());
                // The timeout is armed and the app is told of the connection before the first
                // read.
                enterPhaseOne();
                notifyConnected();
                
                while (true)
                {
                    if (!this.headerBuffer.hasRemaining()) {
                        this.headerBuffer.clear();
                    }
                    try
                    {
                        int readBytes = this.channel.read(this.headerBuffer);
                        // Both 0 and -1 (end of stream) count as no data: the loop sleeps 100 ms
                        // and leaves only on stopLooper, disconnectFlag or idleFlag. A peer that
                        // closes is therefore noticed through the timeout phases.
                        if (readBytes <= 0)
                        {
                            if ((1 == RemoteControlClientThread.this.setState(2)) || (disconnectFlag.get()) || (idleFlag.get())) {
                                return;
                            }
                            Thread.sleep(100L);
                            continue;
                        }
                    }
                    catch (IOException e)
                    {
                        notifyFailure();
                        idleFlag.set(true);
                        AirkanLog.logError("RCCliThd-RECV", "socket read handling error, set to idle. " + e.toString());
                        return;
                    }
                    
                    // A partial header keeps the bytes read so far, and the loop reads again.
                    if (this.headerBuffer.hasRemaining()) {
                        continue;
                    }
                    // Any complete header, whatever its type, counts as activity and restarts
                    // phase 1.
                    enterPhaseOne();
                    byte[] hdrBytes = new byte[3];
                    this.headerBuffer.flip();
                    this.headerBuffer.get(hdrBytes, 0, 3);
                    // header: packet type followed by a big-endian payload length
                    short packetLen = (short) ((hdrBytes[1] << 8) & (0xff00) | (hdrBytes[2] & (0xff)));
                    // Lengths of 0x8000 and up turn negative in the short, so this one test covers
                    // both bounds; only 0 to 1500, the MAX_PAYLOAD value, pass. Example: bytes
                    // 0x05 0xDC give 1500 and pass, while 0x05 0xDD give 1501 and are rejected.
                    // After a rejection, the next three bytes are read as a new header.
                    if ((packetLen > 1500) || (packetLen < 0))
                    {
                        AirkanLog.logWarning("RCCliThd-RECV", "date length invalid:" + (int) packetLen);
                        continue;
                    }
                    if (packetLen > 0)
                    {
                        // Allocates a new direct buffer of exactly packetLen bytes for each
                        // packet.
                        this.payloadBuffer = ByteBuffer.allocateDirect(packetLen);
                        this.payloadBuffer.clear();
                        try
                        {
                            // Non-blocking reads repeat until packetLen bytes have arrived, so
                            // the packet below holds the whole payload.
                            while (this.payloadBuffer.hasRemaining())
                            {
                                int readBytes = this.channel.read(this.payloadBuffer);
                                if (readBytes <= 0)
                                {
                                    // Waiting for the rest of a payload ends only on stopLooper or
                                    // disconnectFlag.
                                    if ((1 == RemoteControlClientThread.this.setState(2)) || (disconnectFlag.get())) {
                                        return;
                                    }
                                    Thread.sleep(100L);
                                    continue;
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            notifyFailure();
                            idleFlag.set(true);
                            AirkanLog.logError("RCCliThd-RECV", "socket read handling error, set to idle. " + e.toString());
                            return;
                        }
                        ((Buffer) this.payloadBuffer).flip();
                        // Packet length is 3 header bytes plus the payload bytes read, which is
                        // 3 + packetLen.
                        this.packet = new byte[this.payloadBuffer.remaining() + 3];
                        System.arraycopy(hdrBytes, 0, this.packet, 0, 3);
                        this.payloadBuffer.get(this.packet, 3, this.packet.length - 3);
                    }
                    else
                    {
                        // A zero-length packet consists of its header alone.
                        this.packet = new byte[3];
                        System.arraycopy(hdrBytes, 0, this.packet, 0, 3);
                    }
                    new StringBuilder().append("read ").append(this.packet.length).append(" bytes");
                    
                    // The first header byte picks the handler, and each handler gets the whole
                    // packet including the header. Type 2 is accepted silently and type 6 only
                    // logged. Handler failures are logged without ending the session.
                    byte packetType = this.packet[0];
                    switch (packetType)
                    {
                        case 3:
                            if (PlayControlHandler.handlePlayControlPacket(this.packet) < 0) {
                                AirkanLog.logError("RCCliThd-RECV", "handle play control failed");
                            }
                            break;
                        case 8:
                            if (ImeControlHandler.handleImeControlPacket(this.packet) < 0) {
                                AirkanLog.logError("RCCliThd-RECV", "handle IME control failed");
                            }
                            break;
                        case 4:
                            if (RemoteControlHandler.handleRemoteControlPacket(this.packet) < 0) {
                                AirkanLog.logError("RCCliThd-RECV", "handle sendkey failed");
                            }
                            break;
                        case 11:
                            if (IrControlHandler.handleIrControlPacket(this.packet, context) < 0) {
                                AirkanLog.logError("RCCliThd-RECV", "handle irdata failed");
                            }
                            break;
                        case 5:
                            if (VersionHandler.handleVersionPacket(this.packet) < 0) {
                                AirkanLog.logError("RCCliThd-RECV", "handle version failed");
                            }
                            break;
                        case 6:
                            AirkanLog.logError("RCCliThd-RECV", "receive send touch message");
                            break;
                        default:
                            AirkanLog.logWarning("RCCliThd-RECV", "type [" + packetType + "] not handled");
                            break;
                        case 2:
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception that reaches here, including a rethrown connect error, reports -3
                // and sets the state to idle, which keeps finally from reporting again.
                AirkanLog.logError("RCCliThd-RECV", "Error" + e.toString());
                notifyFailure();
                status.state = ConnectionStatus.STATE_IDLE;
                AirkanLog.logError("RCCliThd-RECV", "socket client handling error, set to idle");
            }
            finally
            {
                // Lowering receivingFlag first lets a connect call that is waiting on this loop go
                // ahead.
                receivingFlag.set(false);
                // The send loop stops at its next idle poll, and connect calls wait for it.
                disconnectFlag.set(true);
                // Stops the timer so that no TimeoutTask fires after this session has ended.
                cancelTimeout();
                notifyReady();
                // Once the channel is closed, a SendLoop write gets ClosedChannelException, which
                // SendLoop reports as a failure.
                if (this.channel != null) {
                    try
                    {
                        this.channel.close();
                    }
                    catch (Exception e)
                    {
                        AirkanLog.logError("RCCliThd-RECV", "close socket error" + e.toString());
                        e.printStackTrace();
                    }
                }
                clearQueue();
                connected = false;
                // STATE_CONNECTING here means the loop ended before notifyConnected, as in the
                // finishConnect give-up path, so the app gets -3 from here.
                if (status.state == ConnectionStatus.STATE_CONNECTING) {
                    notifyFailure();
                }
                status.state = ConnectionStatus.STATE_IDLE;
                AirkanLog.logWarning("RCCliThd-RECV", "stopped, set to idle");
            }
        }
    }
}
