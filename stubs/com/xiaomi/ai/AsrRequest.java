/* Stand-in for the outside speech SDK's recognition request (com.xiaomi.ai): called members only. */
package com.xiaomi.ai;

public class AsrRequest {
    boolean useVad;
    String lang = "zh-CN";

    public void setUseVad(boolean useVad) {
        this.useVad = useVad;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
