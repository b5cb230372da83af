/* Stand-in for the outside speech SDK's error (com.xiaomi.ai): no served package. Called members only. */
package com.xiaomi.ai;

public class SpeechError {
    int errType;
    int errCode;
    String errMsg;
    SpeechEngine.ProcessStage stage;

    public SpeechError(int errType, int errCode, String errMsg) {
        this.errType = errType;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /** An error of the stage, its type, code and message filled in afterwards. */
    public SpeechError(SpeechEngine.ProcessStage stage) {
        this.stage = stage;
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
