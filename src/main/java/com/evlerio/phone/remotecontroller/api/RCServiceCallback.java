/*
 * Receives remote-control session callbacks over Binder and relays them to the RCManager in
 * videoManager, mostly by posting to a handler bound to the constructing thread's looper. onStatus
 * turns status codes into a connection state change or an error text passed to notifyVideoUrl. IME
 * events go to dispatchImeControl, and remote messages are shown with a "RemoteError: " prefix.
 * Key responses, stop and disconnect are not relayed. Without a videoManager, each relay logs a
 * warning or error and does nothing else.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

public class RCServiceCallback extends IRCServiceCallback.Stub {

	private static final String TAG = "VSC";
	private Handler handler = new Handler();
	/**
	 * Value from the last status 0 call, passed together with ready to setConnectionState.
	 */
	private int pendingValue = 0;
	/**
	 * Set when status 0 arrives and never reset in this class.
	 */
	private boolean ready = false;

	RCManager videoManager = null;

	private void setVideoManager(RCManager videoSocketCallback) {
		this.videoManager = videoSocketCallback;
	}

	@Override
	public final void onStart() throws RemoteException {
		// Posted so notifyDisconnected runs on the handler's thread, not the binder thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (videoManager == null) {
					Exception e = new Exception("Video Manager is not available - ");
					// The Exception is built only to take its first stack frame, which puts the
					// code location where it was created into the log.
					AirkanLog.logWarning(RCServiceCallback.TAG, e.getMessage() + e.getStackTrace()[0].toString());
				} else {
					// A start notice is relayed as notifyDisconnected.
					videoManager.notifyDisconnected();
				}
			}
		});
	}

	@Override
	public final void onStop() throws RemoteException {
	}

	@Override
	public final void onEvent(final int type, final String message) throws RemoteException {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (videoManager == null) {
					AirkanLog.logError(RCServiceCallback.TAG, "RCManager is not available");
				} else {
					videoManager.dispatchImeControl(type, message);
				}
			}
		});
	}

	@Override
	public final void onStatus(int value, int status) throws RemoteException {
		// Example: onStatus(42, 0) stores 42, sets ready, calls setConnectionState(true, 42)
		// directly on the calling binder thread, then posts resetConnection; an AirkanException
		// from that call is only printed.
		if (status == 0) {
			pendingValue = value;
			ready = true;
			if (videoManager == null) {
				Exception e = new Exception("Video Manager is not available - ");
				AirkanLog.logWarning(RCServiceCallback.TAG, e.getMessage() + e.getStackTrace()[0].toString());
			} else {
				videoManager.setConnectionState(ready, pendingValue);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (videoManager == null) {
							Exception e = new Exception("Video Manager is not available - ");
							AirkanLog.logWarning(RCServiceCallback.TAG, e.getMessage() + e.getStackTrace()[0].toString());
						} else {
							try {
								videoManager.resetConnection();
							} catch (AirkanException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		} else if (-1 == status || -2 == status) {
			// nothing to report for these statuses
		} else if (-3 == status) {
			// Statuses -3, -4 and -5 each post a fixed error text; any other nonzero status, such
			// as -1 or -2, changes nothing.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (videoManager == null) {
						Exception e = new Exception("Video Manager is not available - ");
						AirkanLog.logWarning(RCServiceCallback.TAG, e.getMessage() + e.getStackTrace()[0].toString());
					} else {
						videoManager.notifyVideoUrl("LocalError: Connection Error");
					}
				}
			});
		} else if (-4 == status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (videoManager == null) {
						Exception e = new Exception("Video Manager is not available - ");
						AirkanLog.logWarning(RCServiceCallback.TAG, e.getMessage() + e.getStackTrace()[0].toString());
					} else {
						videoManager.notifyVideoUrl("LocalError: Can not connect to TV. Ret: ");
					}
				}
			});
		} else if (-5 == status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (videoManager == null) {
						Exception e = new Exception("Video Manager is not available - ");
						AirkanLog.logWarning(RCServiceCallback.TAG, e.getMessage() + e.getStackTrace()[0].toString());
					} else {
						videoManager.notifyVideoUrl("The IP is Not Reachable, err=-5");
					}
				}
			});
		}
	}

	@Override
	public final void onDisconnect() throws RemoteException {
	}

	@Override
	public final void onMessage(final String message) throws RemoteException {
		// Logged at once on the binder thread, before the relay is posted.
		AirkanLog.logWarning(RCServiceCallback.TAG, "RemoteError: " + message);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (videoManager == null) {
					Exception e = new Exception("Video Manager is not available - ");
					AirkanLog.logWarning(RCServiceCallback.TAG, e.getMessage() + e.getStackTrace()[0].toString());
				} else {
					videoManager.notifyVideoUrl("RemoteError: " + message);
				}
			}
		});
	}

	@Override
	public final void onKeyEvent(final int remoteSession, final byte code, final int resultCode, final String hint) throws RemoteException {
		new StringBuilder("sendkey response, code:").append(code).append(" result:").append(resultCode).append(" msg:").append(hint);

	}

	@Override
	public final void onRemoteKey(final int remoteSession, final byte code, final int resultCode, final String hint) throws RemoteException {
		new StringBuilder("play control response, code:").append(code).append(" result:").append(resultCode).append(" msg:")
				.append(hint);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		// runtime exceptions of the dispatched call are logged before being rethrown
		try {
			boolean rb = false;
			try {
				// A RemoteException from dispatch is printed and false is returned; a
				// RuntimeException is logged and rethrown to Binder.
				rb = super.onTransact(code, data, reply, flags);
			} catch (RemoteException remoteException) {
				remoteException.printStackTrace();
			}
			return rb;
		} catch (RuntimeException e) {
			AirkanLog.logWarning(RCServiceCallback.TAG, "Unexpected remote exception" + e.toString());
			throw e;
		}
	}

}
