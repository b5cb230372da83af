/* Stand-in for the outside speech engine's recognition listener (com.iflytek.speech; a binder interface there). */
package com.iflytek.speech;

import android.os.RemoteException;

public interface RecognizerListener {
    void onVolumeChanged(int volume) throws RemoteException;

    void onResult(RecognizerResult result, boolean isLast) throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onBeginOfSpeech() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub implements RecognizerListener {
    }
}
