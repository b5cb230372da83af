/*
 * Wraps a single BaseSpeechEngine chosen by EngineType in the constructor and forwards each public
 * call to it unchanged. The public constructor always passes IAT, which creates an
 * IatSpeechEngine; no other type creates an engine.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.speech;

import android.content.Context;

public final class SpeechEngineFacade {
	
	public enum EngineType{
		IAT,UNDERSTAND
	}

	
	private BaseSpeechEngine engine;
	public SpeechEngineFacade(Context context) {
		this(context,EngineType.IAT);
	}
	
	private SpeechEngineFacade(Context context,EngineType type){
		if(type == EngineType.IAT){
			
			engine = new IatSpeechEngine(context);
		}
	}
	
	public final void release(){
		engine.release();
	}
	
	public final void init(BaseSpeechEngine.InitCallback callback){
		engine.init(callback);
	}
	
	/**
	 * Parameter setters act on the engine's ISpeechModule and do nothing until init has created
	 * it; the int is sent as its decimal string under vad_eos.
	 */
	private void setSilenceTimeout(int second){
		if(engine.getSpeechModule()!=null){
			engine.getSpeechModule().setParameter("vad_eos", String.valueOf(second));
		}
		
	}
	
	private void setDomain(String domain){
		if(engine.getSpeechModule()!=null){
			engine.getSpeechModule().setParameter("domain", domain);
		}

	}
	/**
	 * String concatenation turns the boolean into "asr_ptt=true" or "asr_ptt=false".
	 */
	private void setPttMode(boolean hasPtt){
		if(engine.getSpeechModule()!=null){
			engine.getSpeechModule().setParameter("params", "asr_ptt="+hasPtt);
		}
	}
	
	public final void setResultCallback(BaseSpeechEngine.ResultCallback callback){
		engine.setResultCallback(callback);
	}
	public final void setVolumeCallback(BaseSpeechEngine.VolumeCallback callback) {
		engine.setVolumeCallback(callback);
    }
	public final int startListening(){
		return engine.startListening();
	}
	public final int stopListening(){
		return engine.stopListening();
	}
	public final boolean isListening(){
		return engine.isListening();
	}
	
	public final boolean isAvailable(){
		return engine.isAvailable();
	}
	
	public final void openDownloadPage(){
			engine.openDownloadPage();
	}
	

	private String getComponentUrl(){
		return engine.getComponentUrl2();
	}
	
}
