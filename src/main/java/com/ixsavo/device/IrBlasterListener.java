/*
 * Callback interface for IR blaster readiness, failures, learning completion and new device ids.
 */
package com.ixsavo.device;

public interface IrBlasterListener {
	public void IRBlasterReady();
	public void failure(int errorCode);
	public void learnIRCompleted(int errorCode);
	public void newDeviceId(int sourceIndex);
}
