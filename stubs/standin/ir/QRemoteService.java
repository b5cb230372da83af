package standin.ir;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.elvora.control.ISetupReadyCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the IR blaster service of LG's QuickSet app ("com.elvora.control.Service" in com.elvora.lg.quicksetsdk),
 * which com.ixsavo.device.IrBlaster binds twice: as "com.elvora.control.IControl" ({@link #control}) and as
 * "com.elvora.control.ISetup" ({@link #setup}). The setup service tells a registered ready callback that it is ready;
 * the control service stops (answers 0) and sends a pattern (transaction 16: count, pattern in microseconds), keeping
 * each pattern. No setup session exists here (the app holds no activation token), and the stand-in activates nothing.
 */
public final class QRemoteService {
    static final int TX_STOP_IR = 4;
    static final int TX_REGISTER_CALLBACK = 11;
    static final int TX_SEND_IR_BY_DEVICE = 16;
    static final int TX_REGISTER_SETUP_READY_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 25;
    static final int TX_UNREGISTER_SETUP_READY_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 26;

    /** Each pattern sent: the count, then the pattern. */
    public final List<int[]> sent = Collections.synchronizedList(new ArrayList<int[]>());

    public final Binder control = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.elvora.control.IControl");
            switch (code) {
                case TX_REGISTER_CALLBACK:
                    reply.writeNoException();
                    return true;
                case TX_STOP_IR:
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                case TX_SEND_IR_BY_DEVICE:
                    int count = data.readInt();
                    int[] pattern = data.createIntArray();
                    int[] record = new int[pattern.length + 1];
                    record[0] = count;
                    System.arraycopy(pattern, 0, record, 1, pattern.length);
                    sent.add(record);
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                default:
                    return false;
            }
        }
    };

    public final Binder setup = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.elvora.control.ISetup");
            switch (code) {
                case TX_REGISTER_SETUP_READY_CALLBACK:
                    IBinder callback = data.readStrongBinder();
                    reply.writeNoException();
                    try {
                        ((ISetupReadyCallback) callback.queryLocalInterface("com.elvora.control.ISetupReadyCallback")).a(0);
                    } catch (android.os.RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                    return true;
                case TX_UNREGISTER_SETUP_READY_CALLBACK:
                    data.readStrongBinder();
                    reply.writeNoException();
                    return true;
                default:
                    return false;
            }
        }
    };
}
