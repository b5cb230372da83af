package com.evlerio.airkan.http;

import com.evlerio.airkan.common.AirkanLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's HTTP server for media pushed to the TV: serves the files linked into the root
 * directory (HttpLinkUtil.linkFile) by name, with byte ranges so that the TV's player can seek.
 * Port 0 takes a free port; each connection is answered on its own thread.
 */
final class HttpDaemon {
    private static final String TAG = "HTTPSession";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    final ServerSocket serverSocket;
    final Thread serverThread;
    final File rootDir;
    volatile Map<String, String> extraHeaders = null;

    HttpDaemon(int port, File rootDir) throws IOException {
        this.rootDir = rootDir;
        this.serverSocket = new ServerSocket(port);
        this.serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // the server socket was closed: stop accepting
                }
            }
        });
        this.serverThread.setDaemon(true);
        this.serverThread.start();
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            OutputStream out = socket.getOutputStream();
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            File file = request.length < 2 ? null
                    : new File(rootDir, URLDecoder.decode(request[1].split("\\?")[0], "UTF-8"));
            boolean inRoot = file != null
                    && file.getAbsoluteFile().getParentFile().getCanonicalPath().equals(rootDir.getCanonicalPath());
            if (!inRoot || !file.isFile() || !("GET".equals(request[0]) || "HEAD".equals(request[0]))) {
                out.write(("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            Matcher m = range != null ? RANGE.matcher(range) : null;
            boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (partial) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start > end) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
                    return;
                }
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n");
            head.append("Accept-Ranges: bytes\r\nContent-Length: ").append(end - start + 1).append("\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length)
                        .append("\r\n");
            }
            Map<String, String> headers = extraHeaders;
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
                }
            }
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
            if ("GET".equals(request[0])) {
                try (InputStream data = new FileInputStream(file)) {
                    data.skip(start);
                    byte[] buffer = new byte[16384];
                    long left = end - start + 1;
                    for (int n; left > 0 && (n = data.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            AirkanLog.logWarning(TAG, "http session error: " + e.toString());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
