package com.xiaomi.f.e;

import com.xiaomi.f.a.PhoneNumResult;

/**
 * Stand-in for the phone-number SDK's query failure; it carries the builder of the result that
 * tells the caller why.
 */
public class RequestException extends Exception {
    public final PhoneNumResult.ResultBuilder resultBuilder;

    public RequestException(PhoneNumResult.ResultBuilder resultBuilder) {
        super(resultBuilder.errorMsg);
        this.resultBuilder = resultBuilder;
    }
}
