/*
 * Keeps a TCP session with a Wi-Fi remote host and exchanges length-prefixed RemoteControlMessage
 * frames with it, one request and one reply at a time. The constructor starts a background thread
 * that either probes the host once with evaluate(false) or runs connect(). connect() first fetches
 * status, applies the reported TV configuration, and then loops: it sends each queued URL or
 * status request, or a ping when the queue stays empty for a second. Other threads only enqueue
 * work through handOffURL, handOffJSON and evaluateStatus, and stop the loop through disconnect,
 * which interrupts the thread. Replies update the shared volatile status and the isValid and
 * isConnected flags.
 */
package co.ralderia.sensy.infrared.wifi;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.WifiRemoteStatusUpdatedEvent;
import co.ralderia.sensy.infrared.IRManager;
import co.ralderia.sensy.infrared.RemoteManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WifiRemote {
    private Logger LOGGER = new Logger(WifiRemote.class.getName());

    /**
     * Set to true once a socket opens and cleared when the session ends or disconnect runs;
     * isUsable reports this flag.
     */
    private volatile boolean isConnected = false;
    /**
     * Starts true and turns false after a failed socket open, after an evaluation-only run, or
     * once the session ends.
     */
    private volatile boolean isValid = true;

    /**
     * ID of the next outgoing message; only the socket thread advances it, inside connect and
     * evaluate.
     */
    private int sequenceNumber = 1;
    /**
     * Replaced as a whole object, never edited in place, by evaluate and by status replies in the
     * connect loop; volatile so other threads see the latest one.
     */
    public volatile WifiRemoteHost.DeviceStatus status = null;

    /**
     * Unbounded queue: any thread may add entries, and only the connect loop takes them, so a
     * caller never blocks when handing off work.
     */
    private BlockingQueue<MessageEntry> remoteControlMessages = new LinkedBlockingQueue<>();
    private final InetAddress host;
    private final int port;

    private Thread socketThread;

    /**
     * When evaluate is true, the thread only probes status and then marks the remote invalid;
     * otherwise it opens the long-lived session.
     */
    public WifiRemote(final InetAddress host, int port, String deviceName, final boolean evaluate) {
        this.host = host;
        this.port = port;
        this.deviceName = deviceName;

        // getHostAddress gives the numeric address text; any slash is stripped so the stored
        // address is bare.
        this.address = host.getHostAddress().replace("/", "");

        socketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (evaluate) {
                    evaluate(false);
                } else {
                    connect();
                }
            }
        });
        // The thread starts before the constructor returns, so isValid and isConnected may change
        // while the caller still holds a fresh object.
        socketThread.start();
    }

    private String deviceName;
    private String address;

    public String getAddress() {
        return address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Usable means a socket is open, not that the host reported a complete setup; see the
     * currentStatus rule in evaluate.
     */
    public boolean isUsable() {
        return isConnected;
    }

    public boolean isValid() {
        return isValid;
    }

    public void switchToWifiDevice() {

    }

    public boolean hasIRSupport() {
        return true;
    }

    /**
     * An entry with a URL becomes a URL transaction; an entry built with true and no URL becomes a
     * status request; any other entry falls through to a ping.
     */
    private static class MessageEntry {
        public final int deviceType;
        public final String url;
        public boolean isStatus = false;

        public MessageEntry(String url) {
            this.deviceType = 0;
            this.url = url;
        }

        public MessageEntry(boolean statusCheck) {
            this.deviceType = 0;
            this.url = null;
            this.isStatus = statusCheck;
        }
    }

    /**
     * Posted after each request is written and removed once the 4-byte reply length arrives, so it
     * runs only when a reply is slower than 2500 ms.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LOGGER.info("Timeout while sending messages to the target Wifi Remote.");
            disconnect();
        }
    };

    public void connect() {
        LOGGER.info("Starting Connection");

        Socket socket;

        OutputStream out;
        InputStream input;

        try {
            socket = new Socket(this.host, this.port);
            // Reads block at most 2500 ms and then throw an IOException, which ends the loop
            // below; this also bounds how long an interrupt waits on a blocked read.
            socket.setSoTimeout(2500);

            out = socket.getOutputStream();
            input = socket.getInputStream();
        } catch (IOException e) {
            LOGGER.info("Error connecting to service: " + e.toString());
            isValid = false;
            return;
        }

        isConnected = true;
        isValid = true;
        LOGGER.info("Connected to target service.");
        // Runs the status probe on a second socket before the loop starts, so status holds the
        // host's configuration when it is applied just below.
        evaluate(true);
        if (status != null) {
            // The literal text "null" is treated like a missing value; any other text must be a
            // decimal integer for parseInt.
            final Integer selectedRemote = (status.selectedRemote != null && !status.selectedRemote.equals("null")) ? Integer.parseInt(status.selectedRemote) : null;
            final Integer manufacturer = (status.tvManufacturerValue != null && !status.tvManufacturerValue.equals("null")) ? Integer.parseInt(status.tvManufacturerValue) : null;
            final String provider = status.tvProviderValue;
            // Applied on the main thread: with nothing to fetch (no provider, manufacturer or
            // remote) the change is reported at once, and the event bus takes posts there only.
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    RemoteManager.changeTVConfiguration(provider, manufacturer, selectedRemote, true, "WiFiRemote",null);
                }
            });
        } else {
            LOGGER.info("WiFi: No provider available on WiFi Remote");
        }
        // The IR device check runs once the session is up, and again after it ends.
        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                IRManager.getInstance().checkIRDevice();
            }
        });

        RemoteControlMessage message;

        mainLoop:
        while (!Thread.interrupted()) { // Check if we're still running each iteration.
            // Captured before the send increments sequenceNumber, so it holds the ID of the
            // request whose acknowledgement is awaited.
            final int localSeq = sequenceNumber;
            try {
                // Waiting at most one second means an idle session still sends a ping about every
                // second, which keeps the host answering.
                MessageEntry entry = remoteControlMessages.poll(1L, TimeUnit.SECONDS);

                if (entry != null && entry.url != null) {
                    final URLTransaction txn = new URLTransaction(sequenceNumber++, entry.url);
                    message = new RemoteControlMessage(null, null, txn, null);
                    LOGGER.info("Sending URL: " + entry.url);
                } else if (entry != null && entry.isStatus) {
                    final StatusTransaction sTxn = new StatusTransaction(sequenceNumber++, "GET_STATUS");
                    message = new RemoteControlMessage(null, null, null, sTxn);
                    LOGGER.info("Sending Status TXN: ");
                } else {
                    final PingMessage pingMessage = new PingMessage(sequenceNumber++);
                    message = new RemoteControlMessage(new ControlMessage(null, pingMessage), null, null, null);
                    LOGGER.info("Sending pingMessage.");
                }
                // Wraps the ID counter: after a send with ID Integer.MAX_VALUE - 1 the counter
                // reaches Integer.MAX_VALUE and is reset, so the next message goes out as ID 1.
                if (sequenceNumber == Integer.MAX_VALUE) {
                    sequenceNumber = 1;
                }
            } catch (InterruptedException e) {
                // Interrupting the thread while it waits on the queue ends the session here.
                IRManager.getInstance().disconnectWifiRemote();
                break;
            }

            // Each frame is a 4-byte big-endian length followed by the encoded message.
            final int encodedSize = RemoteControlMessage.ADAPTER.encodedSize(message);

            // For an encoded size of 300 the prefix bytes are 00 00 01 2C.
            final ByteBuffer encodedSizeBuffer = ByteBuffer.allocate(4);
            encodedSizeBuffer.order(ByteOrder.BIG_ENDIAN);
            encodedSizeBuffer.putInt(encodedSize);

            try {
                out.write(encodedSizeBuffer.array());
                message.encode(out);
            } catch (IOException e) {
                LOGGER.error("FAILED TO OUTPUT TO TV");
                IRManager.getInstance().disconnectWifiRemote();
                break mainLoop;
            }

            SensySDK.postDelayed(timeoutRunnable, 2500L);

            LOGGER.info("Waiting for confirmation.");
            byte[] encodedSizeByteArray = new byte[4];
            try {
                // readFrame returns fewer bytes only when the stream ends, so a short result means
                // the host closed the connection.
                encodedSizeByteArray = readFrame(input, 4);
                if (encodedSizeByteArray.length < 4) {
                    throw new IOException("Stream ended before frame length");
                }
                // The timeout is cancelled as soon as a length arrives, before the body is read.
                SensySDK.removeCallbacks(timeoutRunnable);
                final ByteBuffer decodedSizeBuffer = ByteBuffer.wrap(encodedSizeByteArray);

                // Checked between the two reads, so an interrupt from disconnect stops the session
                // without decoding the body.
                if (Thread.interrupted()) {
                    IRManager.getInstance().disconnectWifiRemote();
                    break;
                }

                byte[] messageBuffer = readFrame(input, decodedSizeBuffer.getInt());

                if (Thread.interrupted()) {
                    IRManager.getInstance().disconnectWifiRemote();
                    break;
                }

                RemoteControlMessage reply = RemoteControlMessage.ADAPTER.decode(messageBuffer);
                // A reply that carries a status transaction is accepted without an ID check; any
                // other reply needs an acknowledgement whose messageID equals localSeq. Anything
                // else ends the session.
                if (reply == null || (reply.statusTransaction == null && (reply.controlMessage == null || reply.controlMessage.acknowledgement == null || reply.controlMessage.acknowledgement.messageID != localSeq))) {
                    LOGGER.info("Bad acknowledgement because -- ");
                    if (reply == null) {
                        LOGGER.info("reply was null");
                    } else if (reply.controlMessage == null) {
                        LOGGER.info("reply.controlMessage was null");
                    } else if (reply.controlMessage.acknowledgement == null) {
                        LOGGER.info("reply.controlMessage.acknowledgement was null");
                    } else if (reply.controlMessage.acknowledgement.messageID != localSeq) {
                        LOGGER.info("reply.controlMessage.acknowledgement.messageID was not equal to sequence");
                        LOGGER.info("Message ID: " + reply.controlMessage.acknowledgement.messageID.toString() + " and Sequence: " + String.valueOf(localSeq));
                    } else {
                        LOGGER.info("i have no frikkin clue");
                    }
                    IRManager.getInstance().disconnectWifiRemote();
                    break;
                }
                // Status replies, including answers to evaluateStatus requests, replace status and
                // then announce the change through the event bus.
                if(reply.statusTransaction != null) {
                    status = processStatusTransaction(reply.statusTransaction);
                    SensySDK.post(new Runnable() {
                        @Override
                        public void run() {
                            SensySDK.getEventBus().post(new WifiRemoteStatusUpdatedEvent());
                        }
                    });
                }
                LOGGER.info("Acknowledgement received successfully.");
            } catch (IOException e) {
                IRManager.getInstance().disconnectWifiRemote();
                e.printStackTrace();
                break;
            }
        }

        LOGGER.info("Disconnecting.");
        // Every exit from the loop reaches this teardown, including each break path that already
        // called disconnectWifiRemote above.
        IRManager.getInstance().disconnectWifiRemote();

        isValid = false;
        isConnected = false;
        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                IRManager.getInstance().checkIRDevice();
            }
        });

        // The socket is closed only after the flags are cleared, so readers see the remote as
        // unusable first.
        if (socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only queues the URL; the connect loop sends it once earlier entries have received their
     * replies.
     */
    public void handOffURL(String url) {
        remoteControlMessages.add(new MessageEntry(url));
    }
    /**
     * The JSON text is queued the same way as a URL and sent in the URL transaction field.
     */
    public void handOffJSON(String json) {
        remoteControlMessages.add(new MessageEntry(json));
    }
    /**
     * Can be called from any thread; it only clears flags and interrupts the socket thread, and
     * connect closes its own socket.
     */
    public void disconnect() {
        //update state to reflect AND stop thread from continuing therefore preventing reading
        isValid = false;
        isConnected = false;

        // When the thread has already finished there is nothing to interrupt, but the flags are
        // still cleared and the device check still runs.
        if (socketThread != null && socketThread.isAlive()) {
            LOGGER.info("WiFi Disconnect Successful");
            socketThread.interrupt();
        }

        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                IRManager.getInstance().checkIRDevice();
            }
        });
    }

    /**
     * Opens a separate short-lived socket, sends one status request and turns the reply into a
     * DeviceStatus. With connected true it is a step of connect and leaves the flags set; with
     * false it is a standalone probe.
     */
    public void evaluate(boolean connected) {
        LOGGER.info("Starting Evaluation");

        Socket socket;

        OutputStream out;
        InputStream input;

        try {
            socket = new Socket(this.host, this.port);
            socket.setSoTimeout(2500);

            out = socket.getOutputStream();
            input = socket.getInputStream();
        } catch (IOException e) {
            LOGGER.info("Error connecting to service: " + e.toString());
            isValid = false;
            return;
        }

        isConnected = true;
        isValid = true;
        LOGGER.info("Connected to target service. Will start evaluating.");

        RemoteControlMessage message;
        // Uses the shared counter, so when called from connect the first ping or request in the
        // loop takes the next ID.
        final StatusTransaction sTxn = new StatusTransaction(sequenceNumber++, "Test JSON String");
        message = new RemoteControlMessage(null, null, null, sTxn);
        LOGGER.info("Sending Evaluation Request");

        final int encodedSize = RemoteControlMessage.ADAPTER.encodedSize(message);

        final ByteBuffer encodedSizeBuffer = ByteBuffer.allocate(4);
        encodedSizeBuffer.order(ByteOrder.BIG_ENDIAN);
        encodedSizeBuffer.putInt(encodedSize);

        try {
            out.write(encodedSizeBuffer.array());
            message.encode(out);
        } catch (IOException e) {
            LOGGER.error("FAILED TO OUTPUT TO TV");
        }

        // If this fires, disconnect interrupts the socket thread, which may be running connect;
        // the probe itself still ends through the read timeout.
        SensySDK.postDelayed(timeoutRunnable, 2500L);

        LOGGER.info("Waiting for confirmation.");
        byte[] encodedSizeByteArray = new byte[4];
        try {
            encodedSizeByteArray = readFrame(input, 4);
            if (encodedSizeByteArray.length < 4) {
                throw new IOException("Stream ended before frame length");
            }
            SensySDK.removeCallbacks(timeoutRunnable);
            final ByteBuffer decodedSizeBuffer = ByteBuffer.wrap(encodedSizeByteArray);

            byte[] messageBuffer = readFrame(input, decodedSizeBuffer.getInt());

            RemoteControlMessage reply = RemoteControlMessage.ADAPTER.decode(messageBuffer);

            // A reply without a status transaction leaves status unchanged, so connect then finds
            // it null or holding a value from before.
            if (reply == null || reply.statusTransaction == null) {
                LOGGER.info("Bad acknowledgement");
            } else {
                LOGGER.info("Acknowledgement received successfully.");
                LOGGER.info(reply.statusTransaction.toString());
                Boolean hdmiStatus = false, usbStatus = false, providerStatus = false;
                String hdmiValue = null, tvProviderValue = null, tvManufacturerValue = null, selectedRemote = null;

                // The status text is parsed as "{key=value, key=value}". For example, "{HDMI
                // Status=1, USB IR Status=1}" sets hdmiStatus and usbStatus to true. Keys are
                // trimmed and compared case-insensitively, and unknown keys are ignored. A value
                // that contains a comma is split into separate attributes.
                for(String attribute : reply.statusTransaction.url.replace("{", "").replace("}", "").split(",")) {
                    final String attributeKey = attribute.split("=", -1)[0].trim();
                    final String attributeValue = attribute.split("=", -1)[1].trim();

                    if(attributeKey.toLowerCase().equals("hdmi status")) {
                        hdmiStatus = attributeValue.equals("1");
                    } else if(attributeKey.toLowerCase().equals("usb ir status")) {
                        usbStatus = attributeValue.equals("1");
                    } else if(attributeKey.toLowerCase().equals("tv provider status")) {
                        providerStatus = attributeValue.equals("1");
                    } else if(attributeKey.toLowerCase().equals("tv provider value")) {
                        if(!attributeValue.equals("null")) {
                            tvProviderValue = attributeValue;
                        }
                    } else if(attributeKey.toLowerCase().equals("hdmi value")) {
                        hdmiValue = attributeValue;
                    } else if(attributeKey.toLowerCase().equals("tv manufacturer value")) {
                        if(!attributeValue.equals("null")) {
                            tvManufacturerValue = attributeValue;
                        }
                    } else if(attributeKey.toLowerCase().equals("selected remote")) {
                        if(!attributeValue.equals("null")) {
                            selectedRemote = attributeValue;
                        }
                    }
                }
                // Worked case: HDMI Status=1, USB IR Status=1 and TV Provider Status=0 give
                // currentStatus 0; all three at 1 give 1.
                int currentStatus;
                if(usbStatus && hdmiStatus && providerStatus) {
                    currentStatus = 1;
                } else {
                    currentStatus = 0;
                }
                status = new WifiRemoteHost.DeviceStatus(currentStatus, usbStatus, hdmiStatus, providerStatus, hdmiValue, tvProviderValue, tvManufacturerValue, selectedRemote);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The status socket is always closed. In evaluation-only mode (connected false), the
        // remote is also marked unusable and invalid.
        if(!connected) {
            LOGGER.info("Disconnecting.");
            isValid = false;
            isConnected = false;
        }
        if (socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Parses the key=value text of a status transaction exactly as evaluate does, and returns a
     * new DeviceStatus without touching the status field itself.
     */
    public WifiRemoteHost.DeviceStatus processStatusTransaction(StatusTransaction sTxn) {
        LOGGER.info(sTxn.toString());
        Boolean hdmiStatus = false, usbStatus = false, providerStatus = false;
        String hdmiValue = null, tvProviderValue = null, tvManufacturerValue = null, selectedRemote = null;

        for (String attribute : sTxn.url.replace("{", "").replace("}", "").split(",")) {
            final String attributeKey = attribute.split("=", -1)[0].trim();
            // The second part of the split must exist, so each attribute needs an equals sign;
            // with the -1 limit, "key=" yields an empty value rather than a shorter array.
            final String attributeValue = attribute.split("=", -1)[1].trim();

            if (attributeKey.toLowerCase().equals("hdmi status")) {
                hdmiStatus = attributeValue.equals("1");
            } else if (attributeKey.toLowerCase().equals("usb ir status")) {
                usbStatus = attributeValue.equals("1");
            } else if (attributeKey.toLowerCase().equals("tv provider status")) {
                providerStatus = attributeValue.equals("1");
            } else if (attributeKey.toLowerCase().equals("tv provider value")) {
                if (!attributeValue.equals("null")) {
                    tvProviderValue = attributeValue;
                }
            } else if (attributeKey.toLowerCase().equals("hdmi value")) {
                hdmiValue = attributeValue;
            } else if (attributeKey.toLowerCase().equals("tv manufacturer value")) {
                if (!attributeValue.equals("null")) {
                    tvManufacturerValue = attributeValue;
                }
            } else if (attributeKey.toLowerCase().equals("selected remote")) {
                if(!attributeValue.equals("null")) {
                    selectedRemote = attributeValue;
                }
            }
        }
        // Only the three status flags decide currentStatus; the value fields are passed through
        // unchanged.
        int currentStatus;
        if(usbStatus && hdmiStatus && providerStatus) {
            currentStatus = 1;
        } else {
            currentStatus = 0;
        }
        return new WifiRemoteHost.DeviceStatus(currentStatus, usbStatus, hdmiStatus, providerStatus, hdmiValue, tvProviderValue, tvManufacturerValue, selectedRemote);
    }

    /**
     * Collects exactly size bytes across as many reads as the stream needs, returning fewer only
     * when the stream ends; size 0 gives an empty array and a negative size is rejected.
     */
    private static byte[] readFrame(InputStream input, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid frame length: " + size);
        }
        // The starting capacity is capped at 8192, so a large length from the host does not
        // reserve memory up front; the buffer grows only as bytes arrive.
        ByteArrayOutputStream frame = new ByteArrayOutputStream(Math.min(size, 8192));
        byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            // For size 10000 the first read asks for at most 8192 bytes and a later read for the
            // remaining 1808, so bytes of the next frame are never consumed.
            int n = input.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                break;
            }
            frame.write(chunk, 0, n);
            remaining -= n;
        }
        return frame.toByteArray();
    }

    public String getOutputPath() {
        return "Wifi Remote Client";
    }

    /**
     * Queues a status request; the reply is handled by the connect loop, so nothing happens unless
     * that loop is running.
     */
    public void evaluateStatus() {
        remoteControlMessages.add(new MessageEntry(true));
    }
}
