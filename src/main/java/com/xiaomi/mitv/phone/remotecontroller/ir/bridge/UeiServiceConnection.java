/*
 * Connects to a bound Android service and sends IR patterns to it through raw Binder transactions.
 * bind() asks the system to bind, and the system later calls connection.onServiceConnected, which
 * wraps the IBinder in a ControlBinder stored in bridge. sendCommand forwards through that wrapper
 * and then sleeps for roughly the length of the pattern. Until the connection arrives, sendCommand
 * does nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.util.List;

public final class UeiServiceConnection implements IrBridge {

    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            System.out.println("Honor.onServiceConnected");
            // Runs on the main thread some time after bind(); each new connection replaces the
            // previous wrapper, and a disconnect leaves bridge as it was.
            bridge = new ControlBinder(service);
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            System.out.println("Honor.onServiceDisconnected");
        }

    };
    ControlBinder bridge;

    /**
     * Client proxy written by hand: it marshals the call in the Parcel layout the remote service
     * reads, under the DESCRIPTOR token and transaction code 18.
     */
    public final class ControlBinder {

        public static final String DESCRIPTOR = "com.elvora.control.IControl";
        static final int TRANSACTION_SEND = 18;
        private IBinder binder = null;

        public ControlBinder(IBinder service) {
            binder = service;
        }

        /**
         * Returns the service's int reply, or -1 when any step throws, including a null binder or
         * a remote exception rethrown by readException; both parcels are recycled on every path.
         */
        public int sendCommand(int carrier_frequency,
                int[] patterns) throws RemoteException {
            Parcel reques = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                reques.writeInterfaceToken(ControlBinder.DESCRIPTOR);
                reques.writeInt(carrier_frequency);
                reques.writeIntArray(patterns);
                binder.transact(ControlBinder.TRANSACTION_SEND, reques, reply,
                        0);
                reply.readException();
                return reply.readInt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                reques.recycle();
            }
            return -1;
        }
    }

    /**
     * Scans every installed package with a case-insensitive name match, keeps looping after a hit,
     * and returns false for an empty list.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean hasInstalled = false;
        PackageManager pck = context.getPackageManager();
        List<PackageInfo> pinfo = pck.getInstalledPackages(0);
        for (int j = 0; j < pinfo.size(); j++) {
            if (pinfo.get(j).packageName.equalsIgnoreCase(packageName))
                hasInstalled = true;
        }
        return hasInstalled;
    }
    
    public UeiServiceConnection() {

    }

    @Override
    public final void bind() {
        Intent service = new Intent("com.elvora.control.IControl");
        service.setClassName("", "com.elvora.control.Service"); 
        // Binds through the application context so the binding is not tied to an Activity;
        // unbind() must pass this same connection object.
        XMRCApplication.getInstance().
        getApplicationContext().bindService(service, connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void sendCommand(int carrierFrequency, int[] pattern) {

        if (bridge != null) {
            try {
                long cmdStartTs = System.currentTimeMillis();
                bridge.sendCommand(carrierFrequency, pattern);

                // 按码型总时长扣除发送命令的耗时后休眠
                long cmdUsedTs = System.currentTimeMillis() - cmdStartTs;
                int cmdWaitTs = 0;
                for (int i= 0; i <pattern.length; i++){
                    cmdWaitTs += pattern[i];
                }
                // Worked example: pattern {9000, 4500, 560} sums to 14060; if the send took 20 ms,
                // (14060 - 20) / 1000 gives 14, so the thread sleeps 14 ms. A negative result
                // makes Thread.sleep throw IllegalArgumentException, which the catch below prints.
                int sleep = (int) ((cmdWaitTs - cmdUsedTs)/1000);
                Thread.sleep(sleep, 0);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void unbind() {
        XMRCApplication.getInstance().
        getApplicationContext().unbindService(connection);
    }

    @Override
    public final String getName() {
        return "Honor";
    }
}
