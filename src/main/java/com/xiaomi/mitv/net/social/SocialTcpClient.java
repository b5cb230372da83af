package com.xiaomi.mitv.net.social;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One blocking TCP connection to host:port. connect opens it and calls logCreate; close (or the
 * peer closing it) calls logRemove once. A read task calls its Reader while the connection is up.
 */
public class SocialTcpClient {
    private static final String TAG = "SocialTcpClient";
    private static final int CONNECT_TIMEOUT = 5000;
    protected static final ExecutorService executor = Executors.newCachedThreadPool();
    public String host;
    public int port;
    public final AtomicBoolean connected = new AtomicBoolean(false);
    protected final AtomicBoolean readerStarted = new AtomicBoolean(false);
    private SocketChannel channel;

    protected SocialTcpClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public interface Reader {
        void onRead();
    }

    /**
     * Returns 0 once connected, -1 when the connection can't be made.
     */
    public int connect() {
        try {
            SocketChannel socketChannel = SocketChannel.open();
            socketChannel.socket().connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            this.channel = socketChannel;
            connected.set(true);
            logCreate();
            return 0;
        } catch (Exception e) {
            Log.w(TAG, "connect " + host + ":" + port + " failed: " + e.getMessage());
            return -1;
        }
    }

    protected void logCreate() {
        Log.i(TAG, "connection created " + host + ":" + port);
    }

    protected void logRemove() {
        Log.i(TAG, "connection removed " + host + ":" + port);
    }

    protected final Runnable newReadTask(final Reader reader) {
        return new Runnable() {
            @Override
            public void run() {
                while (connected.get()) {
                    reader.onRead();
                }
            }
        };
    }

    /**
     * Reads what is there into buffer; the end of the stream closes the connection.
     */
    protected final long read(ByteBuffer buffer) throws IOException {
        SocketChannel socketChannel = this.channel;
        if (socketChannel == null || !connected.get()) {
            return -1;
        }
        int rc = socketChannel.read(buffer);
        if (rc < 0) {
            close();
        }
        return rc;
    }

    public final synchronized long write(ByteBuffer[] buffers) {
        long total = 0;
        try {
            while (connected.get() && buffers[buffers.length - 1].hasRemaining()) {
                total += this.channel.write(buffers);
            }
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e.getMessage());
            close();
            return -1;
        }
        return total;
    }

    public final long write(ByteBuffer buffer) {
        return write(new ByteBuffer[]{buffer});
    }

    public final void close() {
        if (connected.compareAndSet(true, false)) {
            try {
                this.channel.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed: " + e.getMessage());
            }
            logRemove();
        }
    }
}
