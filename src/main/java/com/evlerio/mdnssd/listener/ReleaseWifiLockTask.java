/*
 * Releases the owner's Wi-Fi lock if it exists and is held, then calls SDPFindDevice.reset(). It
 * is posted to the owner's handler, so it runs on the owner's Looper thread.
 */
package com.evlerio.mdnssd.listener;

final class ReleaseWifiLockTask implements Runnable {
	ReleaseWifiLockTask(SdpClientThread owner) {
		this.owner = owner;
	}

	public final void run() {
		SdpClientThread owner = this.owner;
		if (owner.wifiLock != null && owner.wifiLock.isHeld()) {
			owner.wifiLock.release();
		}
		SDPFindDevice.reset();
	}

	private final SdpClientThread owner;
}
