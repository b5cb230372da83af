/* Stand-in for the outside speech engine's recognition result (com.iflytek.speech): the result as JSON text. */
package com.iflytek.speech;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
