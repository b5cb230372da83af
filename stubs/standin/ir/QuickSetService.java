package standin.ir;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the IR blaster service of the phone maker's QuickSet app ("com.elvora.control.Service" in
 * com.elvora.quicksetsdk.huawei / .letv), as the app binds it with the action "com.elvora.control.IControl".
 * The real service drives the phone's IR blaster; this one answers the transmit call (transaction 18: carrier
 * frequency, pattern in microseconds) with 0 and keeps each pattern that reached the blaster.
 */
public final class QuickSetService extends Binder {
    public static final String DESCRIPTOR = "com.elvora.control.IControl";
    static final int TRANSACTION_TRANSMIT = 18;

    /** Each transmit that reached the blaster: the frequency, then the pattern. */
    public final List<int[]> sent = Collections.synchronizedList(new ArrayList<int[]>());

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != TRANSACTION_TRANSMIT) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        int frequency = data.readInt();
        int[] pattern = data.createIntArray();
        int[] record = new int[pattern.length + 1];
        record[0] = frequency;
        System.arraycopy(pattern, 0, record, 1, pattern.length);
        sent.add(record);
        reply.writeNoException();
        reply.writeInt(0);
        return true;
    }
}
