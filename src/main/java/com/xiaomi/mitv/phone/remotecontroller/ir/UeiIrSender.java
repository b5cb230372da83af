/*
 * Sends infrared patterns through an external control service reached as a bound Android service.
 * The constructor starts an asynchronous bind with BIND_AUTO_CREATE, using the connection held by
 * the UeiServiceConnection field. Both transmit paths hand the frequency and pattern straight to
 * that object with no cycle-count conversion. sendYkCode passes it to an external helper instead.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.ir.bridge.UeiServiceConnection;
import com.calvirio.devices.ir;

public final class UeiIrSender extends IRManager2 {

    /**
     * Created at field initialisation, before the constructor runs, so its connection object
     * exists when bindService is called.
     */
    private UeiServiceConnection ser = new UeiServiceConnection();

    public UeiIrSender() {
        Intent intent=new Intent("com.elvora.control.IControl");
        intent.setClassName("com.elvora.quicksetsdk.huawei", "com.elvora.control.Service");
        XMRCApplication.getInstance().getApplicationContext().bindService(intent, ser.connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final boolean hasIrEmitter() {
        // Reports an emitter without checking the device or whether the bind succeeded.
        return true;
    }

    @Override
    protected final void sendMiirCode(int installFreq, String controlID, String extra) {
        int[] pattern = Miir.fetchIRCode(XMRCApplication.getInstance().getApplicationContext(), installFreq, controlID, extra);
        ser.sendCommand(installFreq,pattern);
    }

    @Override
    protected final void transmit(int sFreq, int[] psPattern) {
        ser.sendCommand(sFreq,psPattern);
    }

    @Override
    protected final void sendYkCode(String cmd) {

        ir.getInstance().honor6test(XMRCApplication.getInstance().getApplicationContext(),ser, cmd);
    }
}
