/* Stand-in for the outside speech engine's init listener (com.iflytek.speech): status 0 is success. */
package com.iflytek.speech;

public interface InitListener {
    void onInit(ISpeechModule module, int status);
}
