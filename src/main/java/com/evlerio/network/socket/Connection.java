package com.evlerio.network.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * One TCP connection of a SocketConnection: connects on its own thread, then reads through a
 * SelectorReader and writes through a SocketWriter, reporting to the handler.
 */
public final class Connection implements DataListener, StateListener {
    public final String host;
    public final int port;
    public SocketChannel channel;
    public SocketWriter writer;
    private SelectorReader reader;
    private final SocketEventHandler handler;
    private volatile boolean closed;

    public Connection(String host, int port, SocketEventHandler handler) {
        this.host = host;
        this.port = port;
        this.handler = handler;
        try {
            channel = SocketChannel.open();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(() -> {
            try {
                channel.connect(new InetSocketAddress(host, port));
                channel.configureBlocking(false);
                writer = new SocketWriter(channel, this);
                reader = new SelectorReader(channel, this);
                onReady();
            } catch (IOException e) {
                close();
            }
        }).start();
    }

    @Override
    public void onReady() {
        handler.onConnected();
    }

    @Override
    public void onData(byte[] data) {
        handler.onData(data);
    }

    @Override
    public void onClosed() {
        handler.onClosed();
        close();
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        if (writer != null) {
            writer.stop();
        }
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (reader != null) {
            reader.wakeup();
        }
        handler.onDisconnected(this);
    }
}
