package co.ralderia.sensy.infrared;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Sensy USB IR dongle for the tests (a device): one vendor interface with an interrupt command pair
 * and a bulk data endpoint. It answers the commands UsbRemote sends (version, reset, state, configure,
 * start/end buffering) as its states go, and each buffered frame it emits is kept with its frequency.
 * Its two shadows put it behind the phone's USB requests and connection.
 */
public final class UsbDongle {
    /** Each emitted frame: the frequency, then the frame's 32-bit values. */
    public static final List<int[]> emitted = Collections.synchronizedList(new ArrayList<int[]>());
    private static int state;
    private static int frequency;
    private static ByteBuffer data = ByteBuffer.allocate(0);
    private static byte[] reply = new byte[0];

    public static UsbDevice device(int vendorId, int productId) {
        UsbInterface vendor = new UsbInterface(0, 0, "ir", 0xFF, 0xFF, 0xFF);
        vendor.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "ir", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {vendor});
        state = 0;
        emitted.clear();
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "Sensy", "IR", "1",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private static void command(byte[] message) {
        ByteBuffer in = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        int op = in.get() & 0xFF;
        reply = new byte[] {(byte) op, 0};
        switch (op) {
            case 127: reply = new byte[] {(byte) op, 0, 1}; break;
            case 120: state = 0; break;
            case 2: frequency = in.getShort() & 0xFFFF; data = ByteBuffer.allocate(in.getShort() & 0xFFFF); state = 1; break;
            case 3: state = 2; break;
            case 4: state = 4; break;
            case 1:
                ByteBuffer status = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
                status.put((byte) 1).put((byte) 0).put((byte) 1).put((byte) state).put((byte) 0)
                        .putShort((short) frequency).putShort((short) data.position()).putShort((short) data.capacity()).putShort((short) 0);
                reply = status.array();
                if (state == 4) { // the frame has gone out: the next poll finds the dongle idle
                    int[] frame = new int[data.capacity() / 4 + 1];
                    frame[0] = frequency;
                    data.flip();
                    data.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(frame, 1, frame.length - 1);
                    emitted.add(frame);
                    state = 0;
                }
                break;
            default: reply = new byte[] {(byte) op, (byte) 0xFF};
        }
    }

    @Implements(UsbRequest.class)
    public static class ShadowRequest {
        private UsbEndpoint endpoint;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.endpoint = endpoint;
            return true;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                command(Arrays.copyOf(buffer.array(), length));
            } else {
                buffer.put(reply);
            }
            return true;
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class ShadowConnection {
        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected UsbRequest requestWait() {
            return null;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            data.put(buffer, 0, length);
            return length;
        }
    }
}
