/*
 * Serves phone-number requests straight from a QueryService without binding any remote service, so
 * setup finishes at once and disconnect does nothing. Lookups and saves are passed through. A
 * RequestException turns into null from query, but into a result built from the exception in
 * queryFromService.
 */
package com.xiaomi.f;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.f.PhoneNumManager.OnSetupListener;
import com.xiaomi.f.a.ErrorCode;
import com.xiaomi.f.a.PhoneNumResult;
import com.xiaomi.f.e.RequestException;
import com.xiaomi.f.e.RequestType;

import java.io.IOException;

final class DirectHandler implements PhoneNumHandler {

    private QueryService source;

    DirectHandler(@NonNull QueryService source) {
        this.source = source;
    }

    @Nullable
    @Override
    public final PhoneNumResult query(int subId, @NonNull RequestType requestType) {
        // A failed lookup is printed and reported as null, so callers of query must handle a null
        // result.
        try {
            return source.query(subId, requestType);
        } catch (RequestException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void disconnect() {
    }

    @Override
    public final void connect(@NonNull OnSetupListener listener) {
        listener.onSetupFinished(ErrorCode.NONE);
    }

    @Override
    public final boolean saveResult(int subId, @NonNull PhoneNumResult result) {
        // subId is not used here; the result alone is handed to the source.
        return source.saveResult(result);
    }

    @Override
    public final PhoneNumResult queryFromService(int subId, @NonNull RequestType requestType)
            throws IOException {
        try {
            return source.queryFromService(subId, requestType);
        } catch (RequestException e) {
            e.printStackTrace();
            // The exception carries a builder for the failure, so the caller gets a result instead
            // of an exception. IOException from the source still propagates.
            return e.resultBuilder.build();
        }
    }
}
