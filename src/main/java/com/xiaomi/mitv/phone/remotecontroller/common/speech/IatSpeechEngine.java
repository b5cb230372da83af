/*
 * Implements continuous dictation on a SpeechRecognizer: init builds the recognizer and applies
 * fixed parameters, startListening begins a session and sets the listening flag, and the shared
 * listener forwards volume and parsed text to the base callbacks. While the flag stays set, a
 * final result or an error posts a restart of the recognizer 150 ms later on the handler, so
 * recognition loops until stopListening clears the flag and removes pending restarts. release
 * cancels and destroys the recognizer and clears the flag.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.speech;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class IatSpeechEngine extends BaseSpeechEngine {

	private static final String TAG3 = "IatIflySpeech";
	SpeechRecognizer recognizer;
	/**
	 * Set only after a successful start and cleared by stop and release; every delayed restart
	 * checks it, so a stop that lands before the delay expires prevents the restart.
	 */
	AtomicBoolean listening = new AtomicBoolean(false);
	private Handler handler;

	public IatSpeechEngine(Context context) {
		super(context);
		// The no-argument Handler binds to the looper of the constructing thread, so restarts run
		// on that thread, and construction needs a thread that has a looper.
		handler = new Handler();
	}

	@Override
	public final void release() {
		// A second call does nothing because recognizer is nulled here; any restart still queued
		// then finds a null recognizer and skips.
		if (recognizer != null) {
			recognizer.cancel(listener);
			recognizer.destory();
			listening.set(false);
			recognizer = null;
		}

	}

	@Override
	public final void init(InitCallback callback) {
		recognizer = new SpeechRecognizer(context, new CallbackInitListener(
				callback));
		applyDefaultParameters();
	}

	@Override
	public final int startListening() {
		// Returns -1 when init has not run; otherwise it returns the recognizer's code, and only 0
		// sets the listening flag.
		int result = -1;
		if(recognizer!=null){
			result = recognizer.startListening(listener);
		}
		if(result == 0){
			listening.set(true);
		}
		return result;
	}

	@Override
	public final int stopListening() {
		// Clearing the flag first and then dropping all handler messages keeps any queued restart
		// from reopening the session.
		listening.set(false);
		new StringBuilder("stoplisten,listening :").append(listening.get());
		handler.removeCallbacksAndMessages(null);
		return recognizer != null ? recognizer.stopListening(listener) : -1;
	}

	@Override
	public final boolean isListening() {
		return listening.get();
	}

	@Override
	public final ISpeechModule getSpeechModule() {

		return recognizer;
	}
	
	/**
	 * Joins the first candidate word of every segment:
	 * {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} yields "ab". Malformed JSON or a missing key
	 * ends the loop, prints the trace and returns whatever text was gathered so far, possibly
	 * empty.
	 */
	static String parseResult(String rawResult) {
        // 解析结果，此处示例只获取了识别结果的第一条候选词
        StringBuffer resultText = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(rawResult);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                resultText.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        return resultText.toString();
    }

	RecognizerListener listener = new RecognizerListener.Stub() {

		@Override
		public final void onVolumeChanged(int volume) throws RemoteException {
			if (volumeCallback != null) {
				volumeCallback.onVolumeChanged(volume);

			}
		}

		@Override
		public final void onResult(RecognizerResult results, boolean isLast)
				throws RemoteException {
			if (results != null) {
				new StringBuilder("recognizer result：")
						.append(results.getResultString()).append(",islast : ")
						.append(isLast).append(",needlisten : ")
						.append(listening.get());
				// An empty raw string skips parsing and is passed on unchanged, while a null
				// results object triggers onNoResult instead.
				String result = results.getResultString();
				if (!TextUtils.isEmpty(results.getResultString())) {
					result = parseResult(results
							.getResultString());
				}

				if (resultCallback != null) {
					resultCallback.onResult(result);
				}
			} else {
				if (resultCallback != null) {
					resultCallback.onNoResult();
				}
			}
			// Restarts only after the last chunk of a session and only while still listening; the
			// runnable rechecks both the flag and the recognizer, because stop or release may
			// happen during the 150 ms delay.
			if (listening.get() && isLast) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (listening.get() && recognizer != null) {
							recognizer.startListening(listener);
						}
					}
				}, 150);
			}

		}

		@Override
		public final void onEndOfSpeech() throws RemoteException {
		}

		@Override
		public final void onBeginOfSpeech() throws RemoteException {

		}

		// Any error reports no result, then restarts after 150 ms just as a final result does, so
		// an error does not end continuous listening while the flag is set.
		@Override
		public final void onError(int errorCode) throws RemoteException {
			if (resultCallback != null) {
				resultCallback.onNoResult();
			}
			if (listening.get()) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (listening.get() && recognizer != null) {
							recognizer.startListening(listener);
						}
					}
				}, 150);
			}
		}

	};
	
	/**
	 * Fixed defaults: Mandarin Chinese, the iat domain, vad_bos and vad_eos both at 5000, and
	 * asr_ptt=0 in params.
	 */
	private void applyDefaultParameters(){
		// 设置参数
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("vad_bos", "5000");
		recognizer.setParameter("accent", "mandarin");
		recognizer.setParameter("domain", "iat");// 域名： iat
		recognizer.setParameter("vad_eos", "5000");
		recognizer.setParameter("params", "asr_ptt=0");
	}
	
	/**
	 * Posts the same delayed restart that the listener builds inline; the runnable rechecks the
	 * flag and the recognizer when it runs.
	 */
	private void scheduleRestart() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (listening.get() && recognizer != null) {
					recognizer.startListening(listener);
				}
			}
		}, 150);
	}
	
	


}
