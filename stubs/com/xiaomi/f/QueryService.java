package com.xiaomi.f;

import com.xiaomi.f.a.PhoneNumResult;
import com.xiaomi.f.e.RequestException;
import com.xiaomi.f.e.RequestType;

import java.io.IOException;

/**
 * Stand-in for the phone-number SDK's local number source, which the SDK hands to its handlers:
 * the members they call.
 */
public interface QueryService {
    PhoneNumResult query(int subId, RequestType requestType) throws RequestException;

    boolean saveResult(PhoneNumResult result);

    PhoneNumResult queryFromService(int subId, RequestType requestType) throws RequestException, IOException;
}
