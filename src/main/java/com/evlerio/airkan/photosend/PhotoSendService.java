/*
 * Runs a bound service whose binder interface passes photos to a PhotoSender worker thread and
 * sends the worker's results back to one registered client callback. startTransfer creates and
 * starts the worker. startTransferEx, sendPhotoData and pushPhotoData then forward work to it, and
 * they only log a warning while no worker exists, so startTransfer has to come first. A large
 * photo arrives as one sendPhotoMeta call, which allocates a buffer, followed by pushPhotoData
 * calls that fill it slot by slot. The worker reports through CallbackHandler, which relays each
 * message to the callback and drops the callback when the client process has died.
 */
package com.evlerio.airkan.photosend;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.photosend.aidl.IPhotoSendService;
import com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback;

public class PhotoSendService extends Service {
	private static final String TAG = "PhotoSendService";
	boolean started = false;
	PhotoSender     photoSender = null;
	private Handler uiHandler = new Handler();
	private static WifiManager.WifiLock wifiLock = null;

	@Override
	public void onCreate() {
		AirkanLog.setLogLevel(Log.DEBUG);
		started = false;
		photoSender = null;
		blockCount = 0;
		blockBuffer = null;

		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new stub, but every stub writes the same outer fields, so all clients
		// share one worker, one callback and one block buffer.
		return new PhotoSendServiceImpl();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Android calls onUnbind once all clients have disconnected, and the running worker is
		// stopped then. Returning false means onRebind is not called for later binds.
		stopSender();
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class PhotoSendServiceImpl extends IPhotoSendService.Stub {
		@Override
		public final int startTransfer(String host, int port, int max_w, int max_h) {
			int ret = 0;

			// The four arguments are stored in order into peerName, width, height and quality,
			// which startSender then hands to setTarget in that same order.
			peerName = host;
			width = port;
			height = max_w;
			quality = max_h;

			ret = startSender();
			return ret;
		}
		@Override
		public final int startTransferEx(String fileName, int handle, int format,
				boolean isReSend, boolean isHighQuality, boolean isSilent) {
			int ret = 0;

			// These fields are stored first because postSendPhoto takes its arguments from them
			// rather than from parameters. isReSend picks restartSend or beginSend. The result is
			// 0 even when no worker exists.
			PhotoSendService.this.fileName = fileName;
			PhotoSendService.this.handle = handle;
			PhotoSendService.this.format = format;
			PhotoSendService.this.highQuality = isHighQuality;
			PhotoSendService.this.restart = isReSend;
			PhotoSendService.this.silent = isSilent;

			postSendPhoto();

			return ret;
		}

		@Override
		public final int sendPhotoData(String fileName, byte[] data, int handle,
				int format, boolean enableArc, boolean isLowerPhoto)
				throws RemoteException {
			int ret = 0;
			// The whole array is posted to the worker in one call, and the method returns 0
			// whether or not a worker was there to take it.
			sendPhoto(fileName, data, handle, format);
			return ret;
		}

		@Override
		public final void sendPhotoMeta(String fileName, int format, int blockCount,
				int handle, int blockSize,  boolean isReSend, boolean isHighQuality)
				throws RemoteException {
			PhotoSendService.this.fileName = fileName;
			PhotoSendService.this.format = format;
			PhotoSendService.this.handle = handle;
			PhotoSendService.this.highQuality = isHighQuality;
			// blockSize is the photo's total byte count, and it must fit in blockCount slots of
			// DEFAULT_BLOCK_SIZE. For example, 3 blocks allow at most 786432 bytes, so 600000 is
			// accepted and 800000 is rejected. The long cast keeps blockCount * 262144 from
			// overflowing int once blockCount reaches 8192.
			if (blockSize < 0 || blockCount <= 0
					|| blockSize > (long)blockCount * DEFAULT_BLOCK_SIZE) {
				AirkanLog.logWarning(TAG, "invalid photo meta, size:" + blockSize
						+ " blocks:" + blockCount);
				// After a rejection the buffer is cleared, so every pushPhotoData call returns -1
				// until a valid meta arrives.
				PhotoSendService.this.blockBuffer = null;
				PhotoSendService.this.blockCount = 0;
				return;
			}
			// The buffer is sized to the exact total, so the last slot is usually shorter than a
			// full block.
			PhotoSendService.this.blockBuffer = new byte[blockSize];
			PhotoSendService.this.blockCount = blockCount;
		}

		@Override
		public final int pushPhotoData(byte[] data, int offset, int length)
				throws RemoteException {
			// The field is read once into a local, so the checks and the copy both use the same
			// array even if sendPhotoMeta replaces the field meanwhile.
			byte[] buffer = blockBuffer;
			// offset is a block index, not a byte offset, and the block starts at offset * 262144.
			// For example, offset 2 with length 75712 ends at 524288 + 75712 = 600000, which
			// exactly fills a 600000-byte buffer.
			if (null == buffer || null == data || offset < 0 || length < 0
					|| length > data.length
					|| (long)offset * DEFAULT_BLOCK_SIZE + length > buffer.length) {
				AirkanLog.logWarning(TAG, "invalid photo block, offset:" + offset
						+ " length:" + length);
				return -1;
			}
			System.arraycopy(data, 0, buffer, offset*DEFAULT_BLOCK_SIZE, length);

			// the photo is sent once its last block has arrived
			if (blockCount == offset+1) {
				sendPhoto(fileName, buffer, handle, format);
			}
			return 0;
		}

		@Override
		public final void stopTransfer() {
			// Only the callback is cleared and the worker keeps running. Later results from the
			// worker are then logged as "call back not ready" instead of being delivered.
			PhotoSendService.this.callback = null;
		}

		@Override
		public final int getStatus() {
			// Stops and joins the worker if one is running, then returns 0.
			stopSender();
			return 0;
		}

		@Override
		public final void registerCallback(IPhotoSendServiceCallback callback) {
			// There is a single callback slot, so a new registration replaces the previous client.
			PhotoSendService.this.callback = callback;
		}
	};

	/**
	 * Notifications are turned into Messages so that the callbacks run on this handler's looper
	 * thread. It is built with the no-argument Handler constructor during service construction, so
	 * that thread is the one that constructed the service. The bundle keys written by the notify
	 * methods must match the keys read in handleMessage.
	 */
	public final class CallbackHandler extends Handler {
		private static final int MSG_RESULT = 1;
		private static final int MSG_STATUS = 2;
		private static final int MSG_ERROR  = 3;
		final PhotoSendService outer = PhotoSendService.this;

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESULT:
				boolean result = msg.getData().getBoolean("result");
				int handle = msg.getData().getInt("handle");
				if (null != PhotoSendService.this.callback) {
					try {
						PhotoSendService.this.callback.onResult(result, handle);
					} catch (DeadObjectException e) {
						AirkanLog.logWarning(TAG, "mPhotoSendServiceCallback dead:"
								+ e.toString());
						PhotoSendService.this.callback = null;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					AirkanLog.logError(TAG, "photo send service call back not ready");
				}
				break;
			case MSG_STATUS:
				boolean status = msg.getData().getBoolean("status");
				// started follows the status the worker reports, and it is updated even when no
				// callback is registered. startSender and stopSender test this flag.
				started = status;
				if (null != PhotoSendService.this.callback) {
					try {
						PhotoSendService.this.callback.onStateChanged(status);
					} catch (DeadObjectException e) {
						AirkanLog.logWarning(TAG, "mPhotoSendServiceCallback dead:"
								+ e.toString());
						PhotoSendService.this.callback = null;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					AirkanLog.logError(TAG, "photo send service call back not ready");
				}
				break;
			case MSG_ERROR:
				int error = msg.getData().getInt("error");
				if (null != PhotoSendService.this.callback) {
					try {
						// Error codes reach the client through onProgress.
						PhotoSendService.this.callback.onProgress(error);
					} catch (DeadObjectException e) {
						AirkanLog.logWarning(TAG, "mPhotoSendServiceCallback dead:"
								+ e.toString());
						PhotoSendService.this.callback = null;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					AirkanLog.logError(TAG, "photo send service call back not ready");
				}
				break;
			default:
				break;
			}
		}
		/**
		 * Can be called from the worker thread, because sendMessage only queues the message for
		 * the handler's looper.
		 */
		public final void notifyError (int error) {
			Message msg = this.obtainMessage();

			Bundle bundle = new Bundle();
			bundle.putInt("error", error);

			msg.setData(bundle);
			msg.what = MSG_ERROR;

			this.sendMessage(msg);
		}

		private void notifyResult (int handle) {
			Message msg = this.obtainMessage();

			Bundle bundle = new Bundle();
			bundle.putBoolean("result", true);
			bundle.putInt("handle", handle);

			msg.setData(bundle);
			msg.what = MSG_RESULT;

			this.sendMessage(msg);
		}
		/**
		 * Queues a status change that also updates started when it is handled.
		 */
		public final void notifyStatus (boolean status) {
			Message msg = this.obtainMessage();

			Bundle bundle = new Bundle();
			bundle.putBoolean("status", status);

			msg.setData(bundle);
			msg.what = MSG_STATUS;

			this.sendMessage(msg);
		}

		private void sendPhotoData(String fileName, int handle, byte[] data) {
			PhotoSendService service = PhotoSendService.this;
			try {
				// check data length first, small data is sent out in one call
				if (data.length < DEFAULT_BLOCK_SIZE) {
					if (null != service.callback) {
						service.callback.processDataWithTag(data, handle, fileName);
					} else {
						AirkanLog.logWarning(TAG, "photo send service not exist");
					}
				} else {
					int blockCount = data.length/DEFAULT_BLOCK_SIZE;
					int remainLength = data.length;
					if (null != service.callback) {
						service.callback.onPhotoInfo(fileName, blockCount+1, handle, remainLength);
					} else {
						AirkanLog.logWarning(TAG, "photo send service not exist");
					}
					for(int iCount=0; iCount < blockCount+1; iCount++) {
						if(remainLength > DEFAULT_BLOCK_SIZE) {
							byte[] tmp = new byte[DEFAULT_BLOCK_SIZE];
							System.arraycopy(data, iCount*DEFAULT_BLOCK_SIZE, tmp, 0, tmp.length);
							if (null != service.callback) {
								service.callback.processData(tmp, iCount, tmp.length);
							} else {
								AirkanLog.logWarning(TAG, "photo send service not exist");
							}
						} else {
							byte[] tmp = new byte[remainLength];
							System.arraycopy(data, iCount*DEFAULT_BLOCK_SIZE, tmp, 0, tmp.length);
							if (null != service.callback) {
								service.callback.processData(tmp, iCount, tmp.length);
							} else {
								AirkanLog.logWarning(TAG, "photo send service not exist");
							}
						}
						remainLength -= DEFAULT_BLOCK_SIZE;
					}
				}
			} catch (DeadObjectException e) {
				AirkanLog.logWarning(TAG, "mPhotoSendServiceCallback dead:" + e.toString());
				service.callback = null;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private void resetState() {
		this.started = false;
		this.photoSender = null;
		this.blockCount = 0;
		this.blockBuffer = null;
	}

	/**
	 * Queued send messages are removed before the thread is stopped, so the worker does not start
	 * on pending photos. join blocks the caller until the thread ends. started and photoSender are
	 * left unchanged.
	 */
	final int stopSender() {
		if (this.started && null != this.photoSender) {
			this.photoSender.removeSendMessages();
			this.photoSender.stopThread();

			try {
				this.photoSender.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	private int startSender() {
		// While started is true, repeated calls do nothing and return 0. The worker gets
		// resultHandler so it can report results back through CallbackHandler.
		if (!this.started) {
			this.photoSender = new PhotoSender(this, this.resultHandler);

			this.photoSender.setTarget(this.peerName, this.width, this.height, this.quality);
			this.photoSender.start();

			this.started = true;
		}
		return 0;
	}

	private void postSendPhoto() {
		if (null != this.photoSender) {
			if (restart) {
				// handle is narrowed to short and format to byte. For example, handle 70000
				// becomes 4464, because 70000 - 65536 = 4464.
				this.photoSender.restartSend(this.fileName, (short)this.handle, (byte)this.format, 
						this.highQuality, this.silent);
			} else {
				// This path reads highQuality through isHighQuality, which returns the same field
				// the restart path passes directly.
				this.photoSender.beginSend(this.fileName, (short)this.handle, (byte)this.format,
						PhotoSendService.isHighQuality(this),
						this.silent);
			}
		} else {
			AirkanLog.logWarning(TAG, "mPhotosender not ready yet");
		}
	}

	private void sendPhoto(String fileName, byte[] data, int handle, int format) {
		if (null != this.photoSender) {
			// The array is passed as it is. From pushPhotoData this is the block buffer itself,
			// with the same short and byte narrowing as postSendPhoto.
			this.photoSender.postData(fileName, data, (short)handle, (byte)format);
		} else {
			AirkanLog.logWarning(TAG, "mPhotosender not ready yet");
		}
	}

	private void saveToCache(byte[] data, String fileName, int handle) {
		try {
			// check data length first, small data is sent out in one call
			if (data.length < DEFAULT_BLOCK_SIZE) {
				if (null != callback) {
					callback.processDataWithTag(data, handle, fileName);
				} else {
					AirkanLog.logWarning(TAG, "photo send service not exist");
				}
			} else {
				int blockCount = data.length/DEFAULT_BLOCK_SIZE;
				int remainLength = data.length;
				if (null != callback) {
					callback.onPhotoInfo(fileName, blockCount+1, handle, remainLength);
				} else {
					AirkanLog.logWarning(TAG, "photo send service not exist");
				}
				for(int iCount=0; iCount < blockCount+1; iCount++) {
					if(remainLength > DEFAULT_BLOCK_SIZE) {
						byte[] tmp = new byte[DEFAULT_BLOCK_SIZE];
						System.arraycopy(data, iCount*DEFAULT_BLOCK_SIZE, tmp, 0, tmp.length);
						if (null != callback) {
							callback.processData(tmp, iCount, tmp.length);
						} else {
							AirkanLog.logWarning(TAG, "photo send service not exist");
						}
					} else {
						byte[] tmp = new byte[remainLength];
						System.arraycopy(data, iCount*DEFAULT_BLOCK_SIZE, tmp, 0, tmp.length);
						if (null != callback) {
							callback.processData(tmp, iCount, tmp.length);
						} else {
							AirkanLog.logWarning(TAG, "photo send service not exist");
						}
					}
					remainLength -= DEFAULT_BLOCK_SIZE;
				}
			}
		} catch (DeadObjectException e) {
			AirkanLog.logWarning(TAG, "mPhotoSendServiceCallback dead:" + e.toString());
			callback = null;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private static boolean isHighQuality(PhotoSendService service) {
		return service.highQuality;
	}

	/**
	 * Created when the service instance is constructed, so it exists before any binder call can
	 * reach startSender.
	 */
	PhotoSendService.CallbackHandler resultHandler = new PhotoSendService.CallbackHandler();
	/**
	 * 262144 bytes per block. It sets both the slot positions in pushPhotoData and the size limit
	 * in sendPhotoMeta.
	 */
	private final static int DEFAULT_BLOCK_SIZE = 0x40000;
	/**
	 * Binder calls write this field and the handler reads it. null means no client is registered,
	 * in which case results are only logged.
	 */
	IPhotoSendServiceCallback callback = null;

	String peerName = null;
	int width = 0;
	int height = 0;
	int quality = 0;
	private String fileName = null;
	/**
	 * Stays -1 until a transfer call supplies a handle.
	 */
	private int handle = -1;
	private int format = 0;
	private boolean restart = false;
	private boolean silent = false;
	private boolean highQuality = false;

	/**
	 * Allocated by a valid sendPhotoMeta and filled by pushPhotoData. null means no meta has been
	 * accepted.
	 */
	private byte[] blockBuffer = null;
	private int    blockCount = 0;
}
