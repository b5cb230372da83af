/*
 * Contract met by DirectHandler and ServiceHandler. connect reports setup through the listener.
 * query, queryFromService and saveResult then work per SIM slot, and disconnect releases whatever
 * connect set up.
 */
package com.xiaomi.f;

import androidx.annotation.NonNull;

import com.xiaomi.f.a.PhoneNumResult;
import com.xiaomi.f.e.RequestType;

import java.io.IOException;

public interface PhoneNumHandler {
    PhoneNumResult query(int slotId, @NonNull RequestType requestType);

    void disconnect();

    void connect(@NonNull PhoneNumManager.OnSetupListener listener);

    boolean saveResult(int slotId, @NonNull PhoneNumResult result);

    PhoneNumResult queryFromService(int slotId, @NonNull RequestType requestType)
            throws IOException;
}
