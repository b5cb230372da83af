/* Stand-in for the outside speech SDK's understanding listener (com.xiaomi.ai): called members only. */
package com.xiaomi.ai;

public interface NlpListener {
    void onResult(SpeechResult result);

    void onError(SpeechError error);
}
