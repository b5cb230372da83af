/*
 * Contract for an IR sender: bind it, send patterns at a carrier frequency, unbind it, and report
 * its name.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.bridge;

public abstract interface IrBridge {
    
    public abstract void bind();
    public abstract void unbind();
    public abstract void sendCommand(int carrier_frequency, int[] data);
    public abstract String getName();
}
