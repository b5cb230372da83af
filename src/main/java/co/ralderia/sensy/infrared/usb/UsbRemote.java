/*
 * Drives a USB consumer-IR dongle through a small command and response protocol over a claimed
 * vendor-specific interface. attachDevice opens the device, picks the interface and its command,
 * response and data endpoints, sets isUsable, reads the firmware version and resets devices that
 * report one; detachDevice undoes this for the same device. Each command writes an opcode plus
 * little-endian arguments to the interrupt OUT endpoint, reads a 64-byte frame from the interrupt
 * IN endpoint, checks the echoed opcode and result byte, then polls readDeviceState until the
 * expected state appears. transmit chains these steps in a fixed order: configure, start
 * buffering, bulk upload, end buffering, then wait for idle. Every command helper returns early
 * with a failure value while isUsable is false.
 */
package co.ralderia.sensy.infrared.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.IREmitterStatusChangedEvent;
import co.ralderia.sensy.infrared.ConsumerIRManager;
import co.ralderia.sensy.infrared.IRManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One instance serves at most one attached dongle; device, connection, interface and endpoints are
 * set together by attachDevice and cleared by attachDevice's failure paths or detachDevice.
 */
public class UsbRemote extends ConsumerIRManager
{
    /**
     * Every command and response buffer is allocated at this size, and each response read queues a
     * full frame of this many bytes.
     */
    private static final int BUFFER_FRAME_SIZE = 64;

    /**
     * Opcodes go in the first byte of a command; the device echoes the opcode as the first byte of
     * its reply, and each helper compares it before trusting the result.
     */
    private static final int OP_END_BUFFERING = 4;
    private static final int OP_GET_CONFIG = 1;
    private static final int OP_GET_DEVICE_VERSION = 127;
    private static final int OP_RESET = 120;
    private static final int OP_SET_CONFIG = 2;
    private static final int OP_START_BUFFERING = 3;

    /**
     * Last-operation status codes reported by the device; here they only turn a status into a
     * readable name in DeviceState.
     */
    private static final int CODE_BAD_FREQUENCY = 4;
    private static final int CODE_BAD_SIZE = 6;
    private static final int CODE_ERROR = 255;
    private static final int CODE_ILLEGAL = 7;
    private static final int CODE_OK = 0;
    private static final int CODE_RESET = 250;
    private static final int CODE_START_UP = 1;
    private static final int CODE_SUCCESS = 3;
    private static final int CODE_TOO_BIG_SIGNAL = 5;
    private static final int CODE_UNDERFLOW = 254;

    /**
     * Second byte of each reply; a helper accepts a reply only when this byte equals
     * RESULT_CODE_SUCCESS.
     */
    private static final int RESULT_CODE_FAILURE = 0xFF;
    private static final int RESULT_CODE_SUCCESS = 0x00;

    /**
     * States reported by OP_GET_CONFIG and compared by waitForState; 0xFF matches none of them and
     * is used locally to mean the state could not be read.
     */
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_BUFFERING_EMITTING = 3;
    private static final int STATE_CONFIGURED = 1;
    private static final int STATE_EMITTING = 4;
    private static final int STATE_IDLE = 0;

