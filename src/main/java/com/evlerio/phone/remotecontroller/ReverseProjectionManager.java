/*
 * Runs a small TCP server that receives length-prefixed image frames from peers, decodes each into
 * a Bitmap and hands it to a FrameListener. start() launches ServerMainThread, which binds a
 * non-blocking ServerSocketChannel to a system-chosen port and polls accept(). Each accepted
 * channel goes into the shared clients list and gets its own ServerRecvThread on a cached thread
 * pool. The running and streaming flags are shared by all these threads. startProjection() sets
 * streaming and sends the bound port through the RCManager controller, so the server should be
 * bound first or port 0 is sent; stopProjection() and stop() clear the flags and close sockets.
 */
package com.evlerio.phone.remotecontroller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.phone.remotecontroller.api.RCManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReverseProjectionManager {

    //
    // Constants
    //
    private static final int BUFFER_SIZE = 256 * 1024;
    /**
     * Cap on tracked client channels; once reached, the accept loop sleeps MAX_POLL_INTERVAL_MS
     * and checks again instead of accepting.
     */
    private static final int MAX_CLIENTS = 10;
    /**
     * Sleep in milliseconds between polls of the non-blocking accept and between checks of a full
     * client list.
     */
    private static final int MAX_POLL_INTERVAL_MS = 100;
    private static final String TAG = "ReverseProjectionManager";
    private static final ProtocolVersion PROTOCOL = new ProtocolVersion(0x01, "Reverse Projection Protocol Version 1.0");

    /**
     * Frame listener interface
     *
     */
    public static interface FrameListener {
        /**
         * Frame callback interface
         * @param bitmap decoded frame for projection
         */
        public void onFrame(Bitmap bitmap);
    }

    /**
     * Server main thread
     *
     */
    public final class ServerMainThread implements Runnable {
        private static final String TAG = "RPServerMainThread";

        /**
         * Binding to port 0 lets the system pick a free port, which is read back into port so
         * startProjection can announce it; on any failure port becomes -1 and the exception goes
         * to the caller.
         */
        private void bindServerSocket() throws Exception {
            try {
                serverChannel = ServerSocketChannel.open();
                // Non-blocking, so accept() returns null instead of waiting, which lets the loop
                // in run() notice running being cleared.
                serverChannel.configureBlocking(false);
                serverChannel.socket().bind(new InetSocketAddress(0));
                port = serverChannel.socket().getLocalPort();
                bound = true;
                new StringBuilder("RPServerPort is: ").append(port);
            } catch (Exception e) {
                port = -1;
                throw e;
            }
        }

        @Override
        public final void run() {
            try {
                running.set(true);
                streaming.set(false);
                SocketChannel socketChannel = null;
                try {
                    // A bind failure is only logged; the accept below then throws an unchecked
                    // exception (null or unbound channel), which ends run() through the outer
                    // catch.
                    bindServerSocket();
                } catch (Exception e) {
                    Log.e(TAG, "Start RP ServerSocketChannel failed!");
                    e.printStackTrace();
                }
                // Created on this thread and shut down by stop(); it runs one receive task per
                // accepted client.
                executor = Executors.newCachedThreadPool();
                while (true) {
                    if (clients.size() >= MAX_CLIENTS) {
                        new StringBuilder().append(clients.size()).append(" excceed size limit ").append(MAX_CLIENTS);
                        Thread.sleep(MAX_POLL_INTERVAL_MS);
                        continue;
                    }
                    try {
                        // Null means no connection is pending: while running, the loop sleeps and
                        // polls again, otherwise it leaves.
                        socketChannel = serverChannel.accept();
                        if (socketChannel == null) {
                            if (running.get()) {
                                Thread.sleep(MAX_POLL_INTERVAL_MS);
                                continue;
                            } else {
                                break;
                            }
                        }
                        new StringBuilder("List size before add:").append(clients.size());
                        // Added before its task starts so stop() can close it; the task removes it
                        // again when it ends.
                        clients.add(socketChannel);
                        new StringBuilder("List size after  add:").append(clients.size());
                        executor.execute(new ServerRecvThread(socketChannel));//CLIENT THREAD...
                        new StringBuilder("Connection from ").append(socketChannel.socket().getInetAddress());
                    } catch (ClosedChannelException e) {
                        Log.e(TAG, "Accept socket Error:" + e.toString());
                        if (serverChannel != null){
                            try {
                                serverChannel.close();
                            } catch (IOException e1) {}
                            if (running.get()){
                                try {
                                    bindServerSocket();
                                } catch (IOException e1) {
                                    Log.e(TAG, "Error" + e1.toString());
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Accept socket Error:" + e.toString());
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        continue;
                    } catch (java.lang.NoSuchFieldError e) {
                        Log.e(TAG, "Accept socket Error:" + e.toString()
                        );
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        continue;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "RPServerThreadError:" + e.toString());
            } finally {
                // Runs on every exit path, so the listening port is released even after a bind or
                // accept error.
                if (serverChannel != null) {
                    try {
                        serverChannel.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Close socket server failed.");
                    }
                }
            }

        }
    }

    /**
     * Server recv thread
     *
     */
    public final class ServerRecvThread implements Runnable {
        private static final String TAG = "RPServerRecvThread";

        private SocketChannel channel = null;
        private Socket socket = null;
        private ByteBuffer buffer = null;

        /**
         * Server recv thread
         * @param socketChannel socketChannel for client
         */
        public ServerRecvThread(SocketChannel socketChannel) {
            channel = socketChannel;
            // One buffer per client, reused for both the 4-byte length header and the frame body;
            // its capacity also caps the frame length.
            buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
            socket = channel.socket();
        }

        /**
         * Receives one length-prefixed image frame.
         * @return false once streaming has been disabled
         */
        private boolean handleBody() throws IOException {
            int dataLength;

            buffer.clear();
            // A limit of 4 makes the loop below read just the length header; a read returning 0
            // once the limit is reached, or -1 at end of stream, ends the loop.
            buffer.limit(4);

            while (streaming.get()) {
                if (channel.read(buffer) <= 0) {
                    break;
                }
            }

            // Checked after the loop, so a read cut off by stopProjection() or stop() makes this
            // client's loop end with false.
            if (!streaming.get()) {
                return false;
            }

            buffer.flip();
            // ByteBuffer reads big-endian by default, so header bytes 00 00 10 00 give a length of
            // 4096.
            dataLength = buffer.getInt();
            new StringBuilder("Image data length = ").append(dataLength).append(" bytes.");

            // Lengths below 0 or above 262,144 bytes throw an IOException, which run() logs before
            // closing this client.
            if (dataLength < 0 || dataLength > buffer.capacity()) {
                throw new IOException("Invalid image data length: " + dataLength);
            }

            buffer.clear();
            // The body is read with the same loop, limited to exactly dataLength bytes so the next
            // header is not consumed.
            buffer.limit(dataLength);

            while (streaming.get()) {
                if (channel.read(buffer) <= 0) {
                    break;
                }
            }

            if (!streaming.get()) {
                return false;
            }

            buffer.flip();

            // The listener is only called while streaming is still on; BitmapFactory returns null
            // for bytes it cannot decode, and that null is passed on as is.
            if (streaming.get() && listener != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer.array(),
                                                              buffer.arrayOffset(),
                                                              dataLength);
                listener.onFrame(bitmap);
            }
            return true;
        }

        @Override
        public final void run() {
            try {
                new StringBuilder("OOBInline:").append(socket.getOOBInline());

                // Polls every millisecond until finishConnect reports the accepted channel as
                // connected.
                while (!channel.finishConnect())
                    Thread.sleep(1);
                try {
                    // Receive frames until streaming is disabled
                    while (handleBody()) {
                    }
                } catch (SocketException e) {
                    // EPIPE errors are taken as an ordinary disconnect and not logged.
                    if (!e.toString().contains("EPIPE")) {
                        Log.e(TAG, "Socket error:" + e.toString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "RPRecvThreadError: " + e.toString());
                }

            } catch (Exception e1) {
                Log.e(TAG,  "RPRecvThreadError: " + e1.toString());
            } finally {
                // Removal frees a slot under MAX_CLIENTS; closing the socket also closes its
                // channel.
                new StringBuilder("List size before remove:").append(clients.size());
                clients.remove(channel);
                new StringBuilder("List size after  remove:").append(clients.size());
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Close socket error" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Sends command code 3 with the given command and parameter through the controller; without a
     * controller it only logs.
     */
    private void sendCommand(int command, int parameter) {
        if (controller != null) {
            try {
                controller.sendCommand(3, command, parameter);
            } catch (AirkanException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Reset reverse projection failed!");
        }
    }

    private static ProtocolVersion getProtocol() {
        return PROTOCOL;
    }

    /**
     * running tells the accept loop whether to keep polling; streaming gates every read and frame
     * callback in the receive tasks.
     */
    private volatile AtomicBoolean running = new AtomicBoolean(false);
    private volatile AtomicBoolean streaming = new AtomicBoolean(false);
    /**
     * Shared by the accept loop, the receive tasks and stop(); stop() holds its lock while
     * iterating, as a synchronized list needs.
     */
    private List<SocketChannel> clients = Collections.synchronizedList(new ArrayList<SocketChannel>());
    private ServerSocketChannel serverChannel = null;
    private ExecutorService executor =  null;
    private Thread thread = null;

    /**
     * Set true by a successful bind and cleared only by stop(); isServerStarted() reports it.
     */
    private boolean bound = false;
    private int port = 0;

    private FrameListener listener = null;
    private RCManager controller = null;

    /**
     * Constructor, create an RP manager
     */
    public ReverseProjectionManager() {
        controller = null;
    }

    /**
     * Constructor, create an RP manager
     * @param listener callback interface
     */
    public ReverseProjectionManager(FrameListener listener) {
        this.listener = listener;
        controller = null;
    }

    /**
     * Set RC manager controller
     * @param controller RC manager controller
     */
    public final void setController(RCManager controller) {
        this.controller = controller;
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private void enableStreaming() {
        streaming.set(true);
    }

    private void disableStreaming() {
        streaming.set(false);
    }

    /**
     * Start reverse projection server
     */
    public final void start() {
        // Only one server thread at a time; calling start() again before stop() does nothing.
        if (thread == null) {
            thread = new Thread(new ServerMainThread());
            thread.start();
        }
    }

    /**
     * Close reverse projection server
     */
    public final void stop() {
        // Clearing both flags first makes the receive loops and the accept loop end; shutdown()
        // does not interrupt running tasks, so closing each client channel and the server channel
        // is what ends their reads.
        if (thread != null) {
            running.set(false);
            streaming.set(false);
            if (executor != null) {
                executor.shutdown();
            }
            synchronized (clients) {
                for (SocketChannel client : clients) {
                    try {
                        client.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Close client SocketChannel failed!");
                    }
                }
            }
            try {
                if (serverChannel != null) {
                    serverChannel.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Close ServerSocketChannel failed!");
                e.printStackTrace();
            }
            // Resetting thread lets a later start() launch a fresh server.
            bound = false;
            serverChannel = null;
            thread = null;
        }
    }

    /**
     * Start reverse projection
     */
    public final void startProjection() {
        if (controller != null) {
            // Streaming is enabled before the peer is told the port, so frames arriving right
            // after the command are not dropped by handleBody.
            enableStreaming();
            try {
                controller.sendCommand(1, port, 0);
            } catch (AirkanException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Start reverse projection failed!");
        }
    }

    /**
     * Stop reverse projection
     */
    public final void stopProjection() {
        if (controller != null) {
            try {
                controller.sendCommand(2, 0, 0);
            } catch (AirkanException e) {
                e.printStackTrace();
            }
            // Streaming is turned off after the stop command, even if sending it failed.
            disableStreaming();
        } else {
            Log.e(TAG, "Close reverse projection failed!");
        }
    }

    /**
     * Check is or not server been started
     * @return true for started, false for stopped
     */
    public final boolean isServerStarted() {
        return bound;
    }
}
