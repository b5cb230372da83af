/*
 * Defines the abstract contract for a speech-recognition engine: subclasses supply init, start and
 * stop, listening state and the underlying ISpeechModule, while this base holds the Context and
 * the result and volume callbacks that subclasses report through. Callers set callbacks, call
 * init, then start and stop listening. The init outcome is relayed by CallbackInitListener, which
 * maps the library's integer status to success or failure. Engine availability and the component
 * download page are resolved through SpeechUtility for the stored Context.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.speech;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechUtility;

public abstract class BaseSpeechEngine {

	private static final String TAG = "BaseIflySpeech";

	protected ResultCallback resultCallback;
    protected VolumeCallback volumeCallback;
    protected Context context;

	public interface ResultCallback {

		void onResult(String params);

		void onNoResult();
	}
	
	
	public interface InitCallback{
		void onSuccess();
		
		void onFailure();
	}

	

	public interface VolumeCallback {
		void onVolumeChanged(int volume);
	}
	


	public BaseSpeechEngine(Context context) {
        this.context = context;
    }
	
	
	public abstract void release();
	
	/**
	 * Adapts the library's InitListener to InitCallback: status 0 calls onSuccess, any other
	 * status calls onFailure, and with a null callback the init result is dropped.
	 */
	protected static final class CallbackInitListener implements InitListener{
		
		private InitCallback callback;
		public CallbackInitListener(InitCallback callback) {
			this.callback = callback;
		}

		@Override
		public final void onInit(ISpeechModule module, int status) {
			if(callback!= null){
				if(status == 0){
					callback.onSuccess();
				}else {
					callback.onFailure();
				}
			}
		}
		
	}



	public abstract void init(InitCallback callback);
	public final void setResultCallback(ResultCallback callback){
		resultCallback = callback;
	}
	public final void setVolumeCallback(VolumeCallback volumeCallback) {
		this.volumeCallback = volumeCallback;
    }
    public abstract int startListening();
    public abstract int stopListening();
    public abstract boolean isListening();
    public abstract ISpeechModule getSpeechModule();

	/**
	 * True only when SpeechUtility reports a non-null, non-empty array of engines; the query runs
	 * twice, once for the null check and once for the length.
	 */
	public final boolean isAvailable() {
		return SpeechUtility.getUtility(context).queryAvailableEngines() != null
				&& SpeechUtility.getUtility(context).queryAvailableEngines().length > 0;
	}
	
	/**
	 * Parses the component URL reported by SpeechUtility and hands it to whichever app handles
	 * ACTION_VIEW for that URI, started from the stored Context.
	 */
	public final void openDownloadPage() {
        Uri uri = Uri.parse(SpeechUtility.getUtility(context).getComponentUrl());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

	public final String getComponentUrl2(){
		return SpeechUtility.getUtility(context).getComponentUrl();
	}

	
}