    protected static Logger LOGGER = new Logger(UsbRemote.class.getName(), true);

    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbManager usbManager;
    private UsbInterface consumerIRInterface;
    private UsbEndpoint commandEndpoint;
    private UsbEndpoint responseEndpoint;
    private UsbEndpoint dataEndpoint;
    /**
     * Guards every command helper and transmit; it becomes true only after the interface is
     * claimed and endpoints chosen, and detachDevice clears it before closing the connection.
     */
    private boolean isUsable = false;
    public UsbRemote()
    {
        // The USB service comes from IRManager.getContext(), so that context must be available
        // before this class is constructed.
        this.usbManager = (UsbManager) IRManager.getContext().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Immutable snapshot of one OP_GET_CONFIG reply, used by waitForState to compare states and by
     * toString for logging.
     */
    private static class DeviceState {

        public final int state;
        public final int lastOperationStatus;
        public final int frequency;
        public final int bufferSize;
        public final int bufferTargetSize;
        public final int currentPosition;

        /**
         * Used for idle and unreadable replies, where no frequency or buffer counters are parsed,
         * so those fields are zero.
         */
        public DeviceState(int s, int lo)
        {
            this.state = s;
            this.lastOperationStatus = lo;
            this.frequency = 0;
            this.bufferSize = 0;
            this.bufferTargetSize = 0;
            this.currentPosition = 0;
        }

        public DeviceState(int s, int lo, int fr, int bs, int ts, int cp) {
            this.state = s;
            this.lastOperationStatus = lo;
            this.frequency = fr;
            this.bufferSize = bs;
            this.bufferTargetSize = ts;
            this.currentPosition = cp;
        }

        /**
         * Maps a status code to its name, falling back to "Unknown(code)" for anything not listed.
         */
        private String getLastTransactionState(int code) {
            String retName = "Unknown(" + code + ")";
            // Codes may arrive as signed bytes, so both forms are handled.
            switch (code) {
                case CODE_OK: retName = "CODE_OK"; break;
                case CODE_START_UP: retName = "CODE_START_UP"; break;
                case CODE_SUCCESS: retName = "CODE_SUCCESS"; break;
                case -6:
                case CODE_RESET: retName = "CODE_RESET"; break;
                case -2:
                case CODE_UNDERFLOW: retName = "CODE_UNDERFLOW"; break;
                case -1:
                case CODE_ERROR: retName = "CODE_ERROR"; break;

                case CODE_BAD_FREQUENCY: retName = "CODE_BAD_FREQUENCY"; break;
                case CODE_BAD_SIZE: retName = "CODE_BAD_SIZE"; break;
                case CODE_ILLEGAL: retName = "CODE_ILLEGAL"; break;
                case CODE_TOO_BIG_SIGNAL: retName = "CODE_TOO_BIG_SIGNAL"; break;
            }
            return retName;
        }

        private String getStateName(int st) {
            String retName = "Unknown(" + st + ")";
            switch (st) {
                case STATE_IDLE: retName = "Idle"; break;
                case STATE_CONFIGURED: retName = "Configured"; break;
                case STATE_BUFFERING: retName = "Buffering"; break;
                case STATE_BUFFERING_EMITTING: retName = "BufferringEmitting"; break;
                case STATE_EMITTING: retName = "Emitting"; break;
            }
            return retName;
        }

        @Override
        public String toString() {
            // 0xFF is the marker readDeviceState returns when the device is not usable or most
            // reply checks fail, so no other field is meaningful.
            if (this.state == 0xFF) {
                return "Undefined State Error. Device may not be available";
            }

            final String lastOperationText = getLastTransactionState(this.lastOperationStatus);
            // Idle snapshots carry no frequency or buffer counters, so only the last-operation
            // name is shown.
            if (this.state == STATE_IDLE) {
                return "State: Idle, Last Op: " + lastOperationText;
            }

            final String stateName = getStateName(this.state);
            return "State: " + stateName + ", Last Op: " + lastOperationText + ", Frequency: " +
                    this.frequency + ", Buffer Size: " + this.bufferSize + ", Target Size: " +
                    this.bufferTargetSize + ", Position: " + this.currentPosition;
        }
    }

    /**
     * Sends OP_SET_CONFIG with the carrier frequency and the byte count of the pattern to follow.
     * For 38000 Hz and 400 bytes the five queued bytes are 0x02, 0x70, 0x94, 0x90, 0x01. Returns
     * true only if the device acknowledges and then reports STATE_CONFIGURED within ten reads.
     */
    private boolean configureDevice(int frequency, int size) {
        boolean success = false;
        if (this.isUsable) {
            ByteBuffer message = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
            message.order(ByteOrder.LITTLE_ENDIAN);

            message.put((byte) OP_SET_CONFIG);
            UsbRemote.this.writeUInt16(message, frequency);
            UsbRemote.this.writeUInt16(message, size);

            UsbRequest outRequest = new UsbRequest();
            outRequest.initialize(connection, commandEndpoint);
            // Only five bytes are queued: the opcode and the two 16-bit values.
            outRequest.queue(message, 5);
            // requestWait blocks until a queued request on this connection completes, so the
            // command is out before the reply read is queued.
            connection.requestWait();
            outRequest.close();

            ByteBuffer response = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
            response.order(ByteOrder.LITTLE_ENDIAN);

            UsbRequest inRequest = new UsbRequest();
            inRequest.initialize(connection, responseEndpoint);
            inRequest.queue(response, BUFFER_FRAME_SIZE);
            connection.requestWait();
            inRequest.close();

            // A reply must hold at least the echoed opcode and the result byte before either is
            // read.
            if (response.limit() < 2) {
                LOGGER.info("Unable to read a response.");
            } else {
                ((Buffer) response).position(0);
                byte command = response.get();
                byte result = response.get();

                if (command == OP_SET_CONFIG && result == RESULT_CODE_SUCCESS) {
                    // The acknowledgement alone is not enough; the outcome depends on the device
                    // actually reaching STATE_CONFIGURED.
                    return waitForState(STATE_CONFIGURED, 10);
                }

                LOGGER.info("Unable to set configuration");
            }
        }

        return success;
    }

    /**
     * Sends OP_END_BUFFERING to close the upload begun by startBuffering, then waits up to ten
     * state reads for STATE_EMITTING.
     */
    private boolean finishBuffering() {
        boolean success = false;
        if (this.isUsable) {
            ByteBuffer message = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
            message.order(ByteOrder.LITTLE_ENDIAN);

            message.put((byte) OP_END_BUFFERING);
            UsbRequest outRequest = new UsbRequest();
            outRequest.initialize(connection, commandEndpoint);
            outRequest.queue(message, 1);
            connection.requestWait();
            outRequest.close();

            ByteBuffer response = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
            response.order(ByteOrder.LITTLE_ENDIAN);

            UsbRequest inRequest = new UsbRequest();
            inRequest.initialize(connection, responseEndpoint);
            inRequest.queue(response, BUFFER_FRAME_SIZE);
            connection.requestWait();
            inRequest.close();

            if (response.limit() < 2) {
                LOGGER.info("Unable to read a response.");
            } else {
                ((Buffer) response).position(0);
                byte command = response.get();
                byte result = response.get();

                if (command == OP_END_BUFFERING && result == RESULT_CODE_SUCCESS) {
                    return waitForState(STATE_EMITTING, 10);
                }

                LOGGER.info("End buffering failed with an error");
            }
        }

        return success;
    }

    /**
     * Reads one snapshot and logs it; transmit calls this between steps for tracing only, and the
     * result never changes control flow.
     */
    private void readAndLogDeviceState() {
        DeviceState state = readDeviceState();
        LOGGER.info(state.toString());
    }

    /**
     * Queries the state with OP_GET_CONFIG. The reply is read as echoed opcode, result, a byte
     * that must be nonzero, the state byte, the last-operation status, and for non-idle states
     * four little-endian 16-bit values: frequency, buffer size, target size and position.
     */
    private DeviceState readDeviceState() {

        if (!this.isUsable) {
            // Without a usable device the marker is returned before the connection is touched.
            return new DeviceState(0xFF, 0xFF);
        }

        ByteBuffer message = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
        message.order(ByteOrder.LITTLE_ENDIAN);
        message.put((byte) OP_GET_CONFIG);

        UsbRequest outRequest = new UsbRequest();
        outRequest.initialize(connection, commandEndpoint);
        outRequest.queue(message, 1);
        connection.requestWait();
        outRequest.close();

        ByteBuffer response = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
        response.order(ByteOrder.LITTLE_ENDIAN);

        UsbRequest inRequest = new UsbRequest();
        inRequest.initialize(connection, responseEndpoint);
        inRequest.queue(response, BUFFER_FRAME_SIZE);
        connection.requestWait();
        inRequest.close();

        if (response.limit() < 2) {
            LOGGER.info("Unable to read a response.");
            return new DeviceState(0xFF, 0xFF);
        }

        ((Buffer) response).position(0);
        byte command = response.get();
        byte result = response.get();
        byte lastOperationState = response.get();
        // A zero third byte is treated as an error just like a wrong opcode or result.
        if (command != OP_GET_CONFIG || result != RESULT_CODE_SUCCESS || lastOperationState == 0x00) {
            LOGGER.info("Device reported an error reading configuration.");
            return new DeviceState(0xFF, 0xFF);
        }

        byte deviceState = response.get();
        if (deviceState == STATE_IDLE) {
            lastOperationState = response.get();
            return new DeviceState(deviceState, lastOperationState);
        }

        // Bytes are signed, so a state above 127 arrives negative and is caught by the <= 0 test
        // along with anything above 4. The raw state is still returned, so a wait for a known
        // state does not match it.
        if (deviceState <= 0 || deviceState > 4) {
            LOGGER.info("Unknown state reported.");
            return new DeviceState(deviceState, 0xFF);
        }

        // The byte after the state holds the last-operation status and replaces the earlier check
        // byte.
        lastOperationState = response.get();
        int frequency = readUInt16(response);
        int size = readUInt16(response);
        int targetSize = readUInt16(response);
        int position = readUInt16(response);
        return new DeviceState(deviceState, lastOperationState, frequency, size, targetSize, position);
    }

    /**
     * Asks for the API version with OP_GET_DEVICE_VERSION. Returns -1 without a usable device, 0
     * when the reply is short or rejected, and otherwise the third reply byte read as a signed
     * byte. attachDevice resets the device only for values above 0.
     */
    private int readDeviceVersion() {

        if (!this.isUsable) {
            return -1;
        }

        ByteBuffer message = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
        message.order(ByteOrder.LITTLE_ENDIAN);
        message.put((byte) OP_GET_DEVICE_VERSION);

        UsbRequest outRequest = new UsbRequest();
        outRequest.initialize(connection, commandEndpoint);
        outRequest.queue(message, 1);
        connection.requestWait();
        outRequest.close();

        ByteBuffer response = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
        response.order(ByteOrder.LITTLE_ENDIAN);

        UsbRequest inRequest = new UsbRequest();
        inRequest.initialize(connection, responseEndpoint);
        inRequest.queue(response, BUFFER_FRAME_SIZE);
        connection.requestWait();
        inRequest.close();

        if (response.limit() < 2) {
            LOGGER.info("Unable to read a response.");
        } else {
            ((Buffer) response).position(0);
            byte command = response.get();
            byte result = response.get();

            if (command == OP_GET_DEVICE_VERSION && result == RESULT_CODE_SUCCESS) {
                return response.get();
            }

            LOGGER.info("Unable to Read device version. Assuming Prototype version.");
        }

        return 0;
    }

    /**
     * Reads two bytes as an unsigned little-endian value; masking with 0xFF stops sign extension,
     * so bytes 0x70 then 0x94 give 0x70 | 0x9400 = 38000.
     */
    private int readUInt16(ByteBuffer buffer) {
        return (buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8);
    }

    /**
     * Sends OP_RESET and waits up to ten reads for STATE_IDLE; false if the device is unusable,
     * the reply is rejected or idle is not seen.
     */
    private boolean resetDevice()
    {
        boolean result = false;
        if (this.isUsable)
        {
            ByteBuffer message = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
            message.order(ByteOrder.LITTLE_ENDIAN);
            message.put((byte) OP_RESET);

            UsbRequest outRequest = new UsbRequest();
            outRequest.initialize(connection, commandEndpoint);
            outRequest.queue(message, 1);
            connection.requestWait();
            outRequest.close();

            ByteBuffer response = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
            response.order(ByteOrder.LITTLE_ENDIAN);

            UsbRequest inRequest = new UsbRequest();
            inRequest.initialize(connection, responseEndpoint);
            inRequest.queue(response, BUFFER_FRAME_SIZE);
            connection.requestWait();
            inRequest.close();

            if (response.limit() < 2)
            {
                LOGGER.info("Unable to read a response.");
            }
            else
            {
                ((Buffer) response).position(0);
                byte command = response.get();
                byte resultCode = response.get();

                if (command == OP_RESET && resultCode == RESULT_CODE_SUCCESS)
                {
                    return this.waitForState(STATE_IDLE, 10);
                }

                LOGGER.info("Unable to reset the device.");
            }
        }

        return result;
    }

    /**
     * Sends OP_START_BUFFERING after configuration; succeeds only once STATE_BUFFERING is read
     * within ten polls, after which transmit starts the bulk upload.
     */
    private boolean startBuffering() {
        boolean success = false;
        if (this.isUsable) {
            ByteBuffer message = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
            message.order(ByteOrder.LITTLE_ENDIAN);
            message.put((byte) OP_START_BUFFERING);

            UsbRequest outRequest = new UsbRequest();
            outRequest.initialize(connection, commandEndpoint);
            outRequest.queue(message, 1);
            connection.requestWait();
            outRequest.close();

            ByteBuffer response = ByteBuffer.allocate(BUFFER_FRAME_SIZE);
            response.order(ByteOrder.LITTLE_ENDIAN);

            UsbRequest inRequest = new UsbRequest();
            inRequest.initialize(connection, responseEndpoint);
            inRequest.queue(response, BUFFER_FRAME_SIZE);
            connection.requestWait();
            inRequest.close();

            if (response.limit() < 2) {
                LOGGER.info("Unable to read a response.");
            } else {
                ((Buffer) response).position(0);
                byte command = response.get();
                byte result = response.get();

                if (command == OP_START_BUFFERING && result == RESULT_CODE_SUCCESS) {
                    return waitForState(STATE_BUFFERING, 10);
                }

                LOGGER.info("Start buffering failed");
            }
        }

        return success;
    }

    /**
     * Polls readDeviceState up to maxReads times with no pause, stopping at the first match. Each
     * poll is a full command and reply exchange, so the wait depends on USB round trips. A zero or
     * negative maxReads returns false without reading.
     */
    private boolean waitForState(int state, int maxReads) {
        boolean success = false;
        for (int i = 0; i < maxReads; ++i) {
            DeviceState deviceState = readDeviceState();
            if (deviceState.state == state) {
                success = true;
                break;
            }
        }

        return success;
    }

    /**
     * Same loop as waitForState but logs each snapshot; transmit uses it for the long wait for
     * idle after emission.
     */
    private boolean waitForStateLogging(int state, int maxReads) {
        boolean success = false;
        for (int i = 0; i < maxReads; ++i) {
            DeviceState deviceState = readDeviceState();
            LOGGER.info(deviceState.toString());
            if (deviceState.state == state) {
                success = true;
                break;
            }
        }

        return success;
    }

    /**
     * Writes the low 16 bits of n in little-endian order by encoding the whole int into a scratch
     * array and copying its first two bytes. Higher bits are dropped, so 70000 is sent as 4464.
     */
    private void writeUInt16(ByteBuffer buffer, int n) {
        byte[] tmp = new byte[4];
        ByteBuffer tempWrapper = ByteBuffer.wrap(tmp);
        tempWrapper.order(ByteOrder.LITTLE_ENDIAN);
        tempWrapper.putInt(n);
        buffer.put(tmp[0]);
        buffer.put(tmp[1]);
    }

    /**
     * Binds this instance to a dongle; a call while a device is held is ignored. Each failure
     * before the endpoints are chosen closes any open connection and clears device so a later call
     * can try again.
     */
    public void attachDevice(UsbDevice dev) {
        if (this.device != null) {
            return;
        }

        LOGGER.info("Starting Sensy USB Consumer IR Initialization.");
        this.device = dev;

        // Try connect to the device or rety a number of times.
        for (int i = 0; i < 10 && this.connection == null; i++) {
            // openDevice is retried up to ten times, stopping at the first non-null connection.
            this.connection = usbManager.openDevice(dev);
        }

        // device is cleared so the check at the top does not block a later attach.
        if (this.connection == null) {
            LOGGER.info("Unable to open the USB Device: " + dev.toString());
            this.device = null;
            return;
        }

        // Find the Consumer IR interface.
        int devCount = this.device.getInterfaceCount();
        UsbInterface usbInterface = null;
        for (int index = 0; index < devCount; index++) {
            UsbInterface tmp = this.device.getInterface(index);

            // Takes the first interface whose class, subclass and protocol are all 0xFF
            // (vendor-specific in USB) and which has exactly four endpoints.
            if (tmp.getInterfaceClass() == 0xFF &&
                    tmp.getInterfaceSubclass() == 0xFF &&
                    tmp.getInterfaceProtocol() == 0xFF &&
                    tmp.getEndpointCount() == 4) {
                usbInterface = tmp;
                break;
            }
        }
        if (usbInterface == null) {
            LOGGER.info("Unable to find the Interface on the USB Device.");
            this.connection.close();
            this.connection = null;
            this.device = null;
            return;
        }

        // Passing true forces the claim by detaching any kernel driver bound to the interface; on
        // failure the instance returns to its unattached state.
        if (!connection.claimInterface(usbInterface, true)) {
            LOGGER.info("Unable to claim the Interface on the USB Device.");
            this.connection.close();
            this.connection = null;
            this.device = null;
            return;
        }

        this.consumerIRInterface = usbInterface;

        LOGGER.info("Claimed usb interface. Doing initial setup.");

        // Now that we got an interface, lets select the points.
        int endpointCount = usbInterface.getEndpointCount();
        // Roles are chosen by transfer type and direction: interrupt IN carries replies, interrupt
        // OUT carries commands, bulk OUT carries pattern data. When several endpoints fit a role,
        // the last one in the loop is kept.
        for (int index = 0; index < endpointCount; index++) {
            UsbEndpoint point = usbInterface.getEndpoint(index);
            if (point.getType() == UsbConstants.USB_ENDPOINT_XFER_INT &&
                    point.getDirection() == UsbConstants.USB_DIR_IN) {
                this.responseEndpoint = point;
            }

            if (point.getType() == UsbConstants.USB_ENDPOINT_XFER_INT &&
                    point.getDirection() == UsbConstants.USB_DIR_OUT) {
                this.commandEndpoint = point;
            }

            if (point.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                    point.getDirection() == UsbConstants.USB_DIR_OUT) {
                this.dataEndpoint = point;
            }
        }

        LOGGER.info("Sensy USB Consumer IR Path is now ready.");
        // Must be set before the version read and reset below, since every command helper returns
        // early while it is false.
        this.isUsable = true;

        int version = readDeviceVersion();
        LOGGER.info("Found device API version: " + version);

        // Version 0 (short or rejected reply) skips the reset; only a positive version leads to a
        // reset to idle.
        if (version > 0) {
            if (!resetDevice()) {
                LOGGER.info("Unable to reset device.");
            } else {
                LOGGER.info("Device was reset.");
            }
        }

        readAndLogDeviceState();

        // Update the UI.
        SensySDK.post(new Runnable() {

            @Override
            public void run() {
                // Runs later through SensySDK.post: IRManager rechecks its IR device, then an
                // IREmitterStatusChangedEvent carrying false goes on the SDK event bus.
                IRManager.getInstance().checkIRDevice();
                LOGGER.info("DB_IR: IREmitterStatusChangedEvent event raised with false");
                SensySDK.getEventBus().post(new IREmitterStatusChangedEvent(false));
            }
        });

    }

    /**
     * Releases the dongle only when the given device equals the attached one; null or any other
     * device is ignored.
     */
    public void detachDevice(UsbDevice device) {
        if (this.device == null) {
            return;
        }

        if (device == null || !device.equals(this.device)) {
            return;
        }

        LOGGER.info("USB Device was removed.");
        // Cleared before the connection is closed so the helpers treat the device as unusable from
        // here on.
        this.isUsable = false;

        if (this.connection != null) {
            // The interface is released before the connection is closed, matching the claim made
            // in attachDevice.
            this.connection.releaseInterface(this.consumerIRInterface);
            this.connection.close();
            this.connection = null;
        }

        this.device = null;
        // Update the UI.
        SensySDK.post(new Runnable() {

            @Override
            public void run() {
                // Same refresh and event as after attach, now reflecting that no dongle is
                // attached.
                IRManager.getInstance().checkIRDevice();
                LOGGER.info("DB_IR: IREmitterStatusChangedEvent event raised with false");
                SensySDK.getEventBus().post(new IREmitterStatusChangedEvent(false));
            }
        });
    }

    @Override
    public String getOutputPath() {
        return "Sensy Consumer IR USB Dongle";
    }

    @Override
    public boolean hasIRSupport() {
        // Reports support whether or not a dongle is attached; isUsable tells whether one
        // currently is.
        return true;
    }

    @Override
    public boolean isUsable() {
        return this.isUsable;
    }

    /**
     * Uploads the pattern bytes on the bulk OUT endpoint with a 4000 ms timeout. Succeeds only
     * when every byte goes in that single call; a short transfer or a negative length returns
     * false.
     */
    public boolean sendData(byte[] data) {
        boolean success = false;
        if (this.isUsable) {
            int length = this.connection.bulkTransfer(this.dataEndpoint, data, data.length, 4000);
            LOGGER.info("Actual Transferred: " + length);
            if (length == data.length) {
                success = true;
            }
        }

        return success;
    }

    @Override
    public boolean supportIRFrequency(int freqency) {
        return true;
    }

    /**
     * Emits one pattern. Each int of data is sent unchanged as a 32-bit little-endian value, and
     * the device is told the byte count, four times the entry count. The steps run in order:
     * configure, start buffering, bulk upload, end buffering, wait for idle; any failed step
     * returns without sending further commands.
     */
    @Override
    public void transmit(int freq, int[] data) {
        if (!this.isUsable) {
            return;
        }

        int byteSize = data.length * 4;
        // The size travels as a 16-bit field, so 16383 entries fit at 65532 bytes, while 16384
        // entries give 65536 and are rejected.
        if (byteSize > 65535) {
            LOGGER.info("Too Large an output buffer: " + byteSize);
            return;
        }

        LOGGER.info("Configuring the device: " + freq + ", " + byteSize);
        if (!configureDevice(freq, byteSize)) {
            LOGGER.info("Unable to configure the device.");
            return;
        }

        readAndLogDeviceState();

        // Entries are packed one by one; an entry of 500 becomes the bytes 0xF4, 0x01, 0x00, 0x00.
        byte[] outputData = new byte[byteSize];
        ByteBuffer dataBuffer = ByteBuffer.wrap(outputData);
        dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int dataIndex=0; dataIndex < data.length; ++dataIndex) {
            dataBuffer.putInt(data[dataIndex]);
        }

        LOGGER.info("Start Buffering");
        if(!startBuffering()) {
            LOGGER.info("Unable to start buffering.");
            return;
        }

        readAndLogDeviceState();

        LOGGER.info("Sending data");
        if (!sendData(outputData)) {
            LOGGER.info("Error sending data");
            return;
        }

        readAndLogDeviceState();

        LOGGER.info("Finish Buffering");
        if( !finishBuffering()) {
            LOGGER.info("Error finishing buffering");
            return;
        }

        readAndLogDeviceState();

        LOGGER.info("Waiting for Idle state");
        // Polls up to 10000 times for STATE_IDLE, logging each snapshot; if idle is never seen,
        // transmit only logs and returns.
        if (!waitForStateLogging(STATE_IDLE, 10000)) {
            LOGGER.info("Emitting was not complete. Loop early exit.");
        }
    }
}
