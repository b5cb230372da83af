package co.ralderia.sensy.infrared.bluetooth;

import co.ralderia.sensy.infrared.BurstSequence;
import co.ralderia.sensy.infrared.Code;
import co.ralderia.sensy.infrared.CustomCode;
import co.ralderia.sensy.infrared.Gap;
import co.ralderia.sensy.infrared.IBurst;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The bursts of one key press for the BLE remote, as characteristic writes. Each burst is one
 * write whose first byte is its id: a protocol code's type, GAP_ID for a gap, or the custom
 * protocol's id; a custom protocol's program goes first in writes of at most WRITE_SIZE bytes.
 */
public class BLETransaction {
    static final byte GAP_ID = (byte) 0x7f;
    static final int WRITE_SIZE = 20;

    private final List<IBurst> bursts = new ArrayList<>();
    private CustomCode customCode;

    public void add(BurstSequence sequence) {
        for (IBurst burst : sequence.getBursts()) {
            bursts.add(burst);
            if (burst instanceof CustomCode && customCode == null) {
                customCode = (CustomCode) burst;
            }
        }
    }

    public boolean needsCustomProtocol() {
        return customCode != null;
    }

    public int getCustomProtocolID() {
        return customCode != null ? customCode.getProtocolID() : -1;
    }

    public Enumeration<byte[]> getProtocolEnumerator() {
        List<byte[]> writes = new ArrayList<>();
        byte[] program = customCode != null ? customCode.getProgram() : new byte[0];
        for (int offset = 0; offset < program.length; offset += WRITE_SIZE) {
            byte[] chunk = new byte[Math.min(WRITE_SIZE, program.length - offset)];
            System.arraycopy(program, offset, chunk, 0, chunk.length);
            writes.add(chunk);
        }
        return Collections.enumeration(writes);
    }

    public Enumeration<byte[]> getEnumerator() {
        List<byte[]> writes = new ArrayList<>();
        for (IBurst burst : bursts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (burst instanceof Code) {
                Code code = (Code) burst;
                out.write(code.type);
                out.write(code.length);
                out.write(ByteBuffer.allocate(8).putLong(code.data).array(), 0, 8);
            } else if (burst instanceof Gap) {
                Gap gap = (Gap) burst;
                out.write(GAP_ID);
                out.write(ByteBuffer.allocate(8).putInt(gap.frequency).putInt(gap.length).array(), 0, 8);
            } else if (burst instanceof CustomCode) {
                CustomCode code = (CustomCode) burst;
                byte[] data = code.getBytes();
                out.write(code.getProtocolID());
                out.write(code.getBitLength());
                out.write(data, 0, data.length);
            } else {
                continue;
            }
            writes.add(out.toByteArray());
        }
        return Collections.enumeration(writes);
    }
}
