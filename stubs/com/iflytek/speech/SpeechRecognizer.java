/* Stand-in for the outside speech engine's recognizer (com.iflytek.speech): no served package, and recognition is the
 * engine app's work. The microphone is a queue of phrases (say(..)); a session hands the phrase said on as the
 * engine's JSON result ({"ws":[{"cw":[{"w":..}]}]}), at start if it was said before, else at stop; a stop with
 * nothing said reports an error. Callbacks come on the main looper, as the engine's binder calls would. */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class SpeechRecognizer implements ISpeechModule {
    public static final int ERROR_NO_MATCH = 10118;
    private static final Queue<String> microphone = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    public final Map<String, String> parameters = new HashMap<>();
    private boolean listening;
    private boolean destroyed;

    /** What the user says next into the microphone. */
    public static synchronized void say(String phrase) {
        microphone.add(phrase);
    }

    private static synchronized String heard() {
        return microphone.poll();
    }

    public SpeechRecognizer(Context context, final InitListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInit(SpeechRecognizer.this, SpeechUtility.engines.length > 0 ? 0 : 21001); // no engine on the phone: it fails
                }
            }
        });
    }

    @Override
    public int setParameter(String key, String value) {
        parameters.put(key, value);
        return 0;
    }

    public int startListening(final RecognizerListener listener) {
        if (destroyed) {
            return -1;
        }
        listening = true;
        final String phrase = heard();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onBeginOfSpeech();
                    if (phrase != null) {
                        finish(listener, phrase);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    public int stopListening(final RecognizerListener listener) {
        if (destroyed || !listening) {
            return -1;
        }
        final String phrase = heard();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (phrase != null) {
                        finish(listener, phrase);
                    } else if (listening) {
                        listening = false;
                        listener.onEndOfSpeech();
                        listener.onError(ERROR_NO_MATCH);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    private void finish(RecognizerListener listener, String phrase) throws RemoteException {
        listening = false;
        listener.onVolumeChanged(Math.min(30, phrase.length() * 3));
        listener.onEndOfSpeech();
        try {
            JSONArray ws = new JSONArray();
            ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", phrase))));
            listener.onResult(new RecognizerResult(new JSONObject().put("ws", ws).toString()), true);
        } catch (JSONException e) {
            listener.onError(ERROR_NO_MATCH);
        }
    }

    public void cancel(RecognizerListener listener) {
        listening = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void destory() {
        cancel(null);
        destroyed = true;
    }

    public boolean isListening() {
        return listening;
    }
}
