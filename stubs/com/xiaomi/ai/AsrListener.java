/* Stand-in for the outside speech SDK's recognition listener (com.xiaomi.ai): called members only. */
package com.xiaomi.ai;

public interface AsrListener {
    void onResults(SpeechResult result);

    void onPartialResults(SpeechResult result);

    void onError(SpeechError error);

    class SimpleAsrListener implements AsrListener {
        @Override
        public void onResults(SpeechResult result) {
        }

        @Override
        public void onPartialResults(SpeechResult result) {
        }

        @Override
        public void onError(SpeechError error) {
        }
    }
}
