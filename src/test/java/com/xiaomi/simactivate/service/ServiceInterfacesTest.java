package com.xiaomi.simactivate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.xmsf.push.service.IStatService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M11 simactivate/xmsf: calls through the AIDL proxies reach the service's stub with their arguments and answers. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInterfacesTest {

    /** A binder of another process: no local interface, so asInterface hands out the proxy. */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void phoneNumberServiceAnswersThroughTheProxy() throws Exception {
        final List<String> calls = new ArrayList<>();
        IPhoneNumService.Stub stub = new IPhoneNumService.Stub() {
            public boolean setPhoneNum(int slot, String imsi, String phoneNum) {
                calls.add("set " + slot + " " + imsi + " " + phoneNum);
                return true;
            }

            public Bundle fetchPhoneNum(int slot, String withImsi, int issuccess, boolean mccChecked) {
                Bundle b = new Bundle();
                b.putString("phone", "1380000" + slot + (mccChecked ? "c" : ""));
                return b;
            }

            public boolean verifyPhoneNum(int slot, String imsi, int flag) {
                return flag == 1;
            }

            public boolean isPhoneNumValid(int slot, String imsi, int flag) {
                return false;
            }
        };
        IPhoneNumService service = IPhoneNumService.Stub.asInterface(remote(stub));
        assertNotSame(stub, service);
        assertTrue(service.setPhoneNum(1, "460001", "13800001111"));
        assertEquals("[set 1 460001 13800001111]", calls.toString());
        assertEquals("13800002c", service.fetchPhoneNum(2, "460001", 0, true).getString("phone"));
        assertTrue(service.verifyPhoneNum(0, "460001", 1));
        assertEquals(false, service.isPhoneNumValid(0, "460001", 1));
    }

    @Test
    public void statServiceRecordsThroughTheProxy() throws Exception {
        final List<String> stats = new ArrayList<>();
        IStatService.StatServiceStub stub = new IStatService.StatServiceStub() {
            public void recordStat(String stat) {
                stats.add(stat);
            }
        };
        IStatService.StatServiceStub.asInterface(remote(stub)).recordStat("push_arrived");
        assertEquals("[push_arrived]", stats.toString());
    }
}
