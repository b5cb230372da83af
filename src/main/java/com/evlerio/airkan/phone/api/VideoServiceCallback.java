/*
 * Receives video playback callbacks from another process and passes them on to an
 * AirkanVideoPlayer. Binder threads call these methods, and most of them post a Runnable to a
 * Handler so the player runs on the thread whose looper built this object. Each Runnable checks
 * for a missing player before calling it. onResult, and the setState call in onStatus, reach the
 * player directly on the binder thread instead. position and positionSet hold the first argument
 * of a status 0 callback and are passed to setState.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;

public class VideoServiceCallback extends IVideoServiceCallback.Stub {
	
	private static final String TAG = "VSC";
	/**
	 * Handler() binds to the constructing thread's looper and throws if that thread has none, so
	 * this object must be built on a looper thread.
	 */
	private Handler handler = new Handler(); 
	/**
	 * Null until set. Every path that would call the player checks it first and logs a warning
	 * instead.
	 */
	AirkanVideoPlayer videoManager = null;

	/**
	 * Written on the binder thread in onStatus and read there by setState.
	 */
	private int position = 0;	
	private boolean positionSet = false;
	
	private void setVideoManager(AirkanVideoPlayer manager)
	{
		videoManager = manager;
	}
	
	@Override
	public final int onReverseRequest(ParcelReverseRequest request)
			throws RemoteException {
		
		// Codes outside 0 to 5 only log an error. Every path, valid or not, returns 1.
		switch(request.command) {
			case 0: 
				if(videoManager instanceof MusicManager) {
					
				}
				break;
				
			case 1: 
				if(videoManager instanceof MusicManager) {
					
				}
				break;
				
			case 2: 
				if(videoManager instanceof MusicManager) {
					
				}
				break;
				
			case 3 : 
				if(videoManager instanceof MusicManager) {
					
				}
				break;
				
			case 4:
				if(videoManager instanceof MusicManager) {
					
				}
				break;
				
			case 5: 
				if(videoManager instanceof MusicManager) {
					
				}
				break;
				
			default: 
				AirkanLog.logError(TAG, "Invalid music control code!");
				break;			
		}
		// The 1 travels back to the remote caller through Stub's writeInt.
		return 1;
	}
	
	@Override
	public final void onPlay()
			throws RemoteException {
		
		// Posted, so the call to notifyFailure happens on the handler thread and not on the binder
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(videoManager == null) {
					Exception e = new Exception("Video Manager is not available - "); 
					AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
					return;
				}
				videoManager.notifyFailure();
				
			}
		});
	
	}

	
	@Override
	public final void onResult(int version, byte code, int result, String message)
			throws RemoteException {

		new StringBuilder("code:").append(code).append(" result:").append(result).append(" msg:").append(message);
		// This method calls the player directly, so the null check runs on the binder thread.
		if(videoManager == null) {
			Exception e = new Exception("Video Manager is not available - "); 
			AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
			return;
		}
		
		// Only command codes 1 and 16 are acted on. Result 0 counts as success; any other result
		// passes the message to error.
		if(1 == code 
				|| 16 == code) {
			if (result == 0) {
				videoManager.playToSuccess();				
			} else {
				videoManager.error("RemoteError: playTo TV failed. " + message);
			}
		}
	}


	

	@Override
	public final void onStatus(int version, int status)
			throws RemoteException {
			// For status 0, the first argument is taken as the session id. setState runs at once on
			// the binder thread, and authenticated runs later on the handler thread.
			if (status == 0) {
				// For example, onStatus(42, 0) stores 42 and true, calls setState(true, 42) at
				// once, then queues authenticated.
				position = version;
				positionSet = true;

				if(videoManager == null) {
					Exception e = new Exception("Video Manager is not available - "); 
					AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
					return;
				}
				
				videoManager.setState(positionSet, position);
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(videoManager == null) {
							Exception e = new Exception("Video Manager is not available - "); 
							AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
							return;
						}
						try {							
							// An AirkanException from authenticated is printed and swallowed, so
							// the handler thread keeps running.
							videoManager.authenticated();
						} catch (AirkanException e) {
							e.printStackTrace();
						}
					} 
				});
			} else if (status == -1
					|| status == -2) {
				// nothing to do for these statuses
			} else if (status == -3) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(videoManager == null) {
							Exception e = new Exception("Video Manager is not available - "); 
							AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
							return;
						}
						// Status -3 and status -4 both end in error, with different texts.
						// Statuses not listed here are ignored.
						videoManager.error(
								"LocalError: " + 
								"Connection Error");
					}
				});
			} else if (status == -4) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(videoManager == null) {
							Exception e = new Exception("Video Manager is not available - "); 
							AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
							return;
						}
						videoManager.error(
								"LocalError: " + 
								"Can not connect to TV. Ret: ");
					}
				});
			}
	}
	
	@Override
	public final void onQueryData(int version, ParcelQueryData queryData)
			throws RemoteException {
		
		// queryData is read inside the Runnable. A field equal to 1 selects each player call, and
		// several can be set together; they run in this order: progressChanged, updatePosition,
		// started, resolutionChanged, volumeChanged.
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				if(videoManager == null) {
					Exception e = new Exception("Video Manager is not available - "); 
					AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
					return;
				}
				
				// For example, sortBy 1 with page 90000 calls progressChanged(90000).
				if(1 == queryData.sortBy) {
					//设置视频长度
					videoManager.progressChanged(queryData.page);
					new StringBuilder("duartion:").append(queryData.page);
				}
				
				if(1 == queryData.order) {
					//更新当前视频播放进度 
					videoManager.updatePosition(queryData.pageSize);
					new StringBuilder("pos:").append(queryData.pageSize);
				}
				
				if(1 == queryData.region) {
					//设置正在视频的播放、暂停状态
					videoManager.started(queryData.hasMore, queryData.ascending);
					new StringBuilder(" playing:").append(queryData.hasMore).append(" pausing:").append(queryData.ascending);
				}
				
				if(1 == queryData.genre) {
					//设置视频分辨率
					videoManager.resolutionChanged(queryData.type);
					new StringBuilder(" resolution:").append(queryData.type);
				}
				if(1 == queryData.status) {
					//更新音量
					videoManager.volumeChanged(queryData.flags);
					new StringBuilder(" volume:").append(queryData.flags);
				}
				
				// The rating, quality and year flags only build strings; none of them makes a
				// player call.
				if(1 == queryData.rating) {
					new StringBuilder(" mediaid:").append(queryData.timestamp);
				}
				
				if(1 == queryData.quality) {
					new StringBuilder(" ci:").append(queryData.count);
				}
				
				if(1 == queryData.year) {
					new StringBuilder(" source:").append(queryData.source);
				}
			}
		});
	}

	@Override
	public final void onRemoteError(final String message)
			throws RemoteException {
		// Logged at once on the binder thread, so the message is recorded even when no player is
		// set.
		AirkanLog.logWarning(TAG, "RemoteError: " + message);
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				if(videoManager == null) {
					Exception e = new Exception("Video Manager is not available - "); 
					AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
					return;
				}

				videoManager.error("RemoteError: " + message);
			}
		});
	}

	
	@Override
	public final void onStop() throws RemoteException {
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				if(videoManager == null) {
					Exception e = new Exception("Video Manager is not available - "); 
					AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
					return;
				}
				// A stop from the device is reported to the player as notifySuccess.
				videoManager.notifySuccess();
			}
		});
	}
	
	
	@Override
	public final void onFinish() throws RemoteException {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				if(videoManager == null) {
					Exception e = new Exception("Video Manager is not available - "); 
					AirkanLog.logWarning(TAG, e.getMessage() + e.getStackTrace()[0].toString());
					return;
				}
				try {
					// An AirkanException from resetHttpService is printed and not rethrown.
					videoManager.resetHttpService();
				} catch (AirkanException e) {
					e.printStackTrace();
				}
			}
		});		
	}

	/**
	 * A RemoteException from the generated dispatch is printed, and the call is reported as
	 * unhandled with false. A RuntimeException is logged and then rethrown, so Binder still sees
	 * it.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		try {
			try {
				return super.onTransact(code, data, reply, flags);
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		} catch (RuntimeException e) {
			AirkanLog.logWarning(TAG, "Unexpected remote exception" + e.toString());
			throw e;
		}
	}
}
