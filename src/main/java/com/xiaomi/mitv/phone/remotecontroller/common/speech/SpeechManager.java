/*
 * Drives a SpeechRecognizer directly, outside the BaseSpeechEngine hierarchy: init creates the
 * recognizer with an InitListener wrapper and applies fixed parameters, start and stop pass the
 * shared listener, and release cancels the session and destroys the recognizer. The listener
 * parses each non-empty result into text with parseResultText. Setters store callbacks for listen,
 * error and end events. Availability and the component download page come from SpeechUtility for
 * the stored Context.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.speech;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SpeechManager {

	private static final String TAG = "IflySpeechManager";
	private Context context;
	private ListenCallback listenCallback;
	private ErrorCallback errorCallback;
	private EndCallback endCallback;
	/**
	 * Null until init; most methods check for null first, but setSilenceTimeout and
	 * applyDefaultParameters assume init has already run.
	 */
	private SpeechRecognizer recognizer;
	
	public interface ListenCallback {
		void onStart();

		void onStop();
	}

	public interface ErrorCallback {
		void onError2();
	}
	
	

	private SpeechManager(Context context) {
		this.context = context;

	}

	/**
	 * Cancels any session on the shared listener before destroying the recognizer; the field keeps
	 * its reference afterwards.
	 */
	private void release() {
		if (recognizer != null) {
			recognizer.cancel(listener);
			recognizer.destory();
		}

	}
	public interface EndCallback {
		void onEnd();
	}
	
	public interface InitStateCallback{
		void onSuccess();
		void onFailure();
	}
	
	
	/**
	 * Wraps the InitStateCallback passed to init as the recognizer's InitListener.
	 */
	private final static class ManagerInitListener implements InitListener{
		
		private InitStateCallback callback;
		public ManagerInitListener(InitStateCallback callback) {
			this.callback = callback;
		}

		@Override
		public final void onInit(ISpeechModule module, int status) {
			if(callback== null){
				return;
			}
		}
		
	}


	/**
	 * With no recognizer this throws NullPointerException; the int goes in as its decimal string
	 * under vad_eos.
	 */
	private void setSilenceTimeout(int second) {
		recognizer.setParameter("vad_eos", String.valueOf(second));
	}
	



	private void init(InitStateCallback callback) {
		recognizer = new SpeechRecognizer(context, new ManagerInitListener(callback));
		applyDefaultParameters();
	}

	private void setListenCallback(ListenCallback callback) {
		listenCallback = callback;
	}

	private void setErrorCallback(ErrorCallback callback) {
		errorCallback = callback;
	}
	
	private void setEndCallback(EndCallback callback){
		endCallback = callback;
	}
	
	private void setPttMode(boolean hasPtt){
		if(recognizer!=null){
			recognizer.setParameter("params", "asr_ptt="+hasPtt);
		}
	}

	/**
	 * Returns -1 when init has not run, otherwise the recognizer's own code; no listening flag is
	 * kept here, because isListening asks the recognizer directly.
	 */
	private int startListening() {
		if (recognizer != null) {
			return recognizer.startListening(listener);
		}
		return -1;
	}
	
	

	private void setDomain(String domain) {
		if (recognizer != null) {
			recognizer.setParameter("domain", domain);
		}
	}

	private int stopListening() {
		return recognizer != null ? recognizer.stopListening(listener) : -1;
	}

	/**
	 * False before init; otherwise the recognizer reports its own state.
	 */
	private boolean isListening() {
		return recognizer != null && recognizer.isListening();
	}

	private void applyDefaultParameters() {
		// 设置参数
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("vad_bos", "5000");
		recognizer.setParameter("accent", "mandarin");
		recognizer.setParameter("domain", "iat");// 域名： iat
		recognizer.setParameter("vad_eos", "5000");
		recognizer.setParameter("params", "asr_ptt=0");
	}

	/**
	 * One listener instance is shared by start, stop and cancel, so the recognizer sees the same
	 * object on each call.
	 */
	private RecognizerListener listener = new RecognizerListener.Stub() {

		@Override
		public final void onVolumeChanged(int volume) throws RemoteException {

		}

		@Override
		public final void onResult(RecognizerResult results, boolean isLast)
				throws RemoteException {
			if (results != null) {
				new StringBuilder("recognizer result：")
						.append(results.getResultString()).append(",islast : ")
						.append(isLast);
				// Empty result strings skip parsing; otherwise the text becomes the first
				// candidate of each segment.
				String result = results.getResultString();
				if (!TextUtils.isEmpty(results.getResultString())) {
					result = parseResultText(results
							.getResultString());
				}
			}

		}

		@Override
		public final void onEndOfSpeech() throws RemoteException {
		}

		@Override
		public final void onBeginOfSpeech() throws RemoteException {

		}

		@Override
		public final void onError(int errorCode) throws RemoteException {
		}

	};
	
	
	/**
	 * Same extraction as the engine's parser: the w of the first cw candidate in each ws entry is
	 * concatenated, and the partial text is kept if the JSON fails partway.
	 */
	static String parseResultText(String rawResult) {
        StringBuilder resultText = new StringBuilder();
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
	
	/**
	 * True only when SpeechUtility returns a non-null, non-empty engine list.
	 */
	private boolean isAvailable(){
		return SpeechUtility.getUtility(context).queryAvailableEngines() != null
				&& SpeechUtility.getUtility(context).queryAvailableEngines().length > 0;
	}
	/**
	 * Launches ACTION_VIEW on the component URL reported by SpeechUtility, using the stored
	 * Context.
	 */
	private void openDownloadPage(){
		Uri uri = Uri.parse(SpeechUtility.getUtility(context).getComponentUrl());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
	}
	
	private String getComponentUrl(){
		return SpeechUtility.getUtility(context).getComponentUrl();
	}

	
}
