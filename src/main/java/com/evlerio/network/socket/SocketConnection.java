/*
 * Wraps one Connection at a time and passes its events on to a ClientCallback. onConnected marks
 * the link up and calls onReady with this object, onData passes the bytes to onClientData, and
 * onClosed or onDisconnected mark the link down. Inside this class, every read or write of the
 * connection reference and of the connected flag holds this object's lock, so a send cannot see a
 * connection while it is being replaced or cleared. The listener callbacks run without that lock
 * held.
 */
package com.evlerio.network.socket;

public class SocketConnection implements SocketEventHandler {
    private static final String TAG = SocketConnection.class.getSimpleName();
    private ClientCallback listener = null;
    public Connection connection = null;
    private boolean connected = false;

    public SocketConnection(final ClientCallback listener) {
        this.listener = listener;
    }

    /**
     * Any existing connection is closed before the new one is created, so this object holds at
     * most one Connection. The new Connection gets this object as its event handler.
     */
    private void connect(final String host, final int port) {
        synchronized(this) {
            if (this.connection != null) {
                this.connection.close();
            }
            this.connection = new Connection(host, port, this);
        }
    }

    private boolean isConnected() {
        synchronized(this) {
            return this.connected;
        }
    }

    private String getLocalAddress2() {
        synchronized(this) {
            String result = null;
            if (this.connection != null) {
                result = this.connection.channel.socket().getLocalAddress().getHostAddress()
                        .toString();
            }
            return result;
        }
    }

    private String getHost() {
        synchronized(this) {
            String result = null;
            if (this.connection != null) {
                result = this.connection.host;
            }
            return result;
        }
    }

    /**
     * Returns 0 when no connection is held, just as getHost returns null.
     */
    private int getPort() {
        synchronized(this) {
        	int result = 0;
            if (this.connection != null) {
                result = this.connection.port;
            }
            return result;
        }
    }

    public final void disconnect() {
        synchronized(this) {
            if (null != this.connection) {
                this.connection.close();
                this.connection = null;
            }
        }
    }

    @Override
    public void onDisconnected(final Connection connection) {
        String.format("didDisconnect: %s:%d", connection.host, connection.port);
        synchronized(this) {
            this.connected = false;
        }
    }

    /**
     * Returns false when there is no connection, when data is null, or when the channel is not
     * connected.
     */
    public final boolean send(final byte[] data) {
        synchronized(this) {
            boolean result = false;
            if (this.connection != null && data != null) {
                final Connection conn = this.connection;
                if (conn.channel.isConnected()) {
                    if (null != conn.writer) {
                    	// The bytes are only queued for the writer thread, so true means queued,
                    	// not written. It is also true when the connection has no writer and
                    	// nothing is queued.
                    	conn.writer.enqueue(data);
                    }
                    result = true;
                }
            }
            return result;
        }
    }

    @Override
    public void onConnected() {
        synchronized(this) {
            this.connected = true;
        }
        // Called after the lock is released, so onReady runs without this object's lock held.
        listener.onReady(this);
    }

    @Override
    public void onData(final byte[] data) {
        listener.onClientData(this, data);
    }

    @Override
    public void onClosed() {
        synchronized(this) {
            this.connected = false;
        }
    }

    @Override
    public void onIdle() {
    }

    /**
     * Calls disconnect if the object is garbage collected while still holding a connection.
     * Finalization is not guaranteed to run promptly, or at all.
     */
    @Override
    protected void finalize() throws Throwable {
        disconnect();
        super.finalize();
    }
}
