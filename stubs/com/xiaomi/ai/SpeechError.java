/* Stand-in for the outside speech SDK's error (com.xiaomi.ai): no served package. Called members only. */
package com.xiaomi.ai;

public class SpeechError {
    private final int errType;
    private final int errCode;
    private final String errMsg;

    public SpeechError(int errType, int errCode, String errMsg) {
        this.errType = errType;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrType() {
        return errType;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "SpeechError " + errType + "/" + errCode + ": " + errMsg;
    }
}
