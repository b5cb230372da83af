package standin.wifi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TV box on the LAN, on a loopback address. It answers the remote-control channel (TCP 6091:
 * packets of a type byte and a 2-byte length; it reads version, key, touch and IME packets and sends
 * a heartbeat every 2 s; it plays the videos pushed to it) and the HTTP API (6095: /general?action=getVolum|setVolum,
 * /controller?action=checkSocial|getinstalledapp|capturescreen|getsysteminfo) ADB on 5555 for the ADB-mode remote and milink UDT on 6093 for the game pad; service discovery on 6088 (its service list in a version answer), where the phone's video player keeps its link (play, pause, seek, and the playback state it reports); Wake-on-LAN packets on UDP 40000. It keeps the state those calls change (the keys
 * received, the text typed, the volume) and answers from it.
 */
public final class TvBox {
    public static final int RC_PORT = 6091;
    public static final int HTTP_PORT = 6095;
    public static final int ADB_PORT = 5555;
    public static final int UDT_PORT = 6093;
    public static final int WOL_PORT = 40000;
    public static final int SDP_PORT = 6088;
    public static final int RPC_PORT = 9093;
    /** The name the box gives itself in its service list. */
    public final String name = "Living room box";
    /** The MAC the box announces in its TXT record (mac=..., amac=... for its active interface), the phone's token for it. */
    public final String mac = String.format("aa:bb:cc:dd:%02x:%02x", (int) (Math.random() * 256), (int) (Math.random() * 256));

    /** Key events received: {action, keyCode}. */
    public final List<int[]> keys = Collections.synchronizedList(new ArrayList<int[]>());
    /** Packet types received on the RC channel, in order. */
    public final List<Integer> packetTypes = Collections.synchronizedList(new ArrayList<Integer>());
    public final StringBuilder text = new StringBuilder();
    public volatile String committed;
    /** The video the phone pushed: its url, title and start position (ms). */
    public volatile String videoUrl;
    public volatile String videoTitle;
    public volatile int videoPosition = -1;
    public volatile int volume = 20;
    public volatile int screenshots;
    /** What the screen shows: a 1x1 grey PNG. */
    private static final byte[] SCREEN_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGOYAQAAmgCZ2bbxVAAAAABJRU5ErkJggg==");
    public final Map<String, String> installedApps = new LinkedHashMap<String, String>();
    /** The version code an installed app reports (getInstalledPackages), 1 where none is set; a store install sets the store's. */
    public final Map<String, Integer> appVersions = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

    private ServerSocket rcServer;
    private ServerSocket adbServer;
    private ServerSocket udtServer;
    private ServerSocket sdpServer;
    private ServerSocket rpcServer;
    /** Packages opened on the box through its RPC service (openApp), in order. */
    public final List<String> openedApps = Collections.synchronizedList(new ArrayList<String>());
    /** The box's assistant service version (getVersion), its Bluetooth MAC and whether its account is a VIP one (getAccount). */
    public volatile int version = 40;
    public final String bluetoothMac = String.format("11:22:33:44:%02x:%02x", (int) (Math.random() * 256), (int) (Math.random() * 256));
    public volatile boolean vip;
    /** Store apps the phone had the box install (installApp), as "id source", in order. */
    public final List<String> installs = Collections.synchronizedList(new ArrayList<String>());
    /** APK files the phone pushed to the box (phoneAppInstallV2): the file name the upload gives and its bytes. */
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** The 4-digit code the box shows on its screen to a phone that pushes an APK; a user reads it there and types it on the phone. */
    public final String sessionCode = String.format("%04d", (int) (Math.random() * 10000));
    /** Intents the phone sent the box through its RPC service (sendIntent), as "action data", in order. */
    public final List<String> intents = Collections.synchronizedList(new ArrayList<String>());
    private java.net.DatagramSocket wolSocket;
    /** MACs (aa:bb:...) of the Wake-on-LAN magic packets received. */
    public final List<String> wakeups = Collections.synchronizedList(new ArrayList<String>());
    /** Messages the phone's applications sent over milink UDT (game pad moves, ...), as text. */
    public final List<String> udtMessages = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<Socket> links = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile boolean running;
    /** While false the box stays silent on the RC channel, as a box that has gone away. */
    public volatile boolean heartbeats = true;

