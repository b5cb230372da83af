/*
 * Accepts incoming TCP connections on one port and starts a UDTTCPDataRecver thread for each.
 * Connection type and registration are left to the first control message that receiver reads. run
 * owns the selector loop. closeServer, called from another thread, clears the running flag and
 * closes the selector and server channel, which ends the loop within one select timeout. Helpers
 * turn a peer address into a key: its MAC address from the kernel ARP table when one is found. A
 * static verification result is shared by all instances for a caller to poll.
 */
package com.xiaomi.milink.transmit.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDTTCPServer
    implements Runnable
{
    public static int SECURITY_VALIDATION_TYPE_CONFIRMATION = 0;
    private static final String TAG = UDTTCPServer.class.getName();
    /**
     * Static, so one result is shared by every server; 0 means no result yet.
     */
    private static int sVerificationResult = 0;
    private volatile AtomicBoolean mIsUDTTCPServerThreadRunning = new AtomicBoolean(false);
    /**
     * Lets a close that arrives before run starts stop run from opening anything.
     */
    private volatile boolean mIsCloseRequested = false;
    private Selector mSelector;
    private ServerSocketChannel mServerSocketChannel = null;
    private int mServerPort;
    private UDTTransmitManager mTransmitManager;

    public UDTTCPServer(UDTTransmitManager transmitManager, int port)
    {
        this.mTransmitManager = transmitManager;
        this.mServerPort = port;
    }

    private static String getMacByIP(String deviceIP)
        throws IOException
    {
        if (deviceIP != null)
        {
            int loopCount = 0;
            while (true)
            {
                // Each line of /proc/net/arp is split on spaces: column 0 is the IP address and
                // column 3 the hardware address, and the header line starting with IP is skipped.
                BufferedReader bufferreader = new BufferedReader(new FileReader(new File("/proc/net/arp")));
                while (true)
                {
                    String tmpMacIP = bufferreader.readLine();
                    if (tmpMacIP != null)
                    {
                        while (tmpMacIP != null)
                        {
                            String[] tmpMacLine = tmpMacIP.split("[ ]+");
                            if ((!tmpMacLine[0].matches("IP")) && (tmpMacLine[0].equalsIgnoreCase(deviceIP)))
                            {
                                new StringBuilder().append("found the mac: ").append(tmpMacLine[3]).toString();
                                bufferreader.close();
                                return tmpMacLine[3];
                            }
                            tmpMacIP = bufferreader.readLine();
                        }
                        bufferreader.close();
                        // not in the ARP table yet, retry a few times
                        loopCount++;
                        // Three full scans are made, with a one-second sleep between them:
                        // loopCount reaches 3 on the third miss and null is returned.
                        if (loopCount > 2)
                        {
                            Log.e(TAG, "failed to find mac for ip: " + deviceIP);
                            return null;
                        }
                        try
                        {
                            Thread.sleep(1000L);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // An empty table does not count toward the limit: the file is reopened every
                    // second until it has lines.
                    bufferreader.close();
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    bufferreader = new BufferedReader(new FileReader(new File("/proc/net/arp")));
                }
            }
        }
        return null;
    }

    private void initServerSocketChannel()
        throws Exception
    {
        this.mSelector = Selector.open();
        this.mServerSocketChannel = ServerSocketChannel.open();
        this.mServerSocketChannel.configureBlocking(false);
        this.mServerSocketChannel.socket().setReuseAddress(true);
        this.mServerSocketChannel.socket().bind(new InetSocketAddress(this.mServerPort));
        // 16 is SelectionKey.OP_ACCEPT, so the selector reports only pending connections.
        this.mServerSocketChannel.register(this.mSelector, 16);
    }

    private boolean isMacValide(String mac)
    {
        return (!mac.equalsIgnoreCase("00:00:00:00:00:00")) && (!mac.equalsIgnoreCase("ff:ff:ff:ff:ff:ff"));
    }

    private String myGetMacByIP(String deviceIP)
    {
        // Returns null when no entry is found, when isMacValide rejects the address, or when
        // reading the table fails.
        String tmpMacAdd = null;
        try
        {
            tmpMacAdd = getMacByIP(deviceIP);
            if ((tmpMacAdd != null) && (!isMacValide(tmpMacAdd)))
                tmpMacAdd = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tmpMacAdd;
    }

    public static synchronized int verificationResult(int result)
    {
        sVerificationResult = result;
        return sVerificationResult;
    }

    private void waitingForVerifyResult()
    {
        int loopCount = 0;
        // Polls every 100 ms and gives up after 100 sleeps, about ten seconds: at loopCount 101 it
        // logs the warning and breaks.
        while (sVerificationResult == 0)
        {
            loopCount++;
            if (loopCount <= 100)
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            else
            {
                Log.w(TAG, "server disconnect in waitingForVerifyResult");
                break;
            }
        }
    }

    public void closeServer()
    {
        new StringBuilder().append("Try to close UDTTCPServer on port ").append(this.mServerPort).toString();
        this.mIsCloseRequested = true;
        // Only the call that flips the flag from true closes the selector and channel; closing the
        // selector also wakes a select blocked in run.
        if (this.mIsUDTTCPServerThreadRunning.compareAndSet(true, false))
        {
            try {
                this.mSelector.close();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }
            try {
                this.mServerSocketChannel.close();
            } catch (Exception ex) {
                Log.e(TAG, "Exception: " + ex.toString());
            }

            this.mSelector = null;
            this.mServerSocketChannel = null;
        }
        else {
            new StringBuilder().append("Close UDTTCPServer failed, UDTTCPServer on port ").append(this.mServerPort).append(" not running").toString();
        }
    }

    public String getKey(String ip)
    {
        if (ip.contains("/")) {
            ip = ip.replace("/", "");
        }
        String tmpMac = myGetMacByIP(ip);
        if ((null != tmpMac) && (isMacValide(tmpMac))) {
            ip = tmpMac;
        }
        return ip;
    }

    public void run()
    {
        new StringBuilder().append("UDTTCPServer on port ").append(this.mServerPort).append(" started").toString();
        this.mIsUDTTCPServerThreadRunning.set(true);
        // A closeServer that ran first found the flag false and closed nothing, so run must not
        // start at all.
        if (this.mIsCloseRequested) {
            this.mIsUDTTCPServerThreadRunning.set(false);
            return;
        }
        try {
            initServerSocketChannel();
        } catch (Exception e1) {
            Log.e(TAG, "Exception: " + e1.toString());
            e1.printStackTrace();
        }
        while (this.mIsUDTTCPServerThreadRunning.get()) {
            Iterator<SelectionKey> notWeReaded;
            try {
                // The 500 ms timeout makes the loop recheck the running flag at least twice a
                // second.
                this.mSelector.select(500L);
                notWeReaded = this.mSelector.selectedKeys()
                .iterator();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
                e.printStackTrace();
                // A select failure, such as on a closed selector, is retried after a pause instead
                // of ending the loop.
                try {
                    Thread.sleep(500L);
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.toString());
                }
                continue;
            }
            while ((this.mIsUDTTCPServerThreadRunning.get()) && (notWeReaded.hasNext())) {
                SelectionKey key = notWeReaded.next();
                try {
                    if (key.isAcceptable()) {
                        ServerSocketChannel ssc = (ServerSocketChannel)key.channel();
                        SocketChannel socketChannel = ssc.accept();
                        // The receiver reads with blocking calls, so the accepted channel leaves
                        // non-blocking mode; it is given no connection manager.
                        socketChannel.configureBlocking(true);
                        new Thread(new UDTTCPDataRecver(socketChannel, this.mTransmitManager)).start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.toString());
                    e.printStackTrace();
                }
                // The key must be removed from the selected set by hand, or it would be handled
                // again on the next pass.
                notWeReaded.remove();
            }
        }

        new StringBuilder().append("UDTTCPServer on port ").append(this.mServerPort).append(" stopped").toString();
        // The flag is already false here, so this call only records the close request; the
        // channels were closed by the closeServer that stopped the loop.
        closeServer();
    }
}
