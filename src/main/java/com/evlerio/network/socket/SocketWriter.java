/*
 * Writes queued byte arrays to a SocketChannel on a thread that the constructor starts. enqueue
 * copies the data into a Normal message on a queue of 128 entries and blocks while the queue is
 * full. run takes messages in order and writes each one in full, trying again every 10 ms after a
 * partial write, so a non-blocking channel with a full send buffer is polled rather than selected.
 * stop throws away whatever has not been sent and queues Exit, which ends the thread.
 */
package com.evlerio.network.socket;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class SocketWriter implements Runnable {
    private SocketChannel channel = null;
    private StateListener listener = null;
    private Thread thread = null;
    private BlockingQueue<Message> queue = null;

    public SocketWriter(final SocketChannel channel, final StateListener listener) {
        super();

        this.channel = channel;
        this.listener = listener;
        this.queue = new ArrayBlockingQueue<Message>(128);

        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void stop() {
        synchronized(this) {
            Message m = new Message();
            m.type = Message.MessageType.Exit;

            synchronized(this) {
                try {
                    // enqueue takes the same lock, so nothing can be added between the clear and
                    // the put, and the put of the Exit marker does not wait on a full queue.
                    this.queue.clear();
                    this.queue.put(m);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public final void enqueue(byte[] content) {
        synchronized(this) {
            Message msg = new Message();
            msg.type = Message.MessageType.Normal;
            // Cloning lets the caller reuse its array as soon as enqueue returns.
            msg.data = content.clone();

            synchronized(this) {
                try {
                    this.queue.put(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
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

            // wrap shares m.data, and clear() sets position to 0 and limit to capacity, so the
            // whole array is the range to write.
            ByteBuffer buf = ByteBuffer.wrap(m.data);
            int written = 0;
            ((Buffer) buf).clear();
            do {
                try {
                    // written adds up across partial writes: a 3000-byte message written as 2048
                    // and then 952 bytes reaches 3000 and stops. An IOException abandons the
                    // current message, and the loop moves on to the next one.
                    written += this.channel.write(buf);
                    if (written >= m.data.length) {
                        break;
                    }
                } catch (IOException e) {
                    break;
                }
                try {
                    // A short pause before the next attempt keeps a full send buffer from spinning
                    // the thread.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            } while (true);
        }

        // Messages still queued after Exit are thrown away.
        this.queue.clear();
    }

}
