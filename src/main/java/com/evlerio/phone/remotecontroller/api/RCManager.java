/*
 * Runs a remote-control session with one device through the IRCClientService held by the inherited
 * device manager. A connect call (authenticate or requestAuthentication) registers a service
 * callback once, marks a connection as pending, then hands off to RemoteAuthenticator.
 * resetConnection later clears the pending flag and reports onConnected, and disconnect
 * unregisters the callback and clears the flag. Outgoing commands (play, keys, motion, IME, raw
 * and status controls) check the manager and service on the caller's thread and throw
 * AirkanException if either is missing, then post the binder call to a Handler, where remote
 * failures are only logged. Incoming IME events reach the ImeListener through dispatchImeControl.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.media.VideoBasicInfo;
import com.evlerio.airkan.common.media.VideoSnapshot;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;

public final class RCManager extends RemoteAuthenticator {
	private static final String TAG = "RCManager";
	/**
	 * Set by both connect paths and consumed by resetConnection, so onConnected fires at most once
	 * per connect attempt; disconnect also clears it.
	 */
	private boolean connectPending = false;
	public VideoListener videoListener = null;
	/**
	 * Guards both registerCallback and unregisterCallback, so each does its service work only when
	 * the flag is in the opposite state.
	 */
	private boolean callbackRegistered = false;
	private RCServiceCallback serviceCallback = new RCServiceCallback();
	
	ImeListener imeListener = null;
	private UdCallback udCallback = null;

	public static interface UdCallback {
		void onCharTypeUD2();
		void onByteTypeUD2();
	}
	
	public static interface ImeListener {
        void onImeInput(String clientInfo);
        void onImeReset();
        void onImeDelete(String clientInfo);
	}

	public static interface VideoListener extends RemoteAuthenticator.ConnectionCallback {
		void onVideoUrl(String connectUrl);
	}
	
	public RCManager(String clientName, String clientVersion,
			RemoteDeviceManager deviceManager) {
		super(clientName, clientVersion, deviceManager);
		// Field initializers such as noOpListener and handler run before this body even though
		// they appear later in the class, so the device manager receives a non-null listener here.
		deviceManager.listener = noOpListener;
		AirkanLog.setLogLevel(Log.INFO);
	}

    /**
     * Ignores every service listener event; it is installed on the device manager by the
     * constructor.
     */
    final class NoOpImeListener implements RemoteDeviceManager.ServiceListener {
        @Override
        public final void onListenerEvent() {
          // intentionally empty
        }
    }
    private RCManager.NoOpImeListener noOpListener = new RCManager.NoOpImeListener();
	/**
	 * The Handler binds to the Looper of the thread that constructs this manager; every posted
	 * binder call below runs on that thread after the public method has already returned.
	 */
	private Handler handler = new Handler();

    public final void setImeListener(ImeListener imeListener) {
		this.imeListener = imeListener;
	}
	
	private void setUdCallback(UdCallback callback) {
		udCallback = callback;
	}

	public void setVideoListener(VideoListener listener) {
		videoListener = listener;
	}
	
	/**
	 * The listener is stored before authenticating, so it stays set even if authenticate throws.
	 */
	private void connectWithListener(String deviceId,
			VideoListener listener) throws AirkanException {
		videoListener = listener;
		authenticate(deviceId);
	}
	
	@Override
	public final void authenticate(String serviceId) throws AirkanException {
		AirkanLog.logError(TAG, "connect enter");
		// Registration happens before any device check, so a failed lookup below still leaves the
		// callback registered until disconnect.
		registerCallback();
		if (mDeviceManager == null) {
			throw new AirkanException("device manager is null");
		}
		ParcelDeviceData device = mDeviceManager.findDeviceById(serviceId);
		String serviceName = null;
		if (device != null) {
			serviceName = device.deviceName;
		}
		
		if (serviceName == null) {
			throw new AirkanException("device not found");
		}

		// Only a device whose name equals "_rc._tcp.local." ignoring case is accepted; for example
		// "_RC._TCP.LOCAL." passes, and any other name is refused before connectPending is set.
		if (!serviceName.equalsIgnoreCase("_rc._tcp.local.")) {
			throw new AirkanException("device type is not valid");
		}
		
		connectPending = true;
		AirkanLog.logError(TAG, "connect airkan device:" + serviceId);
		
		super.authenticate(serviceId);
	}

	@Override
	public final void requestAuthentication(String serviceId, int extra) throws AirkanException {
		registerCallback();
		if (mDeviceManager == null) {
			throw new AirkanException("device manager is null");
		}
		connectPending = true;
		// Unlike authenticate, this path does no device lookup or name check before marking the
		// connection pending.
		super.requestAuthentication(serviceId, extra);
	}
  
	@Override
	public final void disconnect() throws AirkanException {
		// If unregisterCallback throws, connectPending keeps its value and super.disconnect is not
		// reached.
		unregisterCallback();
		connectPending = false;
		super.disconnect();
	}
  
  private void registerCallback() throws AirkanException {
		// Registration is idempotent: repeated connects register the callback only once until
		// disconnect clears the flag. A failed registration leaves the flag clear, so the next
		// connect tries again.
		if (callbackRegistered) {
			return;
		}
		// The link is set before the null checks, so it stays set even when registration then
		// throws.
		this.serviceCallback.videoManager = this;
		
		if (mDeviceManager == null) {
			throw new AirkanException("device manager is null");
		}

		IRCClientService service = mDeviceManager.service;
		if (service == null) {
			AirkanLog.logError(TAG, "service is not available yet");
			throw new AirkanException("service is not available yet");
		}

		try {
			service.registerServiceCallback(serviceCallback);
			callbackRegistered = true;
		} catch (Exception e) {
			AirkanLog.logError(TAG,
					"register callback to service error" + e.toString());
			throw new AirkanException("register callback to service error"
					+ e.toString());
		}
	}
  
  private void unregisterCallback() throws AirkanException {
		if (!callbackRegistered) {
			return;
		}
		// The flag is cleared before the checks below, so even if they throw, a later call treats
		// the callback as unregistered and returns at once.
		callbackRegistered = false;

		if (mDeviceManager == null) {
			throw new AirkanException("device manager is null");
		}

		IRCClientService service = mDeviceManager.service;
		if (service == null) {
			AirkanLog.logError(TAG, "service is not available yet");
			throw new AirkanException("service is not available yet");
		}

		try {
			service.connect();
		} catch (Exception e) {
			AirkanLog.logError(TAG,
					"remove callback from service error" + e.toString());
			throw new AirkanException("remove callback from service error"
					+ e.toString());
		}

		// The link is cleared only after the service call succeeds.
		this.serviceCallback.videoManager = null;
	}

  @Override
  final void notifyDisconnected() {
    // With no VideoListener the event is logged and dropped; notifyVideoUrl below does the same.
    if (videoListener == null) {
      AirkanLog.logError(TAG, "video event listener is not available, ignore");
      return;
    }
    this.videoListener.onDisconnected();
  }
  
  final void notifyVideoUrl(String videoUrl) {
    if (videoListener == null) {
      AirkanLog.logError(TAG, "video event listener is not available, ignore");
      return;
    }
    this.videoListener.onVideoUrl(videoUrl);
  }
  
  /**
   * Clears the inherited authenticating flag every time but reports onConnected only for a pending
   * connect: after authenticate, the first call fires onConnected and a second call does nothing.
   */
  final void resetConnection() throws AirkanException {
    authenticating = false;
    if (connectPending) {
      connectPending = false;
      if (videoListener != null) {
        videoListener.onConnected();
      }
    }
  }
  
	/**
	 * Validates the title, the manager and the bound service on the caller's thread, then posts
	 * the send; remote errors inside the posted task are logged, not thrown.
	 */
	public final void play(String title, long mediaId, int ci, int source, String videoUrl)
			throws AirkanException {
		if (title == null) {
			AirkanLog.logError(TAG, "title is null");
			throw new AirkanException("title is not valid");
		}

		if (mDeviceManager == null) {
			throw new AirkanException("device manager is null");
		}

		final VideoBasicInfo basicInfo = new VideoBasicInfo();
		basicInfo.header = "";
		basicInfo.title = title;
		basicInfo.position = 0;
		// A null URL is sent as an empty string.
		if (videoUrl == null) {
			basicInfo.url = "";
		} else {
			basicInfo.url = videoUrl;
		}
		basicInfo.deviceName = DeviceNameResolver.getDeviceName();

		final VideoSnapshot snapshot = new VideoSnapshot();
		snapshot.timestamp = mediaId;
		snapshot.sequence = ci;
		// The cast keeps only the low 8 bits of source: 300 becomes 44 and 200 becomes -56.
		snapshot.quality = (byte) source;

		// The service is captured now, so the posted task uses this instance even if the manager's
		// field changes before it runs.
		final IRCClientService service = mDeviceManager.service;
		if (service == null) {
			String msg = "play, Service not bounded. call DeviceManager.open() first and wait for onOpened().";
			AirkanLog.logError(TAG, msg);
			throw new AirkanException(msg);
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        new StringBuilder("To play:").append(basicInfo.title).append(" url:")
            .append(basicInfo.url).append(" mediaID:").append(snapshot.timestamp)
            .append(" ci:").append(snapshot.sequence).append(" source:").append(snapshot.quality);

        ParcelVideoBasicInfo basicDataInfo = new ParcelVideoBasicInfo(basicInfo);
        ParcelEvlerioVideoInfo snapshotInfo = new ParcelEvlerioVideoInfo(snapshot);

        try {
          service.sendVideoInfo(mHandle, basicDataInfo,
              snapshotInfo);
        } catch (Exception e) {
          AirkanLog.logError(TAG, "play error" + e.toString());
        }
      }
    });
    
	}
	
	private static void enableDebugLog() {
    AirkanLog.setLogLevel(Log.INFO);
  }
	
	/**
	 * Posts IME control code 3 with clientInfo; this wrapper and the similar ones below print
	 * AirkanException instead of throwing it, so callers see no error when the service is unbound.
	 */
	public final void openDevice(String clientInfo) {
        try {
            sendImeControl(3, clientInfo);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

	public final void bindDeviceInfo(String clientId) {
        try {
            sendImeControl(4, clientId);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

	public final void startAuthentication() {
        try {
            sendImeControl(1, null);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }
	
	/** Forwards an IME control of the given type to the IME listener. */
	final void dispatchImeControl(int type, String param) {
	    if (imeListener != null) {
            // Only codes 5, 6 and 7 are handled, and code 6 ignores param; any other code, or a
            // missing listener, is only logged.
            switch (type) {
            case 5:
                imeListener.onImeInput(param);
                break;
            case 6:
                imeListener.onImeReset();
                break;
            case 7:
                imeListener.onImeDelete(param);
                break;
            default:
                AirkanLog.logError(TAG, "Invalid IME Control type!");
            }
        } else {
            AirkanLog.logError(TAG, "mOnIMECtrlListener is null");
        }
    }
	
    /**
     * Posts bindDevice with the given ssid and bssid; a RemoteException in the posted call is
     * printed, not propagated.
     */
    private void sendWakeup(final String ssid, final String bssid) throws AirkanException {
		if (mDeviceManager == null) {
			throw new AirkanException("Device manager is null");
    }
    final IRCClientService service = mDeviceManager.service;
    if (service == null) {
        AirkanLog.logError(TAG, "Service not start!");
        throw new AirkanException("Wakeup failed!");
    }
    handler.post(new Runnable() {
        @Override
        public void run() {
            try {
                service.bindDevice(ssid, bssid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });
	}

    /**
     * Posts sendIntCommand with the session handle, the code and param, which may be null as
     * several wrappers pass it.
     */
    private void sendImeControl(final int type, final String param) throws AirkanException {
		if (mDeviceManager == null) {
			throw new AirkanException("Device manager is null");
    }
    final IRCClientService service = mDeviceManager.service;
    if (service == null) {
        AirkanLog.logError(TAG, "Service not start!");
        throw new AirkanException("Send IME control failed!");
    }
    handler.post(new Runnable() {
        @Override
        public void run() {
            try {
                service.sendIntCommand(mHandle, type, param);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });
	}
	
	/**
	 * Returns nothing; it only posts IME control code 2.
	 */
	public final void isConnected() {
        try {
            sendImeControl(2, null);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Raw command 1 carries type as its first argument and 0 as its second.
     */
    private void sendCommandInt(final int type) {
        try {
            sendCommand(1, type, 0);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw command 3 carries both caller arguments unchanged.
     */
    private void sendCommandWithArgs(final int arg1, final int arg2) {
        try {
            sendCommand(3, arg1, arg2);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    /**
     * This wrapper and the next post control codes 1 and 2 through sendControl, printing any
     * failure.
     */
    private void sendPrimaryControl() {
        try {
            sendControl(1);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    private void sendSecondaryControl() {
        try {
            sendControl(2);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw command 2 is sent with both arguments zero.
     */
    private void sendResetControl() {
        try {
            sendCommand(2, 0, 0);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends IME control code 6 with no parameter.
     */
    private void sendSixControl() {
        try {
            sendImeControl(6, null);
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts queryStatus with the type and a null third argument; no result comes back to the
     * caller.
     */
    private void sendControl(final int type) throws AirkanException {
        if (mDeviceManager == null) {
            throw new AirkanException("Device manager is null");
        }
        final IRCClientService service = mDeviceManager.service;
        if (service == null) {
            AirkanLog.logError(TAG, "Service not start!");
            throw new AirkanException("Send Miracast Control failed!");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    service.queryStatus(mHandle, type, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkCharTypeUD() {
        if (udCallback == null) {
            AirkanLog.logError(TAG, "Call onCharTypeUD() failed!");
        }
    }

    private void checkByteTypeUD() {
        if (udCallback == null) {
            AirkanLog.logError(TAG, "Call onByteTypeUD() failed!");
        }
    }

    /**
     * Sends a raw command with two arguments to the service.
     * @throws AirkanException 
     */
    public final void sendCommand(final int cmd, final int arg1, final int arg2) throws AirkanException {
        // The null checks throw on the caller's thread; sendRawEvent itself runs later on the
        // handler thread with the captured service.
        if (mDeviceManager == null) {
            throw new AirkanException("Device manager is null");
        }
        final IRCClientService service = mDeviceManager.service;
        if (service == null) {
            AirkanLog.logError(TAG, "Service not start!");
            throw new AirkanException("Send Reverse Projection control failed!");
        }
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					service.sendRawEvent(mHandle, cmd, arg1, arg2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
        });
    }

	/**
	 * The posted call passes ke and extra unchanged; any exception it throws, binder errors
	 * included, is logged and dropped.
	 */
	public final void sendKey(final KeyEvent ke, final String extra)
			throws AirkanException {
		if (mDeviceManager == null) {
			String msg = "device manager is null";
			throw new AirkanException(msg);
		}
		
		final IRCClientService service = mDeviceManager.service;
		if (service == null) {
			String msg = "sendKey, Service not bounded. call DeviceManager.open() first and wait for onOpened().";
			AirkanLog.logError(TAG, msg);
			throw new AirkanException(msg);
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				new StringBuilder("to send key - ").append(ke.toString());
				new StringBuilder("to send extra - ").append(extra);
				try {
					service.sendKeyEvent(mHandle, ke, extra);
				} catch (Exception e) {
					AirkanLog.logError(TAG, "sendKey error" + e.toString());
				}
			}
		});
	}
	
	public final void sendMotion(final MotionEvent ke, final String extra)
			throws AirkanException {
		if (mDeviceManager == null) {
			String msg = "device manager is null";
			throw new AirkanException(msg);
		}

		// A null motion event is refused before the service is checked.
		if (ke == null) {
			String msg = "key event can not be null";
			throw new AirkanException(msg);
		}
		
		final IRCClientService service = mDeviceManager.service;
		if (service == null) {
			String msg = "sendKey, Service not bounded. call DeviceManager.open() first and wait for onOpened().";
			AirkanLog.logError(TAG, msg);
			throw new AirkanException(msg);
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					service.sendMotionEvent(mHandle, ke, extra);
				} catch (Exception e) {
					AirkanLog.logError(TAG, "sendKey error" + e.toString());
				}
			}
		});
	}
	
}
