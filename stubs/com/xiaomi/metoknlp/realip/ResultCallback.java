package com.xiaomi.metoknlp.realip;

/**
 * Stand-in for the location SDK's report listener: gets each report as JSON text.
 */
public interface ResultCallback {
    void onResult(String result);
}
