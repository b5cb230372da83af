/*
 * Reads bytes from a SocketChannel on its own thread using a Selector, and hands each chunk to a
 * DataListener through a second thread fed by a bounded queue. The constructor registers the
 * channel for reads and starts both threads. run loops on select, reads at most 1024 bytes for
 * each ready key and queues a copy. It stops when a read fails or returns no data, when select
 * throws, or when a select returns no keys. On exit it queues an Exit marker for the sender, calls
 * onClosed and closes the selector.
 */
package com.evlerio.network.socket;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class SelectorReader implements Runnable {
    DataListener listener = null;
    private Thread thread = null;
    private Selector selector = null;
    private boolean running = false;
    private AsyncSender writer = null;

    /**
     * The channel must already be non-blocking, or register throws. On any failure the selector is
     * closed and no thread starts, which leaves listener and writer null.
     */
    public SelectorReader(final SocketChannel channel, final DataListener listener) {
        try {
            selector = Selector.open();
            channel.register(selector, SelectionKey.OP_READ);
        } catch (Exception e) {
            e.printStackTrace();
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return;
        }

        this.listener = listener;
        this.writer = new AsyncSender();

        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Makes a blocked select return at once. Because run stops when a select comes back with no
     * ready keys, this ends the reader unless data happens to be readable at that moment.
     */
    public final void wakeup() {
        this.selector.wakeup();
    }

    private void handleReadable(final SelectionKey key) {
        if (key.isValid() && key.isReadable()) {
            SocketChannel client = (SocketChannel)key.channel();
            // A new 1024-byte buffer for each read limits every delivered chunk to 1024 bytes.
            // Larger arrivals are delivered as several chunks, because select reports the key
            // again while unread data remains.
            ByteBuffer buf = ByteBuffer.allocateDirect(1024);
            int read;
            try {
                read = client.read(buf);
            } catch (IOException e) {
                e.printStackTrace();
                read = 0;
            }
            // read is -1 at end of stream, and an IOException above sets it to 0. Either value
            // stops the loop.
            if (read > 0) {
                ((Buffer) buf).flip();
                byte[] dst = new byte[read];
                buf.get(dst, 0, read);
                // Exactly read bytes are queued. enqueue blocks when 128 chunks are already
                // waiting, so reading stalls until the listener catches up.
                this.writer.enqueue(dst);
                ((Buffer) buf).clear();
            } else {
                this.running = false;
            }
        }
    }

    @Override
    public final void run() {
        this.running = true;
        while (this.running) {
            try {
                this.selector.select();
            } catch (IOException e) {
                break;
            }
            Iterator<SelectionKey> it = this.selector.selectedKeys().iterator();
            if (!it.hasNext()) {
                break;
            }
            for (; it.hasNext();) {
                SelectionKey key = it.next();
                // The Selector never removes keys from its selected set by itself, so without this
                // removal the same key would be reported again on the next round.
                it.remove();
                handleReadable(key);
            }
        }

        // The sender stops after the chunks already queued, which it still delivers.
        this.writer.stop();
        // onClosed runs on the reader thread straight after the Exit marker is queued, so it can
        // arrive before the sender has delivered the remaining chunks.
        this.listener.onClosed();
        try {
            this.selector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the listener from its own thread, so a slow listener delays reading only once the
     * 128-slot queue is full.
     */
    public final class AsyncSender implements Runnable {
        private Thread thread = null;
        BlockingQueue<Message> queue = null;

        public AsyncSender() {
            super();

            this.queue = new ArrayBlockingQueue<Message>(128);

            this.thread = new Thread(this);
            this.thread.start();
        }

        /**
         * The Exit marker goes behind any pending chunks, so those chunks are delivered first; put
         * blocks while the queue is full.
         */
        private void stop() {
            Message m = new Message();
            m.type = Message.MessageType.Exit;

            synchronized(this) {
                try {
                    this.queue.put(m);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        public final void enqueue(byte[] content) {
            Message msg = new Message();
            msg.type = Message.MessageType.Normal;
            // The content is cloned, so the caller may reuse its array once enqueue returns.
            msg.data = content.clone();
            synchronized(this) {
                try {
                    this.queue.put(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void run() {
            while (true) {
                Message m = null;
                try {
                    m = this.queue.take();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    break;
                }
                if (m.type == Message.MessageType.Exit) {
                    break;
                }
                SelectorReader.this.listener.onData(m.data);
            }

            // Anything queued after the Exit marker is thrown away.
            this.queue.clear();
        }

    }

}