    /**
     * A loopback address of its own (127.0.x.y), so that boxes of test runs going on side by side
     * on this machine don't share the fixed ports.
     */
    public final String host = "127.0." + (1 + (int) (Math.random() * 254)) + "." + (1 + (int) (Math.random() * 254));

    public TvBox() {
        installedApps.put("com.example.tv.video", "Video");
        installedApps.put("com.example.tv.music", "Music");
    }

    public TvBox start() throws IOException {
        running = true;
        InetAddress local = InetAddress.getByName(host);
        rcServer = bind(local, RC_PORT);
        thread("tvbox-rc-accept", this::acceptLoop);
        thread("tvbox-heartbeat", this::heartbeatLoop);
        adbServer = bind(local, ADB_PORT);
        thread("tvbox-adb", this::adbLoop);
        udtServer = bind(local, UDT_PORT);
        thread("tvbox-udt-accept", this::udtAcceptLoop);
        sdpServer = bind(local, SDP_PORT);
        thread("tvbox-sdp", this::sdpLoop);
        rpcServer = bind(local, RPC_PORT);
        thread("tvbox-rpc-accept", this::rpcAcceptLoop);
        wolSocket = new java.net.DatagramSocket(new InetSocketAddress(local, WOL_PORT));
        thread("tvbox-wol", this::wolLoop);
        http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
        http.createContext("/general", this::general);
        http.createContext("/controller", this::controller);
        http.createContext("/phoneAppInstallV2", this::apkUpload);
        http.start();
        return this;
    }

