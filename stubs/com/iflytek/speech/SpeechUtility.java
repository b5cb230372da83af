/* Stand-in for the outside speech engine's utility (com.iflytek.speech): the engine is an app of its own that can't
 * be had here; this stand-in reports the one engine of stubs (SpeechRecognizer) as installed, and a store search as
 * the page to get the component from. */
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {
    public static String[] engines = {"iat"};
    private static final SpeechUtility utility = new SpeechUtility();

    public static SpeechUtility getUtility(Context context) {
        return utility;
    }

    public String[] queryAvailableEngines() {
        return engines;
    }

    public String getComponentUrl() {
        return "market://search?q=speech";
    }
}
