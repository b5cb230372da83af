/*
 * Interprets a byte program that turns the bits of a BitString into an infrared PulseSequence. run
 * decodes each instruction byte into a 5-bit opcode and a 3-bit variant, reads big-endian
 * operands, and advances pc by the instruction size. Instructions share a bit cursor, four
 * lookup-table slots mapping bit groups to mark/space pairs, and a multiplier for scaled emits;
 * the frequency is only stored for getFrequency.
 */
package co.ralderia.sensy.infrared.jit;

import android.util.Pair;

import co.ralderia.sensy.infrared.PulseSequence;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JITEngine {
    /**
     * Opcodes fill the top five bits of an instruction byte; 12 and any value above 13 make run
     * throw.
     */
    public static final int OP_SET_FREQUENCY = 0;
    public static final int OP_SET_POSITION = 1;
    public static final int OP_BEGIN_LOOP = 2;
    public static final int OP_END_LOOP = 3;
    public static final int OP_CREATE_TABLE = 4;
    public static final int OP_SET_MULTIPLIER = 5;
    public static final int OP_EMIT_MARK = 6;
    public static final int OP_EMIT_SPACE = 7;
    public static final int OP_EMIT_BITS_MULTIPLIED = 8;
    public static final int OP_EMIT_BITS_UNMULTIPLIED = 9;
    public static final int OP_EMIT_ALL_MULTIPLIED = 10;
    public static final int OP_EMIT_ALL_UNMULTIPLIED = 11;
    public static final int OP_SKIP_BITS = 13;

    private Table[] tables = new Table[4];
    private Register accumulator;
    /**
     * Starts at 1 so scaled emits equal the raw values until SET_MULTIPLIER runs.
     */
    private int multiplier = 1;
    private int frequency = 0;
    private ByteBuffer program;
    private PulseSequence output;
    private int pc = 0;

    public JITEngine(BitString src, byte[] insns) {
        accumulator = new Register(src);
        output = new PulseSequence();
        program = ByteBuffer.wrap(insns);
        pc = 0;
    }

    /**
     * Bits per lookup come from the entry count: 4 pairs give round(log2 4) = 2; Table rejects
     * other counts, e.g. 6 rounds to 3 but 2^3 is 8.
     */
    private void createTable(int tableId, List<Pair<Integer, Integer>> lambda) {
        int size = (int) Math.round(Math.log(lambda.size()) / Math.log(2));
        tables[tableId] = new Table(size, lambda);
    }

    /**
     * Emits one pair per table-wide slice until the cursor reaches the end; a final slice shorter
     * than the width is looked up with fewer bits.
     */
    private void emitAll(int tableId, int factor) {
        Table table = tables[tableId];
        accumulator.setSliceSize(table.getLength());
        while (!accumulator.done()) {
            writePair(table.lookup(accumulator.take()), factor);
        }
    }

    private void emitAll(int tableId, boolean multiplied) {
        emitAll(tableId, multiplied ? multiplier : 1);
    }

    /**
     * Emits size / width pairs, so 16 bits with a 2-bit table are 8 lookups; throws on a size that
     * is not a multiple of the width or on running out of bits, keeping pairs already written.
     */
    private void emitBits(int size, int tableId, int factor) {
        Table table = tables[tableId];
        accumulator.setSliceSize(table.getLength());
        if (size % table.getLength() != 0) {
            throw new IllegalArgumentException("size should be a multiple of table size");
        }
        int count = size / table.getLength();
        for (int i = 0; i < count; ++ i) {
            if (accumulator.done()) {
                throw new IllegalArgumentException("Unable to emit bits for size: " + Integer.toString(size));
            }
            writePair(table.lookup(accumulator.take()), factor);
        }
    }

    private void emitBits(int size, int tableId, boolean multiplied) {
        emitBits(size, tableId, multiplied ? multiplier : 1);
    }

    private void emitMark(int time, boolean multiplied) {
        if (multiplied) {
            output.mark(time * multiplier);
        } else {
            output.mark(time);
        }
    }

    private void emitSpace(int time, boolean multiplied) {
        if (multiplied) {
            output.space(time * multiplier);
        } else {
            output.space(time);
        }
    }

    /**
     * Reads a count byte, then that many signed byte pairs, or signed big-endian short pairs when
     * the variant's 4 bit is set. Returns the operand size without the opcode byte: 3 pairs take 1
     * + 6 bytes, or 1 + 12 with shorts.
     */
    private int readAndCreateTable(int type) {
        boolean shortEntries = false;
        if ((type & 4) == 4) {
            shortEntries = true;
        }
        int tableId = type & 3;
        int tableLength = program.get();
        tableLength &= 0xFF;
        int nbytes = tableLength * 2 + 1;
        int obytes;
        if (shortEntries) {
            obytes = tableLength * 2;
            nbytes += obytes;
        }
        List<Pair<Integer, Integer>> tableLambda = new ArrayList<>();
        for (int i = 0; i < tableLength; ++ i) {
            if (shortEntries) {
                short first = program.getShort();
                short second = program.getShort();
                tableLambda.add(new Pair<>((int)first, (int)second));
            } else {
                byte first = program.get();
                byte second = program.get();
                tableLambda.add(new Pair<>((int)first, (int)second));
            }
        }
        createTable(tableId, tableLambda);
        return nbytes;
    }

    private void setFrequency(int f) {
        frequency = f;
    }

    private void setMultiplier(int mult) {
        multiplier = mult;
    }

    private void setPosition(int location) {
        accumulator.setPosition(location);
    }

    private void skipBits(int distance) {
        if (distance < 0) {
            accumulator.retreat(-distance);
        }
        if (distance > 0) {
            accumulator.advance(distance);
        }
    }

    /**
     * A pair (3, -5) with factor 100 emits a 300 mark then a 500 space.
     */
    private void writePair(Pair<Integer, Integer> pair, int factor) {
        writeValue(pair.first * factor);
        writeValue(pair.second * factor);
    }

    /**
     * The sign picks mark or space and zero emits nothing, so a table entry can yield a single
     * pulse.
     */
    private void writeValue(int val) {
        if (val > 0) {
            output.mark(val);
        }
        if (val < 0) {
            output.space(-val);
        }
    }

    public final int getFrequency() { return frequency; }

    public final PulseSequence getOutput() { return output; }

    /**
     * loops maps each active BEGIN_LOOP offset to its remaining count. An operand past the buffer
     * limit makes ByteBuffer throw BufferUnderflowException.
     */
    public final void run() {
        Map<Integer, Integer> loops = new HashMap<Integer, Integer>();
        int nbytes = 0;
        while (program.limit() > pc) {
            int type, operand, mult;
            boolean backwards;
            // The buffer is re-seeked to pc because END_LOOP moves pc without moving the buffer;
            // this copy is the current instruction's start offset.
            int pc = this.pc;
            ((Buffer) program).position(pc);
            int instruction = program.get();
            instruction &= 0xFF;
            // Byte 0x31 gives opcode 6 (EMIT_MARK) and variant 1.
            int opcode = instruction >> 3;
            int variant = instruction & 0x7;
            switch (opcode) {
            case OP_SET_FREQUENCY:
                int f = program.get();
                // Unsigned 16-bit big-endian: bytes 0x94 0x70 give 38000.
                f &= 0xFF; f <<= 8; f |= (program.get() & 0xFF);
                setFrequency(f);
                nbytes = 3;
                break;
            case OP_SET_POSITION:
                // Variant 0 reads a one-byte position, any other variant two bytes; the cursor
                // clamps it to the bit string.
                if (variant == 0) {
                    operand = program.get();
                    operand &= 0xFF;
                    nbytes = 2;
                } else {
                    operand = program.get();
                    operand &= 0xFF; operand <<= 8; operand |= (program.get() & 0xFF);
                    nbytes = 3;
                }
                setPosition(operand);
                break;
            case OP_BEGIN_LOOP:
                // The loop is keyed by this instruction's offset and counts down from the variant,
                // so at most 7 passes; an active loop may not be begun again.
                if (loops.containsKey(pc)) {
                    throw new IllegalArgumentException("Loop is already defined");
                }
                loops.put(pc, variant);
                nbytes = 1;
                break;
            case OP_END_LOOP:
                // The offset byte counts back to one past BEGIN_LOOP: with BEGIN_LOOP at 10 and
                // END_LOOP at 20 the byte is 9, so target is 20 - 9 - 1 = 10.
                int target = this.pc - program.get();
                target -= 1;
                if (! loops.containsKey(target)) {
                    throw new IllegalArgumentException("Loop jump target is undefined");
                }
                int counter = loops.get(target);
                counter -= 1;
                // While passes remain, pc goes to BEGIN_LOOP and nbytes 1 steps just past it,
                // rerunning the body without re-registering; variant 3 runs it 3 times, 0 or 1
                // once. On exit the entry is removed so an outer loop can begin it again, and the
                // two-byte END_LOOP is skipped.
                if (counter > 0) {
                    loops.put(target, counter);
                    this.pc = target;
                    nbytes = 1;
                } else {
                    loops.remove(target);
                    nbytes = 2;
                }
                break;
            case OP_CREATE_TABLE:
                nbytes = 1;
                // The opcode byte is added here; the helper counts only operand bytes.
                nbytes += readAndCreateTable(variant);
                break;
            case OP_SET_MULTIPLIER:
                if (variant == 1) {
                    mult = program.get();
                    mult &= 0xFF; mult <<= 8; mult |= (program.get() & 0xFF);
                    nbytes = 3;
                }
                else {
                    mult = program.get();
                    mult &= 0xFF;
                    nbytes = 2;
                }
                setMultiplier(mult);
                break;
            case OP_EMIT_MARK:
                // The variant's 4 bit scales by the multiplier; low bits equal to 1 select a
                // 16-bit operand, anything else one byte.
                boolean multiplied = (variant & 4) == 4;
                type = variant & 3;
                if (type == 1) {
                    operand = program.get();
                    operand &= 0xFF; operand <<= 8; operand |= (program.get() & 0xFF);
                    nbytes = 3;
                } else {
                    operand = program.get();
                    operand &= 0xFF;
                    nbytes = 2;
                }
                emitMark(operand, multiplied);
                break;
            case OP_EMIT_SPACE:
                multiplied = (variant & 4) == 4;
                type = variant & 3;
                if (type == 1) {
                    operand = program.get();
                    operand &= 0xFF; operand <<= 8; operand |= (program.get() & 0xFF);
                    nbytes = 3;
                } else {
                    operand = program.get();
                    operand &= 0xFF;
                    nbytes = 2;
                }
                emitSpace(operand, multiplied);
                break;
            case OP_EMIT_BITS_MULTIPLIED:
            case OP_EMIT_BITS_UNMULTIPLIED:
                // Variant bits 2-1 pick the table and bit 0 selects a 16-bit bit count.
                multiplied = opcode == OP_EMIT_BITS_MULTIPLIED;
                type = variant >> 1;
                variant &= 1;
                if (variant == 1) {
                    operand = program.get();
                    operand &= 0xFF; operand <<= 8; operand |= (program.get() & 0xFF);
                    nbytes = 3;
                } else {
                    operand = program.get();
                    operand &= 0xFF;
                    nbytes = 2;
                }
                emitBits(operand, type, multiplied);
                break;
            case OP_EMIT_ALL_MULTIPLIED:
            case OP_EMIT_ALL_UNMULTIPLIED:
                multiplied = opcode == OP_EMIT_ALL_MULTIPLIED;
                type = variant;
                nbytes = 1;
                emitAll(type, multiplied);
                break;
            case OP_SKIP_BITS:
                // The variant's 4 bit reverses the move; the cursor clamps the result to the bit
                // string.
                backwards = (variant & 4) == 4;
                type = variant & 3;
                if (type == 1) {
                    operand = program.get();
                    operand &= 0xFF; operand <<= 8; operand |= (program.get() & 0xFF);
                    nbytes = 3;
                } else {
                    operand = program.get();
                    operand &= 0xFF;
                    nbytes = 2;
                }
                if (backwards) {
                    operand = -operand;
                }
                skipBits(operand);
                break;
            default:
                throw new IllegalArgumentException("Unsupported opcode");
            }
            this.pc += nbytes;
        }
    }
}