    /** The box's ports are fixed; a previous box may take a moment to let go of one. */
    private static ServerSocket bind(InetAddress local, int port) throws IOException {
        for (int i = 0; ; i++) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            try {
                server.bind(new InetSocketAddress(local, port));
                return server;
            } catch (IOException e) {
                server.close();
                if (i == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public void stop() {
        running = false;
        try {
            rcServer.close();
            adbServer.close();
            udtServer.close();
            sdpServer.close();
            rpcServer.close();
            wolSocket.close();
            if (guideHost != null) guideHost.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            clients.addAll(links);
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        http.stop(0);
    }

    /** The key codes received with the given action (KeyEvent.ACTION_DOWN 0, ACTION_UP 1). */
    public List<Integer> keyCodes(int action) {
        List<Integer> codes = new ArrayList<Integer>();
        synchronized (keys) {
            for (int[] k : keys) {
                if (k[0] == action) {
                    codes.add(k[1]);
                }
            }
        }
        return codes;
    }

    public int connections() {
        return clients.size();
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket s = rcServer.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                thread("tvbox-rc", () -> readLoop(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Service discovery on 6088: to a version packet (type 10, subcode 1) the box answers with its
     * version (type 10, subcode 2): records 1 (version), 3 (supported) and 4 (its services as JSON).
     */
    private void sdpLoop() {
        while (running) {
            try {
                final Socket s = sdpServer.accept();
                thread("tvbox-sdp-link", () -> sdpLink(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One link on 6088: the discovery asks the version and closes; the phone's video player (airkan) keeps the link
     * for its play-control packets (type 3).
     */
    private void sdpLink(Socket s) {
        try (Socket link = s) {
            DataInputStream in = new DataInputStream(link.getInputStream());
            OutputStream out = link.getOutputStream();
            while (running) {
                int type = in.readUnsignedByte();
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                if (type == 3) {
                    playControl(body, out);
                }
                if (type != 10 || body.length == 0 || body[0] != 1) {
                    continue;
                }
                byte[] services = ("[{\"name\":\"" + name + "\",\"type\":\"_rc._tcp.local.\",\"port\":" + RC_PORT
                        + ",\"extraText\":\"\\u0015mac=" + mac + "\\u0016amac=" + mac + "\\u000epversion=1.4.0" + platformRecord() + "\",\"ip\":\"" + host + "\"}]").getBytes(StandardCharsets.UTF_8);
                ByteBuffer answer = ByteBuffer.allocate(1 + 5 + 2 + 3 + services.length);
                answer.put((byte) 2).put((byte) 1).putInt(0x01000000).put((byte) 3).put((byte) 1);
                answer.put((byte) 4).putShort((short) services.length).put(services);
                synchronized (out) {
                    out.write(packet(10, answer.array()));
                }
            }
        } catch (IOException e) {
            // the phone closed the link
        }
    }

    /** The video the box plays: its length (the stand-in's videos last 2 minutes), the bytes it fetched from its url, whether it is paused. */
    public volatile int videoDuration = 120000;
    public volatile int videoFetched = -1;
    public volatile boolean videoPaused;
    private volatile long playedSince;
    private volatile OutputStream videoLink;

    /** Where playback is: the position it started or was sought at, and the time played since. */
    public int playPosition() {
        long played = videoPaused || videoUrl == null ? 0 : System.currentTimeMillis() - playedSince;
        return (int) Math.min(videoDuration, Math.max(0, videoPosition) + played);
    }

    /**
     * Play control (7-byte header: code, id, length): 1 plays a video (fetched from its url; answered with a result,
     * code 6, under the request's id), 3 pauses, 4 resumes, 5 seeks (0x02 and the position), 7 asks the playback
     * state; each is answered with the state (code 8: 0x01 duration, 0x02 position, 0x07 playing and paused).
     */
    private void playControl(byte[] body, OutputStream out) throws IOException {
        if (body.length < 7) {
            return;
        }
        int position = playPosition();
        if (body[0] == 1) {
            readPlay(body);
            videoPaused = false;
            videoLink = out;
            final String url = videoUrl;
            thread("tvbox-fetch", () -> {
                try (java.io.InputStream data = new java.net.URL(url).openStream()) {
                    videoFetched = data.readAllBytes().length;
                } catch (IOException e) {
                    videoFetched = 0;
                }
            });
            writePlay(out, 6, ByteBuffer.wrap(body, 1, 4).getInt(), new byte[] {0});
        } else if (body[0] == 3 || body[0] == 4) {
            videoPaused = body[0] == 3;
            videoPosition = position;
        } else if (body[0] == 5 && body.length >= 12) {
            videoPosition = ByteBuffer.wrap(body, 8, 4).getInt();
        } else if (body[0] != 7) {
            return;
        }
        playedSince = System.currentTimeMillis();
        reportPlayback();
    }

    /** Sends the playback state to the phone that pushed the video, as the box does while it plays. */
    public void reportPlayback() {
        OutputStream out = videoLink;
        if (out != null) {
            byte[] state = ByteBuffer.allocate(13).put((byte) 1).putInt(videoDuration).put((byte) 2).putInt(playPosition())
                    .put((byte) 7).put((byte) 1).put((byte) (videoPaused ? 1 : 0)).array();
            try {
                writePlay(out, 8, 0, state);
            } catch (IOException e) {
                videoLink = null;
            }
        }
    }

    /** The box's play-control packets reach the phone in pieces, as TCP may deliver them: the 3-byte header, then its body 300 ms later. */
    public volatile boolean inPieces;

    private void writePlay(OutputStream out, int code, int id, byte[] body) throws IOException {
        synchronized (out) {
            byte[] p = packet(3, ByteBuffer.allocate(7 + body.length).put((byte) code).putInt(id).putShort((short) body.length).put(body).array());
            int first = inPieces ? 3 : p.length;
            out.write(p, 0, first);
            out.flush();
            if (inPieces) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
            }
            out.write(p, first, p.length - first);
            out.flush();
        }
    }

    private void heartbeatLoop() {
        while (running) {
            if (heartbeats) {
                send(packet(2, new byte[0]));
                reportPlayback();
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Writes one packet to every connected phone. */
    public void send(byte[] packet) {
        synchronized (clients) {
            for (Socket s : new ArrayList<Socket>(clients)) {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(packet);
                    out.flush();
                } catch (IOException e) {
                    clients.remove(s);
                }
            }
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (running) {
                int type = in.readUnsignedByte();
                int length = in.readUnsignedShort();
                byte[] body = new byte[length];
                in.readFully(body);
                packetTypes.add(type);
                if (type == 4) {
                    readKey(body);
                } else if (type == 8) {
                    readIme(body);
                } else if (type == 3) {
                    readPlay(body);
                }
            }
        } catch (IOException e) {
            clients.remove(s);
        }
    }

    /** Body: a 7-byte header (code, id, length), then records of a subcode and its value. */
    private void readKey(byte[] body) {
        if (body.length < 7 || body[0] != 1) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(body, 7, body.length - 7);
        int action = -1;
        int keyCode = -1;
        while (b.remaining() > 0) {
            int sub = b.get();
            if (sub == 7 || sub == 8) {
                b.getLong();
            } else if (sub == 9 || sub == 12) {
                int n = b.getShort() & 0xffff;
                b.position(b.position() + n);
            } else {
                int v = b.getInt();
                if (sub == 2) {
                    action = v;
                } else if (sub == 3) {
                    keyCode = v;
                }
            }
        }
        keys.add(new int[] {action, keyCode});
    }

    /**
     * Body: a 7-byte header (code, id, length); code 1 plays the video described by records of a
     * subcode and its value (0x01 length and 0x02 position: 4 bytes; 0x03 url, 0x04 title, 0x0E
     * device name: a 2-byte length and the text).
     */
    private void readPlay(byte[] body) {
        if (body.length < 7 || body[0] != 1) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(body, 7, body.length - 7);
        String url = null;
        String title = null;
        int position = 0;
        while (b.remaining() > 0) {
            int sub = b.get();
            if (sub == 1 || sub == 2) {
                int v = b.getInt();
                if (sub == 2) {
                    position = v;
                }
            } else if (sub == 3 || sub == 4 || sub == 0x0E) {
                byte[] t = new byte[b.getShort() & 0xffff];
                b.get(t);
                if (sub == 3) {
                    url = new String(t, StandardCharsets.UTF_8);
                } else if (sub == 4) {
                    title = new String(t, StandardCharsets.UTF_8);
                }
            } else {
                break;
            }
        }
        videoTitle = title;
        videoPosition = position;
        videoUrl = url;
    }

    /** Body: a type byte, a 4-byte length and the text; type 3 carries the whole text typed so far, 4 commits it. */
    private void readIme(byte[] body) {
        ByteBuffer b = ByteBuffer.wrap(body);
        int type = b.get();
        int n = b.getInt();
        String s = n > 0 ? new String(body, 5, n, StandardCharsets.UTF_8) : "";
        if (type == 3 || type == 4) {
            synchronized (text) {
                text.setLength(0);
                text.append(s);
            }
            if (type == 4) {
                committed = s;
            }
        }
    }

    /** Asks the phone for text, as a focused input field on the TV does (IME control 5, the field's text so far). */
    public void requestInput(String current) {
        byte[] bytes = current.getBytes(StandardCharsets.UTF_8);
        send(packet(8, ByteBuffer.allocate(5 + bytes.length).put((byte) 5).putInt(bytes.length).put(bytes).array()));
    }

    /** Asks the phone to emit the infrared keys of a channel number (packet type 11), as {"channel_number":N}. */
    public void requestIr(int channel) {
        byte[] bytes = ("{\"channel_number\":\"" + channel + "\"}").getBytes(StandardCharsets.UTF_8);
        send(packet(11, ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array()));
    }

    private static byte[] packet(int type, byte[] body) {
        return ByteBuffer.allocate(3 + body.length).put((byte) type).putShort((short) body.length).put(body).array();
    }

    /**
     * ADB over TCP (24-byte little-endian headers): answers CNXN with its banner and runs
     * "shell:input keyevent N" streams, recording N as a key press.
     */
    private void adbLoop() {
        while (running) {
            try (Socket s = adbServer.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                int streams = 0;
                while (running) {
                    byte[] raw = new byte[24];
                    in.readFully(raw);
                    ByteBuffer h = ByteBuffer.wrap(raw).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    int command = h.getInt();
                    int arg0 = h.getInt();
                    h.getInt();
                    byte[] data = new byte[h.getInt()];
                    in.readFully(data);
                    String payload = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                    if (command == 0x4e584e43) {
                        adbWrite(out, 0x4e584e43, 0x01000000, 4096, "device::ro.product.name=standin;ro.product.model=TvBox;");
                    } else if (command == 0x4e45504f) {
                        int local = ++streams;
                        if (payload.startsWith("shell:input keyevent ")) {
                            keys.add(new int[] {1, Integer.parseInt(payload.substring(21).trim())});
                        }
                        adbWrite(out, 0x59414b4f, local, arg0, "");
                        adbWrite(out, 0x45534c43, local, arg0, "");
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    /** A magic packet: six 0xFF bytes, then the MAC sixteen times. */
    private void wolLoop() {
        byte[] buffer = new byte[200];
        while (running) {
            java.net.DatagramPacket p = new java.net.DatagramPacket(buffer, buffer.length);
            try {
                wolSocket.receive(p);
            } catch (IOException e) {
                return;
            }
            if (p.getLength() == 102 && (buffer[0] & 0xff) == 0xff) {
                StringBuilder mac = new StringBuilder();
                for (int i = 6; i < 12; i++) {
                    mac.append(i > 6 ? ":" : "").append(String.format("%02x", buffer[i] & 0xff));
                }
                wakeups.add(mac.toString());
            }
        }
    }

    private void udtAcceptLoop() {
        while (running) {
            try {
                final Socket s = udtServer.accept();
                links.add(s);
                thread("tvbox-udt", () -> udtLoop(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * milink UDT over TCP: a header of 16 or more bytes (0x55, flags, ..., [7] header length, [8-11]
     * data length, [12-13] source app, [14-15] destination app), then the data. The first packet of
     * a link (apps 0 to 0) opens it; the others carry the applications' messages.
     */
    private void udtLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (running) {
                byte[] head = new byte[16];
                in.readFully(head);
                int headLength = head[7] & 0x1f;
                if (head[0] != 0x55 || headLength < 16) {
                    return;
                }
                in.readFully(new byte[headLength - 16]);
                byte[] data = new byte[ByteBuffer.wrap(head, 8, 4).getInt()];
                in.readFully(data);
                int src = ByteBuffer.wrap(head, 12, 2).getShort() & 0xffff;
                int dst = ByteBuffer.wrap(head, 14, 2).getShort() & 0xffff;
                if (src != 0 || dst != 0) {
                    udtMessages.add(new String(data, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            links.remove(s);
        }
    }

    private static void adbWrite(OutputStream out, int command, int arg0, int arg1, String payload) throws IOException {
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        ByteBuffer h = ByteBuffer.allocate(24 + data.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data);
        out.write(h.array());
        out.flush();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void general(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String action = q.get("action");
        if ("getVolum".equals(action)) {
            reply(ex, 200, "{\"status\":0,\"data\":" + quote("{\"volum\":" + volume + ",\"maxVolum\":50}") + "}");
        } else if ("setVolum".equals(action) && q.containsKey("volum")) {
            volume = Integer.parseInt(q.get("volum"));
            reply(ex, 200, "{\"status\":0,\"msg\":\"success\"}");
        } else {
            reply(ex, 400, "{\"status\":1,\"msg\":\"unknown action\"}");
        }
    }

    private void controller(HttpExchange ex) throws IOException {
        String action = query(ex).get("action");
        if ("checkSocial".equals(action)) {
            reply(ex, 200, "{\"status\":0,\"data\":{\"version\":1}}");
        } else if ("getinstalledapp".equals(action)) {
            StringBuilder apps = new StringBuilder("[");
            for (Map.Entry<String, String> e : installedApps.entrySet()) {
                apps.append(apps.length() > 1 ? "," : "").append("{\"PackageName\":").append(quote(e.getKey()))
                        .append(",\"AppName\":").append(quote(e.getValue())).append("}");
            }
            reply(ex, 200, "{\"status\":0,\"data\":{\"AppInfo\":" + apps.append("]") + "}}");
        } else if ("capturescreen".equals(action)) {
            screenshots++;
            reply(ex, 200, "{\"status\":0,\"data\":{\"url\":\"http://" + host + ":" + HTTP_PORT + "/controller?action=getscreenshot&n="
                    + screenshots + "\"}}");
        } else if ("getscreenshot".equals(action)) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, SCREEN_PNG.length);
            ex.getResponseBody().write(SCREEN_PNG);
            ex.close();
        } else if ("getsysteminfo".equals(action)) {
            reply(ex, 200, "{\"status\":0,\"data\":{\"devicename\":\"Stand-in TV\",\"platform\":601}}");
        } else {
            reply(ex, 400, "{\"status\":1,\"msg\":\"unknown action\"}");
        }
    }

    /**
     * The APK push of the phone: a session check (query=checkSessionId) is open (data_status 200) only when its
     * session is the code the box shows (sessionCode), else data_status 408 asks the phone for the code; then a
     * multipart POST of the file under that session (408 under another), which the box keeps under the part's file name.
     */
    private void apkUpload(HttpExchange ex) throws IOException {
        int session = sessionCode.equals(query(ex).get("session")) ? 200 : 408;
        if (!"POST".equals(ex.getRequestMethod()) || session != 200) {
            reply(ex, "POST".equals(ex.getRequestMethod()) ? session : 200, "{\"data_status\":" + ("checkSessionId".equals(query(ex).get("query")) ? session : 0) + "}");
            return;
        }
        String boundary = "\r\n--" + ex.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        String disposition = new String(body, 0, start, StandardCharsets.UTF_8);
        String name = disposition.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
        uploads.put(name, java.util.Arrays.copyOfRange(body, start, text.indexOf(boundary, start)));
        reply(ex, 200, "{\"data_status\":200}");
    }

    private void rpcAcceptLoop() {
        while (running) {
            try {
                Socket s = rpcServer.accept();
                links.add(s);
                thread("tvbox-rpc", () -> rpcLoop(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * UDT v2 RPC (9093): a 16-byte-or-longer header (0x55, version, type, ..., header length at 7, body length at
     * 8, source and destination app at 12 and 14), then a body of three sizes (control, data, end) and the regions.
     * Method calls (type 10) get their answer under the same request id: getInstalledPackages as a data-channel
     * return (the package list as JSON text), openApp and the others as a result return.
     */
    private void rpcLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (running) {
                byte[] header = new byte[16];
                in.readFully(header);
                in.readFully(new byte[Math.max(0, (header[7] & 0xff) - 16)]);
                ByteBuffer h = ByteBuffer.wrap(header);
                byte[] body = new byte[h.getInt(8)];
                in.readFully(body);
                if (h.getShort(14) == VOICE_APP) {
                    voiceQuery(body);
                    continue;
                }
                if (header[2] != 10 || body.length < 12) {
                    continue;
                }
                ByteBuffer b = ByteBuffer.wrap(body);
                int controlSize = b.getInt(0);
                int dataSize = b.getInt(4);
                org.json.JSONObject control = new org.json.JSONObject(new String(body, 12, controlSize, StandardCharsets.UTF_8));
                byte[] end = java.util.Arrays.copyOfRange(body, 12 + controlSize + dataSize, body.length);
                org.json.JSONObject method = control.getJSONObject("control").getJSONObject("method");
                org.json.JSONObject call = method.optJSONObject("methodCall");
                org.json.JSONArray args = call != null ? call.optJSONArray("args") : null;
                byte[] data = new byte[0];
                org.json.JSONObject ret = new org.json.JSONObject().put("status", 0);
                switch (method.optString("methodName")) {
                    case "getInstalledPackages": {
                        org.json.JSONArray apps = new org.json.JSONArray();
                        synchronized (installedApps) {
                            for (Map.Entry<String, String> app : installedApps.entrySet()) {
                                apps.put(new org.json.JSONObject().put("package", app.getKey()).put("label", app.getValue())
                                        .put("verName", "1.0").put("verCode", appVersions.getOrDefault(app.getKey(), 1)).put("flag", 0));
                            }
                        }
                        data = apps.toString().getBytes(StandardCharsets.UTF_8);
                        ret.put("finish", true).put("dataInfo", new org.json.JSONObject().put("divider", data.length)
                                .put("type", 1).put("offset", 0));
                        break;
                    }
                    case "openApp": {
                        String pkg = args != null ? args.optString(0) : "";
                        boolean known = installedApps.containsKey(pkg);
                        if (known) {
                            openedApps.add(pkg);
                        }
                        ret.put("status", known ? 0 : 1).put("error_msg", "").put("result", new org.json.JSONObject().put("package", pkg));
                        break;
                    }
                    case "getVersion":
                        ret.put("error_msg", "").put("result", new org.json.JSONObject().put("version", version));
                        break;
                    case "getBluetoothMac":
                        ret.put("error_msg", "").put("result", new org.json.JSONObject().put("bluetooth_mac", bluetoothMac));
                        break;
                    case "getAccount":
                        ret.put("error_msg", "").put("result", new org.json.JSONObject().put("isVip", vip ? 1 : 0));
                        break;
                    case "installApp":
                        installs.add(args.optString(0) + " " + args.optInt(3));
                        org.json.JSONArray store = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes( // the store's app of that id, installed
                                java.nio.file.Paths.get("stubs/data/assistant/apps.json")), StandardCharsets.UTF_8)).getJSONArray("apps");
                        for (int i = 0; i < store.length(); i++) {
                            if (store.getJSONObject(i).getString("id").equals(args.optString(0))) {
                                synchronized (installedApps) {
                                    installedApps.put(store.getJSONObject(i).getString("package"), store.getJSONObject(i).getString("name"));
                                    appVersions.put(store.getJSONObject(i).getString("package"), store.getJSONObject(i).getInt("ver_code"));
                                }
                            }
                        }
                        ret.put("error_msg", "").put("result", new org.json.JSONObject().put("status", 8));
                        break;
                    case "sendIntent":
                        intents.add(args.optString(0) + " " + args.optString(1));
                        if ("co.ralderia.tv.mitv.action.START_SERVICES".equals(args.optString(0))) startGuideHost();
                        ret.put("error_msg", "").put("result", new org.json.JSONObject());
                        break;
                    default:
                        ret.put("error_msg", "").put("result", new org.json.JSONObject().put("version", 1));
                        break;
                }
                method.put("methodReturn", ret);
                method.remove("methodCall");
                control.put("request", false);
                byte[] ctrl = control.toString().getBytes(StandardCharsets.UTF_8);
                ByteBuffer answer = ByteBuffer.allocate(12 + ctrl.length + data.length + end.length);
                answer.putInt(ctrl.length).putInt(data.length).putInt(end.length).put(ctrl).put(data).put(end);
                ByteBuffer reply = ByteBuffer.allocate(16);
                reply.put(0, (byte) 0x55).put(1, header[1]).put(2, (byte) 10).put(7, (byte) 16);
                reply.putInt(8, answer.capacity()).putShort(12, h.getShort(14)).putShort(14, h.getShort(12));
                synchronized (out) {
                    out.write(reply.array());
                    out.write(answer.array());
                    out.flush();
                }
            }
        } catch (IOException | org.json.JSONException e) {
            // the phone closed the link
        }
    }

    /** The platform the box announces after its MAC in its TXT record (platform=N, a box's by default); none while negative. */
    public volatile int platform = 801;

    private String platformRecord() {
        String entry = "platform=" + platform;
        return platform < 0 ? "" : String.format("\\u%04x", entry.length()) + entry;
    }

    /** The guide's TV-side service on the box (port 7367 of its address), started by the guide's START_SERVICES intent. */
    private ServerSocket guideHost;
    /** The input the TV shows (the TV platform's input id: 23-25 for HDMI 1-3; SET_TV_SOURCE_INPUT from the phone), answered in the guide service's status as its HDMI status. */
    public volatile String hdmiInput = "23";
    /** The provider the box's guide service keeps (SET_OPERATOR from the phone), answered in its status. */
    public volatile String guideProvider;
    /** What the box's own IR emitter sent, in order: a channel's number, a key, or a burst the phone passed on. */
    public final List<String> irSent = Collections.synchronizedList(new ArrayList<String>());

    private synchronized void startGuideHost() {
        if (guideHost != null) {
            return;
        }
        try {
            guideHost = new ServerSocket(7367, 50, InetAddress.getByName(host));
        } catch (IOException e) {
            return;
        }
        serve(() -> {
            while (running) {
                Socket phone = guideHost.accept();
                serve(() -> guideSession(phone));
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void serve(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the link or the box closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** One phone's link: length-prefixed messages of the guide's protocol; a status is answered, any other message acknowledged once carried out. */
    private void guideSession(Socket phone) throws Exception {
        DataInputStream in = new DataInputStream(phone.getInputStream());
        OutputStream out = phone.getOutputStream();
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            co.ralderia.sensy.infrared.wifi.RemoteControlMessage m = co.ralderia.sensy.infrared.wifi.RemoteControlMessage.ADAPTER.decode(frame);
            co.ralderia.sensy.infrared.wifi.RemoteControlMessage reply;
            if (m.statusTransaction != null) {
                reply = new co.ralderia.sensy.infrared.wifi.RemoteControlMessage(new co.ralderia.sensy.infrared.wifi.ControlMessage(null, null), null, null,
                        new co.ralderia.sensy.infrared.wifi.StatusTransaction(m.statusTransaction.messageID, "{HDMI Status=" + (hdmiInput == null ? 0 : 1)
                                + ", HDMI Value=" + hdmiInput + ", USB IR Status=1, TV Provider Status=" + (guideProvider == null ? 0 : 1)
                                + ", TV Provider Value=" + guideProvider + ", TV Manufacturer Value=null, Selected Remote=null}"));
            } else {
                Integer id = m.urlTransaction != null ? m.urlTransaction.messageID : m.remoteTransaction != null ? m.remoteTransaction.messageID
                        : m.controlMessage != null && m.controlMessage.pingMessage != null ? m.controlMessage.pingMessage.messageID : 0;
                if (m.urlTransaction != null) {
                    guideCommand(new org.json.JSONObject(m.urlTransaction.url));
                } else if (m.remoteTransaction != null) {
                    for (int i = 0; i < m.remoteTransaction.messages.size(); i++) irSent.add("burst");
                }
                reply = new co.ralderia.sensy.infrared.wifi.RemoteControlMessage(new co.ralderia.sensy.infrared.wifi.ControlMessage(
                        new co.ralderia.sensy.infrared.wifi.AcknowledgmentMessage(id), null), null, null, null);
            }
            byte[] bytes = co.ralderia.sensy.infrared.wifi.RemoteControlMessage.ADAPTER.encode(reply);
            synchronized (out) {
                out.write(ByteBuffer.allocate(4).putInt(bytes.length).array());
                out.write(bytes);
                out.flush();
            }
        }
    }

    /**
     * A command of the guide (its chat message) as the box's guide service carries it out: the provider is kept; a
     * channel is switched to its number on the box's provider (the guide server's provider channels), sent as IR.
     */
    private void guideCommand(org.json.JSONObject command) throws Exception {
        String id = command.optString("actionId");
        switch (command.optString("actionType")) {
            case "SET_OPERATOR":
                guideProvider = id;
                break;
            case "SET_TV_SOURCE_INPUT":
                hdmiInput = id;
                break;
            case "SWITCH_LCN":
            case "SEND_REMOTE_KEY":
                irSent.add(id);
                break;
            case "SWITCH_CHANNEL":
                if (guideProvider == null) {
                    break;
                }
                java.net.URL url = new java.net.URL(com.xiaomi.mitv.phone.remotecontroller.ServerConfig.getServer() + "/api/v1/epg/providers/" + guideProvider);
                try (java.io.InputStream body = url.openStream()) {
                    org.json.JSONObject channels = new org.json.JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("channels");
                    for (String number : channels.keySet()) {
                        if (id.equals(String.valueOf(channels.getJSONObject(number).optInt("id")))) irSent.add(number);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** The box's voice app on the UDT v2 port, and the queries phones sent it, in order. */
    public static final int VOICE_APP = 1025;
    public final List<String> voiceQueries = Collections.synchronizedList(new ArrayList<String>());

    /** Body: an 8-byte header, then {"response":{"queries":[{"query":..}]}}; an empty body keeps the link alive. */
    private void voiceQuery(byte[] body) {
        if (body.length > 8) {
            try {
                voiceQueries.add(new org.json.JSONObject(new String(body, 8, body.length - 8, StandardCharsets.UTF_8))
                        .getJSONObject("response").getJSONArray("queries").getJSONObject(0).getString("query"));
            } catch (org.json.JSONException e) {
                // not a query
            }
        }
    }
}
