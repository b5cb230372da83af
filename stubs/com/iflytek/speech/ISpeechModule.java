/* Stand-in for the outside speech engine's module (com.iflytek.speech, no served package): called members only. */
package com.iflytek.speech;

public interface ISpeechModule {
    int setParameter(String key, String value);
}
