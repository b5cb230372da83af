/*
 * Sends infrared patterns through the HTC CIRControl controller. The constructor starts the
 * controller with a handler whose callback ignores every message, so transmit results are not
 * observed. Both transmit paths convert a duration pattern to carrier cycle counts with
 * adjustPattern and wrap it in HtcIrData before sending. sendYkCode hands the controller to an
 * external helper instead.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

import android.os.Handler;
import android.os.Message;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.calvirio.devices.ir;

public final class HtcIrSender extends IRManager2 {
    private CIRControl irControl;

    /**
     * new Handler() binds to the looper of the thread running the constructor, so this sender must
     * be built on a thread that has a looper.
     */
    private Handler irHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {

        }
    };

    public HtcIrSender() {
        irControl = new CIRControl(XMRCApplication.getInstance().getApplicationContext(), irHandler);
        irControl.start();
    }

    // Converts durations to carrier cycle counts and drops a trailing unpaired entry
    private static int[] adjustPattern(int frequency, int[] pattern) {
        int cycles[] = new int[pattern.length];
        for (int i = 0; i < cycles.length; i++) {
            // Widening to long keeps the product from overflowing int; at 38000 Hz an entry of 560
            // gives 560*38000/1000000 = 21 cycles, truncated from 21.28.
            cycles[i] = (int) ((long) pattern[i] * frequency / 1000000L);
        }
        if ((cycles.length % 2 != 0) && (cycles.length > 0)) {
            int[] evenCycles = new int[pattern.length - 1];
            System.arraycopy(cycles, 0, evenCycles, 0, evenCycles.length);
            cycles = evenCycles;
        }
        return cycles;
    }

    @Override
    protected final void sendMiirCode(int installFreq, String controlID, String extra) {
        // An empty array from fetchIRCode converts to an empty array and is still transmitted.
        int[] pattern =  Miir.fetchIRCode(XMRCApplication.getInstance().getApplicationContext(),installFreq,controlID,extra);
        int cycles[] = adjustPattern(installFreq, pattern);
        HtcIrData data = new HtcIrData(1, installFreq, cycles);
        irControl.transmitIRCmd(data, false);
    }

    @Override
    protected final void transmit(int sFreq, int[] psPattern) {
        int cycles[] = adjustPattern(sFreq, psPattern);
        HtcIrData data = new HtcIrData(1, sFreq, cycles);
        irControl.transmitIRCmd(data, false);
    }

    @Override
    protected final void sendYkCode(String cmd) {
        ir.getInstance().htctest(XMRCApplication.getInstance().getApplicationContext(), irControl, cmd);
    }
}
