package com.xiaomi.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.f.a.ErrorCode;
import com.xiaomi.f.a.PhoneNumResult;
import com.xiaomi.f.e.RequestType;
import com.xiaomi.f.f.ManagerConfig;
import com.xiaomi.simactivate.service.IPhoneNumService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** M11 com.xiaomi.f: number queries of a SIM slot, the verified one through the bound system service. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumManagerTest {
    @Test
    public void verifiedNumberComesFromTheSystemServiceAndTheCachedOneFromTheSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPhoneNumService.Stub system = new IPhoneNumService.Stub() {
            public Bundle fetchPhoneNum(int slot, String token, int slotId, boolean mccChecked) {
                Bundle values = new Bundle();
                values.putString("number", "1380000000" + slotId);
                values.putBoolean("isVerified", true);
                values.putInt("subId", slotId);
                return values;
            }

            public boolean setPhoneNum(int slot, String imsi, String phoneNum) {
                return false;
            }

            public boolean verifyPhoneNum(int slot, String imsi, int flag) {
                return false;
            }

            public boolean isPhoneNumValid(int slot, String imsi, int flag) {
                return false;
            }
        };
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.xiaomi.simactivate.service.ACTION_BIND_SYSTEM_PHONE_SERVICE").setPackage("com.xiaomi.simactivate.service"),
                new ComponentName("com.xiaomi.simactivate.service", "com.xiaomi.simactivate.service.PhoneNumService"), system);
        QueryService source = cachedNumbers();
        PhoneNumManager manager = new PhoneNumManager(new ManagerConfig(2));
        manager.handler = new ServiceHandler(new ServiceConnector(app), source);
        List<ErrorCode> setup = new ArrayList<>();
        manager.handler.connect(setup::add);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ErrorCode.NONE), setup);

        PhoneNumResult verified = manager.querySmsVerifyAsync(1).get(10, TimeUnit.SECONDS);
        assertEquals("13800000001", verified.number);
        assertTrue(verified.verified);
        assertEquals("CACHE of 0", manager.queryCachedNumber(0).get(10, TimeUnit.SECONDS).number);
    }

    /** On a phone without the system number service the bind fails: a verified query fails at once, and the slot still answers its cached one. */
    @Test
    public void withoutTheSystemServiceAVerifiedQueryFailsAndTheSlotStillAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).declareActionUnbindable("com.xiaomi.simactivate.service.ACTION_BIND_SYSTEM_PHONE_SERVICE");
        QueryService source = cachedNumbers();
        PhoneNumManager manager = new PhoneNumManager(new ManagerConfig(1));
        manager.handler = new ServiceHandler(new ServiceConnector(app), source);
        List<ErrorCode> setup = new ArrayList<>();
        manager.handler.connect(setup::add);
        assertEquals(List.of(ErrorCode.UNKNOW), setup);

        try {
            manager.querySmsVerifyAsync(0).get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
        assertEquals("CACHE of 0", manager.queryCachedNumber(0).get(10, TimeUnit.SECONDS).number);
    }

    /** The app's cached numbers: none stored, each slot's from the service named by its request. */
    static QueryService cachedNumbers() {
        return new QueryService() {
            public PhoneNumResult query(int subId, RequestType requestType) {
                return null;
            }

            public boolean saveResult(PhoneNumResult result) {
                return true;
            }

            public PhoneNumResult queryFromService(int subId, RequestType requestType) {
                PhoneNumResult.ResultBuilder cached = new PhoneNumResult.ResultBuilder();
                cached.number = requestType + " of " + subId;
                return cached.build();
            }
        };
    }
}
