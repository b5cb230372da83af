/*
 * Runs a TCP server on the fixed port that accepts remote-control clients and advertises it over
 * Android NSD (DNS-SD). Each accepted socket gets its own thread, which reads frames made of a
 * 4-byte big-endian length and an encoded RemoteControlMessage. Every decoded message is handed to
 * SensySDK.post for processMessage, and the same thread then writes a framed reply: a
 * StatusTransaction built from handler and RemoteManager data for status requests, otherwise an
 * acknowledgment echoing the message ID. processMessage turns URL transactions into ChatMessage
 * actions and remote transactions into IR bursts sent through IRManager. startHost must bind the
 * server before registering discovery, and activeConnections tracks the socket of each live client
 * thread.
 */
package co.ralderia.sensy.infrared.wifi;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.ActionsHelper;
import co.ralderia.sensy.data.ChatMessage;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.infrared.BurstSequence;
import co.ralderia.sensy.infrared.IRManager;
import co.ralderia.sensy.infrared.RemoteControl;
import co.ralderia.sensy.infrared.RemoteManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NsdManager and NsdServiceInfo used below exist from API 16 (Jelly Bean), which this annotation
 * declares for lint.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WifiRemoteHost extends RemoteControl implements NsdManager.RegistrationListener {
    private static Logger LOGGER = new Logger(WifiRemoteHost.class.getName());

    /**
     * Supplies extra key/value pairs for status replies; on a key clash the device entries built
     * in handleConnection overwrite these.
     */
    public interface StatusHandler {
        HashMap<String, String> handleStatus();
    }

    /**
     * UI callbacks: showTvActivity runs for remote transactions whose target device is 1 and from
     * showTVActivity, and switchToEpisode is reached only through this class's switchToEpisode.
     */
    public interface TvActivityHandler {
        void switchToEpisode(Episode episode, String zipcode);
        void showTvActivity();
    }

    public static class DeviceConfig {
        public InetAddress ip;
        public String name;

        public DeviceConfig(InetAddress ip, String name) {
            this.ip = ip;
            this.name = name;
        }
    }

    /**
     * Fields are boxed, so any of them may be null.
     */
    public static class DeviceStatus {
        public Integer state;
        public Boolean usbEmitter;
        public Boolean hdmi;
        public Boolean tvProvider;
        public String hdmiValue;
        public String tvProviderValue;
        public String tvManufacturerValue;
        public String selectedRemote;

        public DeviceStatus(Integer state, Boolean usbEmitter, Boolean hdmi, Boolean tvProvider, String hdmiValue, String tvProviderValue, String tvManufacturerValue, String selectedRemote) {
            this.state = state;
            this.usbEmitter = usbEmitter;
            this.hdmi = hdmi;
            this.tvProvider = tvProvider;
            this.hdmiValue = hdmiValue;
            this.tvProviderValue = tvProviderValue;
            this.tvManufacturerValue = tvManufacturerValue;
            this.selectedRemote = selectedRemote;
        }

        /**
         * All three flags must be non-null, because unboxing a null Boolean throws
         * NullPointerException.
         */
        public boolean isReady() {
            return usbEmitter && tvProvider && hdmi;
        }

        @Override
        public String toString() {
            // state and the three Boolean flags must be non-null here, while the String fields
            // print as "null" when unset.
            return "State - " + Integer.toString(state) + "; USB Emitter Connected - " + usbEmitter.toString() + "; HDMI Source Set - " + hdmi.toString() + "; TV Provider Set - " + tvProvider.toString() + "; HDMI Value - " + hdmiValue + "; TV Provider Value - " + tvProviderValue + "; TV Manufacturer ID - " + tvManufacturerValue + "; Selected Remote - " + selectedRemote;
        }
    }

    /**
     * Read and written only inside synchronized(this) blocks in startHost, so concurrent calls
     * start the host once.
     */
    private boolean isStarted = false;
    /**
     * Stays null until a bind succeeds; startServer resets it to null on failure, and startHost
     * checks for that.
     */
    private ServerSocket serverSocket;
    private Thread listenerThread;
    /**
     * Used for both the bind and the advertised NSD port, so clients that discover the service
     * connect to the socket actually bound.
     */
    private int portNumber = 7367;

    private NsdServiceInfo serviceInfo;
    private NsdManager nsdManager;

    private TvActivityHandler tvActivityHandler = null;
    private StatusHandler statusHandler = null;
    /**
     * Keyed by the client's handler thread; concurrent because each connection thread adds and
     * removes its own entry.
     */
    private ConcurrentHashMap<Thread, Socket> activeConnections = new ConcurrentHashMap<Thread, Socket>();

    public WifiRemoteHost(TvActivityHandler tvActivityHandler, StatusHandler statusHandler)
    {
        super(0, 0);

        this.tvActivityHandler = tvActivityHandler;
        this.statusHandler = statusHandler;
    }

    /**
     * Checks the parts in a fixed order and returns the first ID found; a ping counts only when
     * both controlMessage and its pingMessage are set. A message with none of these, such as a
     * bare acknowledgment, yields 0, which is then echoed in the reply.
     */
    private int getMessageID(RemoteControlMessage message) {
        if (message.controlMessage != null && message.controlMessage.pingMessage != null) {
            return message.controlMessage.pingMessage.messageID;
        } else if (message.remoteTransaction != null) {
            return message.remoteTransaction.messageID;
        } else if (message.urlTransaction != null) {
            return message.urlTransaction.messageID;
        } else if (message.statusTransaction != null) {
            return message.statusTransaction.messageID;
        } else {
            return 0;
        }
    }

    private void handleConnection(Socket connection){
        LOGGER.info("Connected new client");
        // Registered before any reading so the entry exists for the whole life of the connection;
        // it is removed at the end of this method.
        activeConnections.put(Thread.currentThread(), connection);

        InputStream input = null;
        OutputStream output = null;

        // If either stream cannot be obtained, input may stay null, which skips the loop and goes
        // straight to closing the socket.
        try {
            input = connection.getInputStream();
            output = connection.getOutputStream();
        } catch (IOException e) {
            LOGGER.error("Error getting input stream or output stream.");
        }

        // Reused for every frame's length prefix.
        byte[] lengthBytes = new byte[4];
        // Ends on thread interrupt, on input set to null by the IOException handler, or on any
        // break below.
        while(!Thread.interrupted() && input != null) {
            try {
                int lengthBytesRead = 0;
                // read may return fewer bytes than asked, so this accumulates until 4 bytes; a
                // negative count means the peer closed the stream.
                while (lengthBytesRead < 4) {
                    int n = input.read(lengthBytes, lengthBytesRead, 4 - lengthBytesRead);
                    if (n < 0) {
                        break;
                    }
                    lengthBytesRead += n;
                }
                // A short prefix, including a client closing cleanly between frames, ends the
                // connection.
                if (lengthBytesRead < 4) {
                    LOGGER.error("Error reading length from input stream.");
                    break;
                } else {
                    // Big-endian decoding: bytes 00 00 01 2C give a length of 300.
                    ByteBuffer bbuf = ByteBuffer.wrap(lengthBytes);
                    bbuf.order(ByteOrder.BIG_ENDIAN);
                    int length = bbuf.getInt();
                    // A prefix with the top bit set decodes negative and drops the client; a
                    // length of 0 passes and readFrame returns an empty array.
                    if (length < 0) {
                        LOGGER.error("Invalid frame length from input stream.");
                        break;
                    }
                    // Blocks until the whole frame arrives or the stream ends.
                    byte[] messageBytes = readFrame(input, length);

                    if (messageBytes == null){
                        LOGGER.error("Error reading frame from input stream.");
                        break;
                    } else {
                        final RemoteControlMessage message = RemoteControlMessage.ADAPTER.decode(messageBytes);
                        int messageID = getMessageID(message);

                        // The reply below is written right after this call and does not read any
                        // result from processMessage.
                        SensySDK.post(new Runnable() {
                            @Override
                            public void run() {
                                processMessage(message);
                            }
                        });

                        // Status requests are answered here on the connection thread, which is why
                        // processMessage ignores them.
                        if (message.statusTransaction != null) {
                            HashMap<String, String> statusMap = handleStatus();

                            // The provider counts as configured only when both the provider and
                            // the set-top-box remote are set.
                            boolean isTvProviderConfigured = (RemoteManager.getTvProvider() != null && RemoteManager.getStbRemoteControl() != null);
                            boolean isUsbEmitterConnected = SensySDK.getIrManager().supportsIR();
                            HashMap<String, String> deviceStatusMap = new HashMap<>();
                            // Flags are sent as "1" or "0" strings.
                            deviceStatusMap.put("TV Provider Status", String.valueOf(isTvProviderConfigured ? 1 : 0));
                            if (isTvProviderConfigured) {
                                deviceStatusMap.put("TV Provider Value", RemoteManager.getTvProvider().slug);
                            } else {
                                // HashMap.toString prints a null value as "null", so this matches
                                // the text of the "null" strings used for the other keys.
                                deviceStatusMap.put("TV Provider Value", null);
                            }
                            deviceStatusMap.put("USB IR Status", String.valueOf(isUsbEmitterConnected ? 1 : 0));

                            deviceStatusMap.put("TV Manufacturer Value", RemoteManager.getTvManufacturer() != null ? String.valueOf(RemoteManager.getTvManufacturer().id) : "null");
                            deviceStatusMap.put("Selected Remote", RemoteManager.getStbRemoteControl() != null && RemoteManager.getStbRemoteControl().getAlternateRemoteID() != null ? RemoteManager.getStbRemoteControl().getAlternateRemoteID().toString() : "null");

                            // Handler entries go in first so the device entries written next win
                            // on duplicate keys.
                            HashMap<String, String> finalStatusMap = new HashMap<>();
                            if (statusMap != null) {
                                finalStatusMap.putAll(statusMap);
                            }
                            finalStatusMap.putAll(deviceStatusMap);

                            // The payload is HashMap.toString output, e.g. "{USB IR Status=1, TV
                            // Provider Status=0, ...}", in hash order rather than JSON.
                            RemoteControlMessage sendMessage = new RemoteControlMessage(new ControlMessage(null, null), null, null, new StatusTransaction(messageID, finalStatusMap.toString()));
                            // The size is computed before encoding so the prefix matches the bytes
                            // that follow, using the same framing as incoming frames.
                            int size = RemoteControlMessage.ADAPTER.encodedSize(sendMessage);
                            bbuf = ByteBuffer.allocate(4);
                            bbuf.order(ByteOrder.BIG_ENDIAN);
                            bbuf.putInt(size);
                            try {
                                output.write(bbuf.array());
                                sendMessage.encode(output);
                            } catch (IOException e) {
                                LOGGER.error("Error sending status_verbose to the output stream.");
                                // A failed write ends this connection.
                                break;
                            }
                        } else {
                            // Every non-status message, including URL and remote transactions,
                            // gets an acknowledgment carrying its own ID.
                            RemoteControlMessage sendMessage = new RemoteControlMessage(new ControlMessage(new AcknowledgmentMessage(messageID), null), null, null, null);
                            int size = RemoteControlMessage.ADAPTER.encodedSize(sendMessage);
                            bbuf = ByteBuffer.allocate(4);
                            bbuf.order(ByteOrder.BIG_ENDIAN);
                            bbuf.putInt(size);
                            try {
                                output.write(bbuf.array());
                                sendMessage.encode(output);
                            } catch (IOException e) {
                                LOGGER.error("Error sending acknowledgment to the output stream.");
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e2) {
                // Nulling input makes the loop condition fail, so the socket is closed below.
                LOGGER.error("Error reading messages from input stream.");
                input = null;
            }
        }

        // Close first, then deregister, so the map never lists a connection whose handler has
        // already returned.
        if (!connection.isClosed()) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        activeConnections.remove(Thread.currentThread());
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, e.g. 20000 arrives as reads of up to
     * 8192, 8192 and 3616 bytes. The initial buffer is capped at 8192 so a large claimed length
     * does not allocate up front. It returns null if the stream ends first and an empty array for
     * length 0.
     */
    private static byte[] readFrame(InputStream input, int length) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int read = input.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0) {
                return null;
            }
            frame.write(chunk, 0, read);
            remaining -= read;
        }
        return frame.toByteArray();
    }

    /**
     * Returns null when no handler was given, which the caller treats as no extra entries.
     */
    private HashMap<String,String> handleStatus(){

        if (statusHandler != null)
        {
            return statusHandler.handleStatus();
        }

        return null;
    }

    /**
     * The string is parsed as a JSON ChatMessage, not as a URL, and executed with this host passed
     * to ActionsHelper.executeAction.
     */
    private void handleURL(String url){

        Gson g = new Gson();
        try {
            ChatMessage message = g.fromJson(url, ChatMessage.class);
            LOGGER.info("RECONSTRUCTED OBJECT: " + message);

            ActionsHelper.executeAction(message, null, this);

        } catch (JsonSyntaxException | IllegalStateException e) {
            LOGGER.error("JSON Parsing Exception!");
            e.printStackTrace();
        }
    }

    /**
     * The URL must have a scheme, since getScheme() returning null would throw at the comparison
     * below. For an android-app URL the authority names the package and the path holds the real
     * target.
     */
    public static void handleURLDefault(String url) {
        Uri uri = Uri.parse(url);
        PackageManager pm = IRManager.getContext().getPackageManager();

        HashSet<String> allPackageNames = new HashSet<String>();

        // Any scheme other than android-app is opened directly with a view intent.
        if (!uri.getScheme().equalsIgnoreCase("android-app"))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo mResolveInfo: list) {
                if (allPackageNames.contains(mResolveInfo.activityInfo.packageName) && mResolveInfo.activityInfo.exported) {
                    intent.setComponent(new ComponentName(mResolveInfo.activityInfo.packageName, mResolveInfo.activityInfo.name));
                    break;
                }
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            IRManager.getContext().startActivity(intent);
        }
        else
        {
            String packageName = uri.getAuthority();
            boolean valid = false;
            try {
                // Only checks that the package is installed; NameNotFoundException leaves valid
                // false.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                valid = true;
            }
            catch (PackageManager.NameNotFoundException npe)
            {

            }

            // Target app is not installed: open the original URL instead
            if (!valid)
            {
                Uri originalUrl = Uri.parse(url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, originalUrl);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IRManager.getContext().startActivity(browserIntent);

                return;
            }

            // Path has the form /<scheme>/<rest>, rebuilt as <scheme>://<rest>
            String path = uri.getPath().substring(1);
            String actUri = "";

            int i = path.indexOf("/");
            if (i > 0)
            {
                String scheme = path.substring(0, i);
                actUri = scheme + "://" + path.substring(i + 1);

                if (uri.getQuery() != null)
                {
                    actUri += "?" + uri.getQuery();
                }

                uri = Uri.parse(actUri);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo mResolveInfo: list) {
                    if (allPackageNames.contains(mResolveInfo.activityInfo.packageName) && mResolveInfo.activityInfo.exported) {
                        intent.setComponent(new ComponentName(mResolveInfo.activityInfo.packageName, mResolveInfo.activityInfo.name));
                        break;
                    }
                }

                // This branch adds only NEW_TASK, unlike the direct-URL branch, which also adds
                // CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IRManager.getContext().startActivity(intent);
                return;
            }
        }

    }

    /**
     * Dispatches on the first non-null part in the order URL, status, remote; messages with none
     * of these, such as pings, do nothing here.
     */
    private void processMessage(RemoteControlMessage message) {
        if (message.urlTransaction != null) {
            // Handle URL
            final String url = message.urlTransaction.url;
            handleURL(url);

        } else if (message.statusTransaction != null) {
            // Status requests are answered in handleConnection.
        } else if (message.remoteTransaction != null) {
            // Handle Remote

            int targetDevice = message.remoteTransaction.targetDevice.getValue();
            // Target device 1 also brings up the TV activity before any IR is sent.
            if (targetDevice == 1 && tvActivityHandler != null) {
                tvActivityHandler.showTvActivity();
            }

            // startTransaction and finishTransaction bracket all the sequences of one transaction
            // on the shared IRManager.
            IRManager mIrManager = IRManager.getInstance();
            RemoteTransaction remoteTransaction = message.remoteTransaction;
            mIrManager.startTransaction(targetDevice);

            for (RemoteSequence remoteSequence : remoteTransaction.messages)
            {
                BurstSequence burst = new BurstSequence();
                // -1 marks that no gap has been seen; the frequency sent is taken from the last
                // gap in the sequence, so code, gap(38000, d) sends at 38000.
                int frequency = -1;
                for (SequenceEntry sequenceEntry : remoteSequence.entries)
                {
                    // An entry can carry both a code and a gap; the code is added first.
                    if (sequenceEntry.code != null)
                    {
                        co.ralderia.sensy.infrared.Code code = new co.ralderia.sensy.infrared.Code(sequenceEntry.code.type, sequenceEntry.code.data, sequenceEntry.code.length);
                        burst.add(code);
                    }
                    if (sequenceEntry.gap != null)
                    {
                        co.ralderia.sensy.infrared.Gap gap = new co.ralderia.sensy.infrared.Gap(sequenceEntry.gap.frequency, sequenceEntry.gap.duration);
                        burst.add(gap);
                        frequency = gap.frequency;
                    }
                }

                // A sequence with no gap entry is built but never sent.
                if (frequency != -1)
                {
                    mIrManager.send(frequency, burst, false, 0);
                }
            }

            mIrManager.finishTransaction();
        }
    }

    @Override
    public boolean doesRemoteSupportKey(String key) {
        // Claims every key, while getSupportedKeys reports only what the configured remotes
        // support.
        return true;
    }

    @Override
    public Set<String> getSupportedKeys() {
        // Union of the set-top-box and TV remotes' keys; empty when neither remote is configured.
        HashSet<String> keySet = new HashSet<String>();
        RemoteControl stbRemote = RemoteManager.getStbRemoteControl();
        if (stbRemote != null)
        {
            keySet.addAll(stbRemote.getSupportedKeys());
        }

        RemoteControl tvRemote = RemoteManager.getTvRemoteControl();
        if (tvRemote != null)
        {
            keySet.addAll(tvRemote.getSupportedKeys());
        }

        return keySet;
    }

    @Override
    public boolean canSwitch() {
        return true;
    }

    @Override
    public boolean isInterleaved() {
        return false;
    }

    @Override
    protected void dispatchCode(String key, boolean isKeyDown) {
    }

    /**
     * Advertises the device model name under "_sensy-remote._tcp." on portNumber; the registration
     * callbacks come back to this object.
     */
    private void startDiscovery() {
        serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(Build.MODEL);
        serviceInfo.setServiceType("_sensy-remote._tcp.");
        serviceInfo.setPort(portNumber);

        nsdManager = (NsdManager)IRManager.getContext().getSystemService(Context.NSD_SERVICE);
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, this);
    }

    /**
     * accept blocks, so the interrupt flag is only checked between connections. Each client is
     * handled on a new thread, and an accept error is printed and the loop keeps going.
     */
    private void startListening() {
        while(!Thread.interrupted()) {
            try {
                final Socket connection = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WifiRemoteHost.this.handleConnection(connection);
                    }
                });
                t.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if a socket already exists. The preferences rank latency over connection time
     * and bandwidth, and the bind listens on every local address. On failure serverSocket is reset
     * to null so startHost can detect it.
     */
    private void startServer() {
        if(serverSocket == null) {
            try {
                serverSocket = new ServerSocket();
                serverSocket.setPerformancePreferences(0,1,0);
                serverSocket.bind(new InetSocketAddress(portNumber));
                LOGGER.info("Listening on port: " + portNumber);
                listenerThread =  new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WifiRemoteHost.this.startListening();
                    }
                });
                listenerThread.start();
            } catch (IOException e) {
                serverSocket = null;
            }
        }
    }

    /**
     * No-op when no handler was supplied.
     */
    public void showTVActivity()
    {
        if (tvActivityHandler != null) {
            tvActivityHandler.showTvActivity();
        }
    }

    /**
     * Forwards to the handler, or does nothing if none was supplied.
     */
    public void switchToEpisode(Episode episode, String zipcode)
    {
        if (tvActivityHandler != null)
        {
            tvActivityHandler.switchToEpisode(episode, zipcode);
        }
    }

    /**
     * The four NSD callbacks only log; the error codes are not recorded.
     */
    @Override
    public void onServiceRegistered(NsdServiceInfo serviceInfo) {
        LOGGER.info("Registered NSD Service");
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        LOGGER.info("NSD Service Registration failed");
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        LOGGER.info("Unregistered NSD Service");
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        LOGGER.info("NSD Service Unregistration failed");
    }

    /**
     * The flag is claimed under the lock so only one caller proceeds, and it is released again if
     * the bind fails so a later call can retry. Discovery starts only after the server is bound,
     * so the service is never advertised without a listening socket.
     */
    public void startHost() {
        synchronized(this) {
            if (isStarted)
                return;
            isStarted = true;
        }

        startServer();
        if (serverSocket == null) {
            LOGGER.error("Could not start server on port: " + portNumber);
            synchronized(this) {
                isStarted = false;
            }
            return;
        }
        startDiscovery();
    }

    public void stopHost() {
    }
}
