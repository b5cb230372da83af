/*
 * Receives chunks read by SelectorReader, then onClosed when reading ends.
 */
package com.evlerio.network.socket;

public interface DataListener {
    void onData(final byte[] data);
    void onClosed();
}
