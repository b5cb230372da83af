package com.xiaomi.f.a;

/**
 * Stand-in for the phone-number SDK's query result: the values the system phone-number service
 * hands back, filled through ResultBuilder.
 */
public final class PhoneNumResult {
    public final int errorCode;
    public final String errorMsg;
    public final String number;
    public final String numberHash;
    public final String iccid;
    public final String token;
    public final boolean verified;
    public final String updateTime;
    public final String copywriter;
    public final String operatorLink;
    public final String traceId;
    public final int subId;
    public final int phoneLevel;

    private PhoneNumResult(ResultBuilder builder) {
        errorCode = builder.errorCode;
        errorMsg = builder.errorMsg;
        number = builder.number;
        numberHash = builder.numberHash;
        iccid = builder.iccid;
        token = builder.token;
        verified = builder.verified;
        updateTime = builder.updateTime;
        copywriter = builder.copywriter;
        operatorLink = builder.operatorLink;
        traceId = builder.traceId;
        subId = builder.subId;
        phoneLevel = builder.phoneLevel;
    }

    @Override
    public String toString() {
        return "PhoneNumResult{errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", subId=" + subId
                + ", verified=" + verified + "}";
    }

    public static final class ResultBuilder {
        public int errorCode;
        public String errorMsg;
        public String number;
        public String numberHash;
        public String iccid;
        public String token;
        public boolean verified;
        public String updateTime;
        public String copywriter;
        public String operatorLink;
        public String traceId;
        public int subId;
        public int phoneLevel;

        public PhoneNumResult build() {
            return new PhoneNumResult(this);
        }
    }
}
