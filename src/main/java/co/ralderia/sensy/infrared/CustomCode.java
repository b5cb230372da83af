/*
 * Holds a protocol ID, a program and a bit string, and runs the program through JITEngine once at
 * construction. The engine produces the carrier frequency and the pulse sequence, which the
 * getters then return unchanged.
 */
package co.ralderia.sensy.infrared;

import android.util.Base64;

import co.ralderia.sensy.infrared.jit.BitString;
import co.ralderia.sensy.infrared.jit.JITEngine;

public class CustomCode implements IBurst {

    private int protocolID;
    private byte []program;

    private int frequency;
    private BitString bitString;
    private PulseSequence pulseSequence;

    public CustomCode(int protocolID, String programData, String data, int numBits) {
        // The string form is Base64-decoded by prepareProgram before delegating.
        this(protocolID, prepareProgram(programData),new BitString(data,numBits));
    }

    public CustomCode(int protocolID, byte[] program, String data, int numBits) {
        this(protocolID,program,new BitString(data,numBits));
    }

    public CustomCode(int protocolID, byte []program, BitString bitString) {
        this.protocolID = protocolID;
        this.program = program;
        this.bitString = bitString;

        // The engine runs eagerly: any exception from it propagates out of the constructor, and
        // its results are cached, never recomputed.
        JITEngine engine = new JITEngine(bitString,this.program);
        engine.run();


        this.frequency = engine.getFrequency();
        this.pulseSequence = engine.getOutput();

    }

    public int getProtocolID() {
        return protocolID;
    }

    public byte[] getProgram() {
        return program;
    }

    public static byte[] prepareProgram(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    public int getBitLength() {
        return bitString.getLength();
    }

    public byte[] getBytes() {
        return bitString.getBytes();
    }

    public int getFrequency() {
        return frequency;
    }

    @Override
    public int getLength() {
        // Counts entries of the generated pulse sequence, not bits; getBitLength gives the bit
        // count.
        return pulseSequence.size();
    }

    @Override
    public PulseSequence getPulseSequence() {
        return pulseSequence;
    }
}
