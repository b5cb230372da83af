/*
 * Casts photos from this device to a TV over two links: a control link through the inherited
 * client service reached via deviceManager, and a data link through a bound IPhotoSendService that
 * moves image bytes. A connect call binds the send service, authenticates and starts the data
 * transfer. Once the onStateChanged callbacks of both services report their links up, the class
 * sends an offer request guarded by a timer, and the reply sets tvVersion. selectDevice maps a
 * path to a handle (file index plus handleOffset), sends or re-shows that image, and fills
 * bufferHandleList with neighbouring handles that are checked and prefetched one at a time as the
 * TV answers. In slideshow mode the TV asks for images by id instead; these queue in pullImageList
 * and go out one per show result. Binder callback threads, timer threads and callers share state
 * through volatile fields and locks on fileList, bufferHandleList and pullImageList.
 */
package com.evlerio.airkan.phone.api;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.ExifInterface;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.file.FileTypeChecker;
import com.evlerio.airkan.transfer.SendoutFileInfo;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.photosend.aidl.IPhotoSendService;
import com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback;
import com.xiaomi.mitv.socialtv.common.utils.SignatureUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoManager extends AirkanClient {
    /**
     * Scale type codes read by calcScale: 2 keeps the fit scale, 3 and 4 stretch by a fixed width
     * or height ratio, 5 scales by the TV height, and 1 falls to its default branch.
     */
    public static final int SCALE_TYPE_DEFAULT = 1;
    public static final int SCALE_TYPE_FIT = 2;
    public static final int SCALE_TYPE_WIDE = 3;
    public static final int SCALE_TYPE_TALL = 4;
    public static final int SCALE_TYPE_FIT_HEIGHT = 5;
    /**
     * Handle the TV has been asked to display but has not yet confirmed; -1 means nothing is
     * pending, and onShowResult and handleExistResponse then treat incoming results as buffer
     * traffic. It is static, so every instance shares it.
     */
    public static volatile int currentShowHandle = -1;
    /**
     * Neighbour handles queued for prefetch. Index 0 is the one being checked or sent, and it is
     * removed once the TV reports it present or shown.
     */
    public static ArrayList<Integer> bufferHandleList = new ArrayList<>();
    /**
     * Slideshow queue of files the TV asked for by id; the head is the file in flight, and
     * sendPullImage always sends element 0.
     */
    public static ArrayList<SendoutFileInfo> pullImageList = new ArrayList<>();
    /**
     * Prefetch radius limits. fillBufferHandles loops while i is below the limit, so 3 gives up to
     * 2 handles on each side and 26 gives up to 25; the larger limit applies when tvVersion is at
     * least 1009.
     */
    private static int bufferRange = 3;
    private static int largeBufferRange = 26;
    /**
     * Session handle recorded from the control service's onStateChanged and passed as the first
     * argument of every client service call.
     */
    private static int authHandle = 0;
    /**
     * Added to a file's list index to form its wire handle, so index 4 becomes 4 or 30004.
     * addFiles switches between these two offsets whenever a new first file appears, so handles of
     * a new list differ from those of the previous one.
     */
    private static int handleOffsetPrimary = 0;
    private static int handleOffsetSecondary = 30000;
    private static float minScale = 0.1F;
    private static float maxScale = 100.0F;
    private Timer connectTimer;
    private ConnectTimeoutTask connectTimeoutTask;
    private OfferTimeoutTask offerTimeoutTask;
    /**
     * Last transform values that syncTransform forwarded. New gestures are compared with them to
     * drop small changes, and selectDevice zeroes them for each new photo.
     */
    private float lastScaleX;
    private float lastScaleY;
    private float lastRotationX;
    private float lastRotationY;
    /**
     * Package-visible because onOffer cancels it directly. It is set to null after cancel because
     * a cancelled java.util.Timer rejects new tasks.
     */
    Timer offerTimer;
    /**
     * Handed to the device manager in the constructor, so a release from there cancels both timers
     * and unbinds the send service.
     */
    ReleaseListener releaseListener = new ReleaseListener();
    private String tag = "PhotoManager";
    private Handler uiHandler = new Handler();
    private int screenWidth = 1920;
    private int screenHeight = 1080;
    private String dataIp = "10.1.1.104";
    private int tvVersion = 1000;
    private int photoPort = 6089;
    /**
     * True only once both links are up. Only the two onStateChanged callbacks change it in the
     * running session, and each change is reported through setConnStatus.
     */
    private volatile boolean linkConnected = false;
    private volatile boolean dataLinkConnected = false;
    private volatile boolean controlLinkConnected = false;
    private ArrayList<ParcelSliderType> sliderTypes = null;
    private ArrayList<SendoutFileInfo> fileList = new ArrayList<>();
    private int currentIndex = 0;
    private boolean slideShow = false;
    private int sleepInterval = 100;
    private int connectTimeout = 10000;
    private int offerTimeout = 10000;
    /**
     * Handle whose bytes are in transfer. onShowResult sets it back to -1 outside slideshow, and
     * the send helpers skip a request for the handle already in flight.
     */
    private volatile int sendingHandle = -1;
    /**
     * Last handle the TV reported as shown, with -2 mapped to -1. resendShownImage compares it
     * with currentShowHandle to choose between re-showing and resending.
     */
    private volatile int shownHandle = -1;
    /**
     * Path requested while the link was down; setConnStatus replays it through selectDevice once
     * connected.
     */
    volatile String pendingShowPath = null;
    private IPhotoSendService photoSendService = null;
    private boolean photoSendBound = false;
    private Context context = null;
    /**
     * While set, the next connect call only clears it, and the control onStateChanged records the
     * handle without ending authentication.
     */
    private boolean ignoreNextConnect = false;
    private volatile boolean releaseFromLoc = false;
    /**
     * While true, selectDevice sends the image bytes itself with show set instead of asking the TV
     * to display a handle, and it proceeds even when no link is up.
     */
    private boolean firstShow = true;
    private boolean connectRequested = false;
    private DeviceManager airkanDeviceManager = null;
    private String initialPhotoPath = null;
    /**
     * Set right after an auth request is sent; the next control onStateChanged is then read as the
     * auth result, and that callback clears the flag.
     */
    private boolean authenticating = false;
    /**
     * Limits the offer request (disconnect plus offer timer) to once per connection; both connect
     * methods reset it.
     */
    private volatile boolean offerRequested = false;
    /**
     * Inbound image buffer, sized by onPhotoInfo and filled chunk by chunk in processData.
     */
    private byte[] receivedData = null;
    private int chunkCount = 0;
    private String receivedFileName = null;
    private int handleOffset = handleOffsetPrimary;
    private float lastTranslationX = 0.0F;
    private float lastTranslationY = 0.0F;
    private float lastRotationZ = 0.0F;
    private float initialRotationZ = 0.0F;
    /**
     * Set 200 ms after the first show result; setSlideMode refuses to start a slideshow before
     * that.
     */
    boolean slideReady = false;
    /**
     * Limits syncTransform to one large-photo request per selected photo; selectDevice clears it.
     */
    private boolean largePhotoSent = false;
    /**
     * Name of the first file in the list; addFiles switches handleOffset when it is null or no
     * longer present.
     */
    private String firstFileName = "";
    /**
     * Receives events from the bound photo send service: inbound chunks, error codes, data link
     * state and show results.
     */
    private IPhotoSendServiceCallback photoSendCallback = new IPhotoSendServiceCallback.Stub() {
        @Override
        public final int processData(byte[] data, int count, int length)
        throws RemoteException {
            byte[] target = PhotoManager.this.receivedData;
            // Bad arguments return -1 instead of throwing back across the binder.
            if (data == null || target == null || count < 0 || length < 0
                    || length > data.length) {
                return -1;
            }
            // Chunks are 262144 bytes, so chunk 2 starts at offset 524288. The product is computed
            // in long so it cannot overflow int before the bounds check.
            long offset = 262144L * count;
            // A chunk that would run past the size given in onPhotoInfo is refused; for example,
            // 100000 bytes at offset 524288 in a 600000 byte buffer ends at 624288 and returns -1.
            if (offset + length > target.length) {
                return -1;
            }
            System.arraycopy(data, 0, target, (int) offset, length);
            return 0;
        }

        @Override
        public final int processDataWithTag(byte[] data, int length, String tag)
        throws RemoteException {
            return 0;
        }

        @Override
        public final void onFinished() {
        }

        @Override
        public final void onProgress(int err) throws RemoteException {
            // The argument is treated as an error code and passed to onErrorCode. That call either
            // resends the current image (-12) or tears the session down.
            AirkanLog.logError(PhotoManager.this.tag,
                    "received error report: " + err);
            PhotoManager.this.onErrorCode(err);
        }

        @Override
        public final void onPhotoInfo(String filename, int index, int type,
                int fileSize) throws RemoteException {
            PhotoManager.this.receivedFileName = filename;
            // A negative size leaves no buffer, so processData returns -1 until a new onPhotoInfo
            // arrives.
            PhotoManager.this.receivedData = fileSize >= 0 ? new byte[fileSize] : null;
            PhotoManager.this.chunkCount = index;
        }

        @Override
        public final void onStateChanged(boolean connected)
        {
            // Data link state. linked becomes true when both links are up, or when the control
            // link catches up within the polling window below. A data disconnect leaves it false.
            boolean linked = false;
            int waitCount = 0;
            PhotoManager.this.dataLinkConnected = connected;
            if (PhotoManager.this.controlLinkConnected && PhotoManager.this.dataLinkConnected) {
                linked = true;
            } else if (PhotoManager.this.dataLinkConnected) {
                // Polls the control link every sleepInterval ms. waitCount reaches 30 after 29
                // sleeps, about 2.9 s at the default 100 ms, and the method then returns without
                // touching linkConnected. The binder thread delivering the callback is held for
                // that time.
                while (!PhotoManager.this.controlLinkConnected) {
                    if (++waitCount >= 30) {
                        AirkanLog.logError(PhotoManager.this.tag,
                                "Timeout for control link connecte");
                        return;
                    }
                    try {
                        Thread.sleep(PhotoManager.this.sleepInterval);
                    } catch (Exception e) {
                        AirkanLog.logError(PhotoManager.this.tag,
                                e.toString());
                    }
                }
                linked = true;
            }
            // Only an actual change is acted on, so repeated reports of the same state do nothing.
            if (linked != PhotoManager.this.linkConnected) {
                PhotoManager.this.linkConnected = linked;
                // The first time both links are up, the offer request goes out through disconnect,
                // which sends the device name, and the offer timer starts. onOffer cancels it;
                // otherwise onErrorCode(-7) runs after offerTimeout ms.
                if (PhotoManager.this.linkConnected && !PhotoManager.this.offerRequested) {
                    PhotoManager.this.offerRequested = true;
                    PhotoManager.this.disconnect();
                    PhotoManager.this.startOfferTimeout();
                }
                PhotoManager.this.setConnStatus(PhotoManager.this.linkConnected);
            }
            new StringBuilder("mIsConnected in onConnected: "
                    ).append(PhotoManager.this.linkConnected);
        }

        @Override
        public final void onResult(final boolean address, int port) {
            // The port argument carries the handle the TV reported as shown; the boolean is
            // ignored.
            PhotoManager.this.onShowResult(port);
        }
    };
    private ServiceConnection photoSendConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                IBinder service) {
            PhotoManager.this.photoSendService
            = IPhotoSendService.Stub.asInterface(service);
            // photoSendCallback can only be registered once the binder exists, so registration is
            // repeated here. The connect methods call startAuthentication earlier, and at that
            // point it may only log.
            PhotoManager.this.photoSendBound = true;
            PhotoManager.this.startAuthentication();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Android calls this only when the service connection is lost, not on unbindService,
            // so unbindPhotoSend clears the same fields itself.
            PhotoManager.this.unregisterPhotoSendCallback();
            PhotoManager.this.photoSendBound = false;
            PhotoManager.this.photoSendService = null;
        }
    };
    private IPhotoServiceCallback photoServiceCallback = new IPhotoServiceCallback.Stub() {
        @Override
        public final void onRelease() throws RemoteException {
            new StringBuilder(
                    "disConnected, mReleaseFromLoc: "
                            ).append(PhotoManager.this.releaseFromLoc);
            // resetState clears local state before the app is told about the release.
            PhotoManager.this.resetState();
            PhotoManager.this.callback.onReleased();
        }

        @Override
        public final void onError(int index, byte type, int result, String text)
        throws RemoteException {
            new StringBuilder("response handle:"
                    ).append(index).append("code: "
                            ).append(type).append(" result:"
                                    ).append(result).append(" msg:"
                                            ).append(text);
            // Only type 4 is handled. Result 0, outside slideshow, clears the pending show and
            // moves on to the next buffer handle. Result 2 resends or re-checks the current image.
            // Any type 4 result clears shownHandle.
            if (4 == type) {
                if (result == 0) {
                    if (!PhotoManager.this.slideShow) {
                        PhotoManager.currentShowHandle = -1;
                        // A tvVersion at or below 1010 uses the queryPhotos round trip, answered
                        // in handleQueryResult. Higher versions use buildHandleMap JSON, answered
                        // in handleExistResponse. The same split appears in onShowResult and
                        // syncTransform.
                        if (PhotoManager.this.tvVersion <= 1010) {
                            PhotoManager.this.queryNextBufferImage();
                        } else {
                            PhotoManager.this.buildNextHandleMap();
                        }
                    }
                } else if (2 == result) {
                    if (PhotoManager.this.tvVersion <= 1010) {
                        PhotoManager.this.resendShownImage();
                    } else {
                        PhotoManager.this.buildHandleMap(PhotoManager.this.currentIndex, false);
                    }
                }
                PhotoManager.this.shownHandle = -1;
            }
        }

        @Override
        public final void onStateChanged(int type, int state)
        throws RemoteException {
            boolean linked = false;
            // The type argument carries the session handle. Outside an authentication attempt, or
            // while ignoreNextConnect is set, the handle is only recorded.
            if (PhotoManager.this.ignoreNextConnect) {
                PhotoManager.authHandle = type;
            } else if (!PhotoManager.this.authenticating) {
                PhotoManager.authHandle = type;
            } else {
                // Ends the authentication attempt. The control link counts as up only when state
                // is 0, and then setState is called with true and the new handle.
                PhotoManager.this.authenticating = false;
                PhotoManager.this.controlLinkConnected = false;
                String message;
                // The failure codes -1, -2, -3 and any others differ only in their message text;
                // all of them leave the control link down.
                if (state == 0) {
                    message = "Authentication Success. Handle: " + type + "ret: ";
                    PhotoManager.authHandle = type;
                    PhotoManager.this.setState(true, PhotoManager.authHandle);
                    PhotoManager.this.controlLinkConnected = true;
                } else if (-1 != state) {
                    if (-2 == state) {
                        message = "Authentication init Failed. Ret: ";
                    } else if (-3 == state) {
                        message = "Connection Failed. Ret: ";
                    } else {
                        message = "Authentication Failed. Ret: ";
                    }
                } else {
                    message = "Authentication Failed. Ret: ";
                }
                new StringBuilder().append(message).append(state);
                if (PhotoManager.this.controlLinkConnected && PhotoManager.this.dataLinkConnected) {
                    linked = true;
                } else if (PhotoManager.this.controlLinkConnected) {
                    // Mirrors the data link callback. It waits up to 29 sleeps for the data link,
                    // then returns without updating linkConnected.
                    int wt = 0;
                    while (!PhotoManager.this.dataLinkConnected) {
                        if (++wt >= 30) {
                            AirkanLog.logError(PhotoManager.this.tag,
                                    "Timeout for data link connecte");
                            return;
                        }
                        try {
                            Thread.sleep(PhotoManager.this.sleepInterval);
                        } catch (Exception e) {
                            AirkanLog.logError(PhotoManager.this.tag,
                                    e.toString());
                        }
                    }
                    linked = true;
                }
                // Here the offer request depends only on the control link, so it can go out before
                // the data link is up; offerRequested still limits it to one per connection.
                if (PhotoManager.this.controlLinkConnected && !PhotoManager.this.offerRequested) {
                    PhotoManager.this.offerRequested = true;
                    PhotoManager.this.disconnect();
                    PhotoManager.this.startOfferTimeout();
                }
                if (linked != PhotoManager.this.linkConnected) {
                    PhotoManager.this.linkConnected = linked;
                    PhotoManager.this.setConnStatus(PhotoManager.this.linkConnected);
                }
            }
        }

        @Override
        public final void onOffer(int handle, ParcelOfferData data)
        throws RemoteException {

            // The TV's version arrives in the offer's duration field, and it selects between the
            // query-based and JSON-based buffering paths elsewhere.
            PhotoManager.this.tvVersion = data.duration;
            PhotoManager pm = PhotoManager.this;
            new StringBuilder("offer received, version: "
                    ).append(PhotoManager.this.tvVersion);
            // The offer arrived in time, so the timer that would call onErrorCode(-7) is cancelled
            // and dropped.
            if (pm.offerTimer != null) {
                pm.offerTimer.cancel();
                pm.offerTimer.purge();
                pm.offerTimer = null;
            }
            // Older versions are asked for their slider types here; handleQueryResult stores the
            // reply.
            if (PhotoManager.this.tvVersion <= 1010) {
                PhotoManager.this.isConnected();
            }
        }

        @Override
        public final void onQueryResult(int useless,
                ParcelPhotoQueryData data, ParcelSliderType[] types)
                        throws RemoteException
                {
            new StringBuilder("query handle:"

                    ).append(data.pageIndex).append(" checking handle:"
                            ).append(data.pageSize).append(" status:"
                                    ).append(data.photoType);
            // The parcel's fields are reused: handleQueryResult compares pageSize with the buffer
            // head and branches on photoType.
            PhotoManager.this.handleQueryResult(data, types);
        }

        @Override
        public final void onMessage(String message)
        throws RemoteException {
            // JSON answer to buildHandleMap, carrying isExisting and Handle.
            PhotoManager.this.handleExistResponse(message);
        }

        @Override
        public final void onIdsReceived(int[] ids) throws RemoteException {
            // Slideshow image requests from the TV, given as handles that queuePullImages maps
            // back to files.
            PhotoManager.this.queuePullImages(ids);
        }

        @Override
        public final void onDismiss() throws RemoteException {
            PhotoManager.this.resetState();
            PhotoManager.this.callback.onDismissed();
        }
    };
    private PhotoCallback callback;

    /**
     * Implemented by the app. A non-null readImageBytes result is sent as the image; a null result
     * makes the send service read the file from its path.
     */
    public interface PhotoCallback extends AuthCallback {
        void onPrepare();
        void onStop();
        void onError();
        byte[] readImageBytes();
        void onDone();
        void onReleased();
        void onDismissed();
    }

    /**
     * Registers photoServiceCallback with the inherited client service at once and hands the
     * release listener to the device manager. The application context is kept because the service
     * is later bound through it.
     */
    private PhotoManager(Context context, String text,
            DeviceManager deviceManagerParam, PhotoCallback callback) {
        super(text, deviceManagerParam);
        AirkanLog.setLogLevel(Log.INFO);
        this.callback = callback;
        registerCallback();
        if (deviceManagerParam != null) {
            deviceManagerParam.videoClient = this.releaseListener;
            this.airkanDeviceManager = deviceManagerParam;
        }
        this.linkConnected = false;
        this.controlLinkConnected = false;
        this.dataLinkConnected = false;
        this.firstShow = true;
        this.authenticating = false;
        this.context = context.getApplicationContext();
        this.chunkCount = 0;
        this.receivedData = null;
        this.receivedFileName = null;
    }

    /**
     * Code -12 resends the image at currentIndex. Every other code, including -7 and -8 from the
     * timeout tasks, resets the session and reports onReleased to the app.
     */
    public final void onErrorCode(int code) {
        if (code != -12) {
            resetState();
            callback.onReleased();
            return;
        }
        if (!slideShow) {
            // Marks the current image as pending, so resendMissingImage sends it and the next show
            // result displays it.
            currentShowHandle = currentIndex;
            resendMissingImage();
        } else {
            // In slideshow the mode is switched off around the resend, with a sleepInterval pause,
            // then switched back on. setSlideMode(true) only logs if slideReady is false.
            setSlideMode(false);
            try {
                Thread.sleep(sleepInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentShowHandle = currentIndex;
            resendMissingImage();
            setSlideMode(true);
        }
    }

    /**
     * Runs offerTimeout ms after startOfferTimeout unless the timer is cancelled first.
     */
    final class OfferTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            AirkanLog.logWarning(PhotoManager.this.tag, "Offer timeout");
            PhotoManager.this.onErrorCode(-7);
        }
    }

    /**
     * Runs connectTimeout ms after startConnectTimeout unless setConnStatus(true) or a reset
     * cancels the timer first.
     */
    final class ConnectTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            AirkanLog.logWarning(PhotoManager.this.tag, "connect timeout");
            PhotoManager.this.onErrorCode(-8);
        }
    }

    /**
     * Only registers photoSendCallback with the send service; the auth request itself goes out in
     * connectAssistant or connectByDevice. Before binding completes it just logs.
     */
    final void startAuthentication() {
        try
        {
            IPhotoSendService mPhotoSendService = photoSendService;
            if (mPhotoSendService == null)
            {
                AirkanLog.logError(tag, "Service not bounded.");
            }
            else
            {
                mPhotoSendService.registerCallback(photoSendCallback);
            }
        }
        catch (Exception e)
        {
            AirkanLog.logError(tag, "register photo send callback error. "
                    + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sends the pending image (currentShowHandle) with show set, unless that handle is already in
     * flight. The handle minus handleOffset gives the list index; for example, 30004 - 30000 = 4.
     */
    private void resendMissingImage() {
        int showHandle = currentShowHandle;
        if (sendingHandle != showHandle)
        {
            new StringBuilder("send the inexist image: "
                    ).append(showHandle).append(" sendingHandle: "
                            ).append(sendingHandle);
            sendingHandle = showHandle;
            int fileIndex = showHandle - handleOffset;
            SendoutFileInfo mFileInfo = fileList.get(fileIndex);
            // App-provided bytes take priority; on null the send service reads the file from its
            // path.
            byte[] data = callback.readImageBytes();
            synchronized (fileList)
            {
                if (data == null)
                {
                    try
                    {
                        if (photoSendService == null)
                        {
                            AirkanLog.logWarning(tag, "mPhotoSendService is not available");
                            return;
                        }
                        photoSendService.startTransferEx(mFileInfo.fileName, (short) sendingHandle, mFileInfo.type
                                , true, mFileInfo.compressed, false);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    sendImageData(mFileInfo.fileName, data, mFileInfo.type, (short) sendingHandle
                            ,true, mFileInfo.compressed);
                }
                // compressed marks a file that changed since it was last sent (see findOrAddFile);
                // once the file has been sent the flag is cleared.
                mFileInfo.compressed = false;
            }
        }
    }

    /**
     * Sends the selected image directly with show set and leaves currentShowHandle at -1. Its show
     * result then takes the buffer branch in onShowResult, and prefetching of the neighbours
     * starts from there.
     */
    private void sendFirstImage() {
        currentShowHandle = -1;
        sendingHandle = currentIndex;
        int fileIndex = sendingHandle - handleOffset;
        SendoutFileInfo mFileInfo = fileList.get(fileIndex);
        byte[] data = callback.readImageBytes();
        synchronized (fileList)
        {
            if (data == null)
            {
                try
                {
                    if (photoSendService == null)
                    {
                        AirkanLog.logWarning(tag, "mPhotoSendService is not available");
                        return;
                    }
                    photoSendService.startTransferEx(mFileInfo.fileName, (short) sendingHandle, mFileInfo.type
                            , true, mFileInfo.compressed, false);
                    new StringBuilder("sent the first image: "
                            ).append(currentIndex).append(" sendingHandle: "
                                    ).append(fileIndex);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                sendImageData(mFileInfo.fileName, data, mFileInfo.type, (short) sendingHandle, true
                        , mFileInfo.compressed);
            }
            mFileInfo.compressed = false;
        }
    }

    /**
     * Reads the TV address and the service extra text from the device manager, parses the port and
     * screen size from the text, then opens the data transfer and shows the initial photo. A
     * missing address, missing text or failed parse returns before the transfer starts; without a
     * device manager the current field values are used.
     */
    private void sendDeviceInfo() {
        if (this.airkanDeviceManager != null)
        {
            dataIp = this.airkanDeviceManager.getConnectedDeviceIp();
            DeviceManager manager = this.airkanDeviceManager;
            String extraText;
            if (manager.connectedDevice != null)
            {
                AirkanLog.logError("ADM", "extratext: "
                        + manager.connectedDevice.serialNumber);
                extraText = manager.connectedDevice.serialNumber;
            }
            else
            {
                extraText = null;
            }
            if (dataIp == null || extraText == null)
            {
                if (dataIp == null)
                {
                    AirkanLog.logError(tag, "device info error exception, dataip is null");
                    return;
                }
                AirkanLog.logError(tag, "device info null exception");
                return;
            }
            new StringBuilder().append(dataIp).append(" : "
                    ).append(extraText);
            MdnsExtraData mMdnsExtraData = new MdnsExtraData();
            if (!mMdnsExtraData.parseExtraData(extraText))
            {
                return;
            }
            photoPort = mMdnsExtraData.photoPort;
            screenWidth = mMdnsExtraData.screenWidth;
            screenHeight = mMdnsExtraData.screenHeight;
            new StringBuilder("ip: "
                    ).append(dataIp).append(" port: "
                            ).append(photoPort).append(" w: "
                                    ).append(screenWidth).append(" h: "
                                            ).append(screenHeight);
        }
        if (photoSendService != null)
        {
            try
            {
                photoSendService.startTransfer(dataIp, photoPort, screenWidth, screenHeight);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AirkanLog.logWarning(tag, "mPhotoSendService is not available");
        }
        if (initialPhotoPath != null)
        {
            selectDevice(initialPhotoPath);
        }
    }

    /**
     * A successful getStatus call returns at once. dataLinkConnected is cleared only when the
     * service is absent or the call throws.
     */
    private void disconnectPhotoSend() {
        if (photoSendService != null)
        {
            try
            {
                photoSendService.getStatus();
                return;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        dataLinkConnected = false;
    }

    /**
     * Adds the valid neighbours of currentIndex, alternating forward and back. Example: offset
     * 30000, current 30005, seven files, limit 3. At i=1 it adds 30006 and 30004; at i=2 it skips
     * index 7 and adds 30003. Callers hold the bufferHandleList lock and clear the list first.
     */
    private void fillBufferHandles() {
        synchronized (fileList)
        {
            int fileIndex = currentIndex - handleOffset;
            // A single file has no neighbours, so the list stays empty.
            if (fileList.size() > 1)
            {
                int bufferSizeLimit = bufferRange;
                if (tvVersion >= 1009)
                {
                    bufferSizeLimit = largeBufferRange;
                }
                for (int i = 1; i < bufferSizeLimit; i++)
                {
                    if (isHandleValid(fileIndex + i))
                    {
                        bufferHandleList.add(currentIndex + i);
                    }
                    if (isHandleValid(fileIndex - i))
                    {
                        bufferHandleList.add(currentIndex - i);
                    }
                }
            }
            new StringBuilder("bufferhandlelist size: ").append(bufferHandleList.size()).append("index: ").append(currentIndex).append("filelist size: ").append(fileList.size());
        }
    }

    /**
     * If the TV already reported the pending handle as shown, it is asked to display it again;
     * otherwise the image is resent. Does nothing during a slideshow.
     */
    private void resendShownImage() {
        if (!slideShow)
        {
            if (shownHandle == currentShowHandle)
            {
                IAirkanClientService clientService = deviceManager.clientService;
                if (clientService != null)
                {
                    try
                    {
                        new StringBuilder("showphoto in ShownImageNotExist: "
                                ).append(currentShowHandle);
                        clientService.configureSlideshow(authHandle, false, 0, currentShowHandle, false);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    AirkanLog.logError(tag, "Service not bounded.");
                }
            }
            else
            {
                resendMissingImage();
            }
        }
    }

    /**
     * Only runs during a slideshow. Sends the head of the pull queue without show, using the
     * handle version plus handleOffset. onShowResult removes the head and calls back here for the
     * next one.
     */
    private void sendPullImage() {
        if (slideShow)
        {
            synchronized (pullImageList)
            {
                if (pullImageList.size() > 0)
                {
                    PhotoCallback mPhotoCallback = callback;
                    pullImageList.get(0);
                    byte[] data = mPhotoCallback.readImageBytes();
                    if (data == null)
                    {
                        try
                        {
                            photoSendService.startTransferEx(pullImageList.get(0).fileName, pullImageList.get(0).version + handleOffset, pullImageList.get(0).type, false, pullImageList.get(0).compressed, false);
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        String fileName = pullImageList.get(0).fileName;
                        byte type = pullImageList.get(0).type;
                        short handle = pullImageList.get(0).version;
                        sendImageData(fileName, data, type, handleOffset + handle, false, pullImageList.get(0).compressed);
                    }
                    new StringBuilder("send pull image: "
                            ).append(pullImageList.get(0).version + handleOffset);
                }
            }
        }
    }

    /**
     * Reuses an existing timer and cancels any earlier task, so at most one connect timeout is
     * pending. onErrorCode(-8) runs after connectTimeout ms, 10000 by default.
     */
    private void startConnectTimeout() {
        if (connectTimer != null)
        {
            if (connectTimeoutTask != null)
            {
                connectTimeoutTask.cancel();
            }
        }
        else
        {
            connectTimer = new Timer();
        }
        connectTimeoutTask = new ConnectTimeoutTask();
        connectTimer.schedule(connectTimeoutTask, connectTimeout);
    }

    /**
     * The timer is cancelled and dropped because a cancelled Timer rejects new tasks;
     * startConnectTimeout then creates a fresh one.
     */
    private void cancelConnectTimeout() {
        if (connectTimer != null)
        {
            connectTimer.cancel();
            connectTimer.purge();
            connectTimer = null;
        }
    }

    private void cancelOfferTimeout() {
        if (offerTimer != null)
        {
            offerTimer.cancel();
            offerTimer.purge();
            offerTimer = null;
        }
    }

    /**
     * Starts from the smaller of the two window-to-image ratios, so the whole image fits. Example:
     * a 1920x1080 window and a 3840x1080 image give 0.5 and 1.0, so 0.5 is used.
     */
    private float calcScale(int type, float winW, float winH, float imgW, float imgH) {
        float wscale = winW / imgW;
        float sc = winH / imgH;
        if (!(wscale > sc)) {
            sc = wscale;
        }

        switch (type) {
            case 2:
                break;
            // Type 3: an image whose width per height is not above 1.7777778 is scaled by
            // (winH/winW)*1.7777778. Example: a 1000x1000 window and a 500x1000 image fit at 1.0
            // and become about 1.78.
            case 3:
                if (!(imgW / imgH > 1.7777778F)) {
                    sc = sc * (winH / winW) * 1.7777778F;
                }
                break;
            // Type 4: an image whose height per width is not above 0.5625 is scaled by
            // (winH/winW)*(imgW/imgH).
            case 4:
                if (!(imgH / imgW > 0.5625F)) {
                    sc = sc * (winH / winW) * (imgW / imgH);
                }
                break;
            // Type 5 ignores the image and uses the window height over the TV screen height taken
            // from the device info.
            case 5:
                sc = winH / screenHeight;
                break;
            // Any other type, 1 included, is logged and keeps the fit scale.
            default:
                AirkanLog.logError(tag, "Not supported scale type");
                break;
        }
        return sc;
    }

    /**
     * Appends files that exist and are recognised as images. Versions continue from the list size,
     * so each version equals the file's list index as long as the list only grows by appending.
     * Always returns 0.
     */
    private int addFiles(ArrayList<String> filelist) {
        int size = filelist.size();
        synchronized (fileList)
        {
            short version = fileList.size() > 0 ? (short) fileList.size() : (short) 0;
            for (int i = 0; i < size; i++)
            {
                SendoutFileInfo fileInfo = createFileInfo(filelist.get(i), version);
                if (fileInfo != null)
                {
                    version++;
                    fileList.add(fileInfo);
                }
            }
        }
        // A new or changed first file starts a new list: firstFileName is updated and handleOffset
        // switches between 0 and 30000, so handles from the old list no longer match.
        if (firstFileName == null || !containsFile(firstFileName))
        {
            if (fileList.size() > 0)
            {
                firstFileName = fileList.get(0).fileName;
            }
            if (handleOffset == handleOffsetPrimary)
            {
                handleOffset = handleOffsetSecondary;
            }
            else
            {
                handleOffset = handleOffsetPrimary;
            }
        }
        return 0;
    }

    /**
     * Starting a slideshow needs slideReady, while stopping is always allowed. A start request is
     * always resent; a stop is sent only while a slideshow is running. The remote call is made
     * only when the inherited connected flag is set. Returns 0 even if the call fails, and -1 only
     * when not ready.
     */
    private int setSlideMode(boolean slideMode) {
        if (slideMode)
            AirkanLog.logError(tag, "call to slide show");
        if (slideReady || !slideMode)
        {
            if (slideShow != slideMode || slideMode)
            {
                slideShow = slideMode;
                if (connected)
                {
                    try
                    {
                        IAirkanClientService clientService = deviceManager.clientService;
                        if (clientService == null)
                        {
                            AirkanLog.logError(tag, "Service not bounded, can not photo show.");
                        }
                        else
                        {
                            // Entering slideshow drops stale pull requests, so the TV's new
                            // requests start from an empty queue.
                            if (slideShow)
                            {
                                synchronized (pullImageList)
                                {
                                    if (pullImageList.size() > 0)
                                    {
                                        pullImageList.clear();
                                    }
                                }
                            }
                            try
                            {
                                if (clientService.configureSlideshow(authHandle, slideShow, 1, 0, true) != 0)
                                {
                                    AirkanLog.logError(tag, "send photo show failed.");
                                }
                            }
                            catch (RemoteException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        AirkanLog.logError(tag, "photo show error: " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
            return 0;
        }
        AirkanLog.logError(tag, "can't slide yet");
        return -1;
    }

    /**
     * Returns null for a missing file or one FileTypeChecker does not recognise as an image. Type
     * codes are 4 for GIF, 3 for PNG, 2 for JPEG and 1 for any other image; GIF and PNG are
     * checked first.
     */
    private static SendoutFileInfo createFileInfo(String filename, short version) {
        File mfile = new File(filename);
        if (mfile.exists())
        {
            SendoutFileInfo fileInfo = new SendoutFileInfo();
            fileInfo.fileName = filename;
            fileInfo.version = version;
            fileInfo.lastModified = mfile.lastModified();
            fileInfo.compressed = false;
            try
            {
                // Without an orientation tag parseInt fails; the exception is caught and
                // orientation keeps its default.
                fileInfo.orientation = Integer.parseInt((new ExifInterface(filename))
                        .getAttribute(ExifInterface.TAG_ORIENTATION));
            }
            catch (IOException | NumberFormatException e)
            {
                e.printStackTrace();
            }
            if (FileTypeChecker.isGif(filename))
            {
                fileInfo.type = 4;
            }
            else if (FileTypeChecker.isPng(filename))
            {
                fileInfo.type = 3;
            }
            else if (FileTypeChecker.isImage(filename))
            {
                fileInfo.type = 1;
                if (FileTypeChecker.isJpeg(filename))
                {
                    fileInfo.type = 2;
                }
            }
            else
            {
                return null;
            }
            return fileInfo;
        }
        return null;
    }

    /**
     * Forwards a gesture transform for the current photo to the TV. It drops tiny changes and asks
     * once for a large version of the photo when rotation begins.
     */
    private void syncTransform(float translationX, float translationY, float scaleX, float scaleY, float rotationX, float rotationY, float rotationZ) {
        if (!linkConnected)
            return;
        if (fileList.size() <= 0
                || currentIndex - handleOffset > fileList.size()) {
            AirkanLog.logWarning(tag, "invalid operation, index: "
                    + currentIndex + " listsize: " + fileList.size());
            return;
        }
        // Skipped when any scale or X/Y rotation magnitude is below 1, when rotationZ is near 0,
        // or when every value moved less than its threshold (0.1 for rotationZ, 0.5 for the
        // others). Example: last translation (10,10), new (10.3,10.2), everything else unchanged,
        // is skipped.
        if (Math.abs(scaleX) < 1.0F
                || Math.abs(scaleY) < 1.0F
                || Math.abs(rotationX) < 1.0F
                || Math.abs(rotationY) < 1.0F
                || Math.abs(rotationZ) < 0.0001
                || (Math.abs(lastTranslationX - translationX) < 0.5
                    && Math.abs(lastTranslationY - translationY) < 0.5
                    && Math.abs(lastRotationZ - rotationZ) < 0.1
                    && Math.abs(lastScaleX - scaleX) < 0.5
                    && Math.abs(lastScaleY - scaleY) < 0.5
                    && Math.abs(lastRotationX - rotationX) < 0.5
                    && Math.abs(lastRotationY - rotationY) < 0.5)) {
            return;
        }
        // lastRotationZ is 0 only on the first accepted call after selectDevice, so the starting
        // rotation is captured there.
        if (lastRotationZ == 0.0F) {
            this.initialRotationZ = rotationZ;
        }
        this.lastTranslationX = translationX;
        this.lastTranslationY = translationY;
        this.lastScaleX = scaleX;
        this.lastScaleY = scaleY;
        this.lastRotationX = rotationX;
        this.lastRotationY = rotationY;
        this.lastRotationZ = rotationZ;
        // Once per photo, a rotation that drifts more than 0.01 from its start asks for the large
        // version. This needs tvVersion at least 1009 and no pending show.
        if ((tvVersion >= 1009) && (!largePhotoSent) && currentShowHandle == -1 && (Math.abs(initialRotationZ - rotationZ) > 0.01)) {
            largePhotoSent = true;
            if (tvVersion <= 1010) {
               sendLargePhoto(currentIndex);
            } else {
               buildHandleMap(currentIndex, true);
            }
        }
        try {
            IAirkanClientService service = deviceManager.clientService;
            if (service == null) {
                AirkanLog.logError(tag, "Service not bounded.");
            } else {
                // No adjustment is sent while the current image is still pending display. All
                // values except rotationZ are truncated to int.
                if (currentIndex != currentShowHandle) {
                    int[] coordinates = new int[] {(int) translationX,
                            (int) translationY, (int) scaleX, (int) scaleY, (int) rotationX, (int) rotationY};
                    service.adjustPhotoPixels(authHandle, currentIndex, coordinates, rotationZ);
                }
            }
        } catch (Exception e) {
            AirkanLog.logError(tag, "SyncRemoteViewByReset error: "
                    + e.toString());
        }
    }

    /**
     * Asks the TV through requestPairing whether it holds the image for a handle. The JSON carries
     * the handle, a value from SignatureUtil.getMD5 over path, modification time and length, the
     * large-photo flag, the device id from TelephonyManager and the type code. The answer comes
     * back through onMessage to handleExistResponse, and any exception here is only logged.
     */
    private void buildHandleMap(int handle, boolean mode) {
        new StringBuilder("buildHandleMap, handle = "
                ).append(handle).append(" isLarge = "
                        ).append(mode);
        if (linkConnected) {
            if (fileList.size() > 0 && handle - handleOffset <= fileList.size()) {
                try {
                    SendoutFileInfo mFileInfo = fileList.get(handle - handleOffset);
                    new StringBuilder("mFileInfo.handle = "
                            ).append(mFileInfo.version).append(" mFileInfo.filename = "
                                    ).append(mFileInfo.fileName);
                    IAirkanClientService service = deviceManager.clientService;

                    if (service == null) {
                        AirkanLog.logWarning(tag, "Service not bounded.");
                    } else {
                        JSONObject message = new JSONObject();
                        message.put("Handle", String.valueOf(handle));
                        message.put("Version", "1.0");
                        File file = new File(mFileInfo.fileName);
                        message.put("MD5", SignatureUtil.getMD5(file.getAbsolutePath()
                                + "_" + file.lastModified() + "_" + file.length()));
                        message.put("isLargePhoto", String.valueOf(mode));
                        message.put("DeviceID",
                                ((TelephonyManager) context.getSystemService(
                                        Context.TELEPHONY_SERVICE)).getDeviceId());
                        message.put("format", mFileInfo.type);
                        service.requestPairing(message.toString());
                    }
                } catch (Exception e) {
                    AirkanLog.logError(
                            tag, "send build handle map error. " + e.toString());
                    e.printStackTrace();
                }
            } else {
                AirkanLog.logWarning(tag, "invalid operation for buildHandleMap, handle: "
                        + handle + " listsize: " + fileList.size());
            }
        }
    }

    /**
     * showHidden 1 carries slider types: the first reverse entries of the array replace
     * sliderTypes, and a count of 0 keeps the old list. orderType 1 is the answer to
     * queryNextBufferImage for the buffer head.
     */
    private void handleQueryResult(ParcelPhotoQueryData parcelPhotoQueryData,
            ParcelSliderType[] sliderTypeArray) {
        if (1 == parcelPhotoQueryData.showHidden) {
            byte count = parcelPhotoQueryData.reverse;
            if (count != 0) {
                if (sliderTypes == null) {
                    sliderTypes = new ArrayList<>();
                }
                sliderTypes.clear();
                for (int i = 0; i < count; i++) {
                    new StringBuilder("slider show tpye "
                            ).append(i).append("name:"
                                    ).append(sliderTypeArray[i].value);
                    sliderTypes.add(sliderTypeArray[i]);
                }
            }
        }
        if (1 == parcelPhotoQueryData.orderType) {
            synchronized (bufferHandleList) {
                // photoType 0 sends the head image without show, and its show result removes it in
                // onShowResult. Otherwise pageSize names a handle the TV reports; the head is
                // dropped when it matches or when pageSize is -1, and the next query follows if no
                // show is pending.
                if (parcelPhotoQueryData.photoType == 0) {
                    if (bufferHandleList.size() > 0) {
                        sendBufferImage(bufferHandleList.get(0).intValue());
                    }
                } else {
                    int mExistShowHanldeShort
                    = parcelPhotoQueryData.pageSize;
                    if (bufferHandleList.size() > 0 && ((mExistShowHanldeShort
                            == bufferHandleList.get(0).shortValue()) | (mExistShowHanldeShort == -1))) {
                        new StringBuilder(
                                "remove buffer 0 since exist: "
                                        ).append(bufferHandleList.get(0).shortValue());
                        bufferHandleList.remove(0);
                    }
                    if (currentShowHandle == -1) {
                        queryNextBufferImage();
                    }
                }
            }
        }
    }

    /**
     * Starts the data transfer to an explicit address, port and size, then shows the initial photo
     * if one was given.
     */
    private void sendAssistantInfo(final String address, int port, int width, int height) {
        new StringBuilder("assistant ip: "
                ).append(address).append(" port: "
                        ).append(photoPort).append(" w: "
                                ).append(width).append(" h: "
                                        ).append(height);
        if (photoSendService != null) {
            try {
                photoSendService.startTransfer(address, port, width, height);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            AirkanLog.logWarning(tag, "mPhotoSendService is not available");
        }
        if (initialPhotoPath != null) {
            selectDevice(initialPhotoPath);
        }
    }

    /**
     * Waits for any earlier link to drop, polling up to 29 times, and returns quietly if it stays
     * up. It then arms the connect timeout, registers the control callback, sends the auth request
     * and starts the data transfer on dataPort.
     */
    private void connectAssistant(final String address, int port, int dataPort, int width, int height)
    throws AirkanException {
        int wt = 0;

        // With both links down, a stale linkConnected is cleared so the wait below does not run.
        if (!controlLinkConnected && !dataLinkConnected)
        {
            linkConnected = false;
        }
        while (linkConnected)
        {
            if (++wt < 30)
            {
                try
                {
                    Thread.sleep(sleepInterval);
                    continue;
                }
                catch (Exception e)
                {
                    AirkanLog.logError(tag, e.toString());
                    continue;
                }

            }
            AirkanLog.logError(tag, "Timeout for existing link to disconnecte");
            return;
        }
        startConnectTimeout();
        registerCallback();
        sendAuthRequest(address, port);
        // Set after the request, so the next control onStateChanged is read as the auth result.
        authenticating = true;
        new StringBuilder("assistant ip: "
                ).append(address).append(" port: "
                        ).append(photoPort).append(" w: "
                                ).append(width).append(" h: "
                                        ).append(height);
        if (photoSendService != null)
        {
            try
            {
                photoSendService.startTransfer(address, dataPort, width, height);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AirkanLog.logWarning(tag, "mPhotoSendService is not available");
        }
        if (initialPhotoPath != null)
        {
            selectDevice(initialPhotoPath);
        }
    }

    /**
     * A null or empty address is refused, and a pending ignoreNextConnect swallows the call.
     * Otherwise per-connection state is reset, the send service is bound and the connection
     * starts. Binding finishes asynchronously in onServiceConnected, and errors from
     * connectAssistant are only logged.
     */
    @SuppressLint("NewApi")
    private void connectByAddress(String address, int port, int dataPort, int width, int height, String photoPath)
    throws AirkanException {
        new StringBuilder("New connect coming, mIsConnected: ").append(linkConnected);
        if (address != null && !address.isEmpty())
        {
            this.initialPhotoPath = photoPath;
            firstFileName = photoPath;
            slideReady = false;
            if (ignoreNextConnect)
            {
                ignoreNextConnect = false;
            }
            else
            {
                // firstShow follows photoPath: with a path, the first selectDevice sends the bytes
                // directly.
                firstShow = photoPath != null;
                pendingShowPath = null;
                connectRequested = true;
                releaseFromLoc = false;
                shownHandle = -1;
                offerRequested = false;
                bindPhotoSendService();
                startAuthentication();
                try
                {
                    connectAssistant(address, port, dataPort, width, height);
                }
                catch (AirkanException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            AirkanLog.logError(tag, "invalide ip connect, stop!");
        }
    }

    /**
     * Same preparation as connectByAddress, but firstShow is only ever set, never cleared, and a
     * failure cancels the connect timeout and is rethrown to the caller.
     */
    private void connectDevice(String deviceID, String photoPath)
    throws AirkanException {
        new StringBuilder("New connect coming, mIsConnected: ").append(linkConnected);
        this.initialPhotoPath = photoPath;
        firstFileName = photoPath;
        slideReady = false;
        if (ignoreNextConnect)
        {
            ignoreNextConnect = false;
        }
        else
        {
            if (photoPath != null)
            {
                firstShow = true;
            }
            connectRequested = true;
            releaseFromLoc = false;
            shownHandle = -1;
            offerRequested = false;
            bindPhotoSendService();
            startAuthentication();
            try
            {
                connectByDevice(deviceID);
            }
            catch (AirkanException e)
            {
                e.printStackTrace();
                cancelConnectTimeout();
                throw e;
            }
        }
    }

    /**
     * Payloads below 262144 bytes go in one sendPhotoData call. Larger ones send metadata with the
     * chunk count, then each chunk in order. Example: 600000 bytes gives two full chunks and a
     * third of 75712 bytes.
     */
    private void sendImageData(String fileName, byte[] data, int type, int handle, boolean show, boolean compressed) {
        new StringBuilder("send image from gallery cache, length: ").append(data.length).append(" handle: ").append(handle);
        try
        {
            if (data.length < 262144)
            {
                if (photoSendService != null)
                {
                    photoSendService.sendPhotoData(fileName, data, handle, type, show, compressed);
                }
            }
            else
            {
                int chunks = data.length / 262144;
                if (data.length % 262144 != 0)
                {
                    chunks++;
                }
                int remaining = data.length;
                if (photoSendService != null)
                {
                    photoSendService.sendPhotoMeta(fileName, type, chunks, handle, remaining, show, compressed);
                }
                for (int i = 0; i < chunks; i++)
                {
                    if (remaining > 262144)
                    {
                        byte[] chunk = new byte[262144];
                        System.arraycopy(data, 262144 * i, chunk, 0, 262144);
                        if (photoSendService != null)
                        {
                            photoSendService.pushPhotoData(chunk, i, 262144);
                        }
                    }
                    else
                    {
                        byte[] chunk = new byte[remaining];
                        System.arraycopy(data, 262144 * i, chunk, 0, remaining);
                        if (photoSendService != null)
                        {
                            photoSendService.pushPhotoData(chunk, i, remaining);
                        }
                    }
                    // remaining goes negative after the last chunk, but the loop stops at chunks,
                    // so that value is never used.
                    remaining -= 262144;
                }
            }
        }
        catch (DeadObjectException e)
        {
            // DeadObjectException is a RemoteException subclass, so it has to be caught first.
            // Dropping the reference makes later sends log that the service is not available
            // instead of calling a dead binder.
            AirkanLog.logWarning(tag, "mPhotoSendService dead:" + e.toString());
            photoSendService = null;
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the handle through setLooping with false, the same call findOrAddFile makes when a
     * file has changed.
     */
    private void notifyPhotoChanged(short handle) {
        IAirkanClientService clientService = deviceManager.clientService;
        if (clientService != null)
        {
            try
            {
                clientService.setLooping(authHandle, false, handle);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the rotation direction and angle for currentIndex through setZoom, only while linked.
     */
    private void rotate(boolean clockwise, float angle) {
        if (linkConnected)
        {
            try
            {
                IAirkanClientService clientService = deviceManager.clientService;
                if (clientService != null)
                {
                    clientService.setZoom(authHandle, currentIndex, clockwise, angle);
                }
                else
                {
                    AirkanLog.logError(tag, "Service not bounded.");
                }
            }
            catch (Exception e)
            {
                AirkanLog.logError(tag, "Rotate error: " + e.toString());
            }
        }
    }

    /**
     * Slideshow requests replace prefetching, so the buffer list is cleared. Each id becomes a
     * list index by subtracting handleOffset and wrapping past the end; with offset 30000 and 5
     * files, id 30007 gives 2. Each index is matched to a file whose version equals it and which
     * still exists; ids with no match are skipped.
     */
    private void queuePullImages(int[] ids) {
        synchronized (bufferHandleList)
        {
            bufferHandleList.clear();
        }
        // Works on a copy, so the caller's array is not changed.
        int[] handles = ids.clone();
        boolean idle;
        synchronized (pullImageList)
        {
            // Read before adding. If the queue was empty nothing is in flight, so sending starts
            // here; otherwise onShowResult keeps it going.
            idle = pullImageList.size() <= 0;
        }
        synchronized (fileList)
        {
            int size = fileList.size();
            int sz = handles.length;
            for (int i = 0; i < sz; i++)
            {
                // The size > 0 test avoids a modulo by zero on an empty list.
                if (size > 0 && handles[i] - handleOffset >= size)
                {
                    handles[i] = (handles[i] - handleOffset) % size;
                }
                else
                {
                    handles[i] = handles[i] - handleOffset;
                }
            }
            synchronized (pullImageList)
            {
                for (int i = 0; i < sz; i++)
                {
                    for (int fileIndex = 0; fileIndex < size; fileIndex++)
                    {
                        SendoutFileInfo mFileInfo = fileList.get(fileIndex);
                        if (mFileInfo.version == handles[i]
                                && (new File(mFileInfo.fileName)).exists())
                        {
                            new StringBuilder("add pull image handle:"
                                    ).append(handles[i]);
                            pullImageList.add(mFileInfo);
                            break;
                        }
                    }
                }
            }
        }
        if (idle)
        {
            sendPullImage();
        }
    }

    /**
     * Takes a list index, not a handle. It is valid when in range and the file is still on disk.
     */
    private boolean isHandleValid(Integer index) {
        return index.intValue() >= 0 && index.intValue() < fileList.size()
                && new File(fileList.get(index.intValue()).fileName).exists();
    }

    /**
     * On connect, the connect timer is dropped and any path requested while offline is shown,
     * posted to the inherited handler. On disconnect, releaseFromLoc and slideShow are cleared.
     */
    private void setConnStatus(boolean connected) {
        if (connected)
        {
            if (connectTimer != null)
            {
                connectTimer.cancel();
                connectTimer.purge();
                connectTimer = null;
            }
            if (pendingShowPath != null)
            {
                handler.post( new Runnable() {
                    @Override
                    public final void run() {
                        selectDevice(pendingShowPath);
                    }
                });
            }
        }
        else
        {
            new StringBuilder("in setConnStatus(), mReleaseFromLoc: ").append(releaseFromLoc);
            if (releaseFromLoc)
            {
                releaseFromLoc = false;
            }
            if (slideShow)
            {
                slideShow = false;
            }
        }
    }

    /**
     * Same id-to-file mapping as queuePullImages, but it rewrites the caller's array, leaves the
     * buffer list alone and does not start sending.
     */
    private void queuePullImagesInPlace(int[] ids) {
        synchronized (fileList)
        {
            int size = fileList.size();
            int sz = ids.length;
            for (int i = 0; i < sz; i++)
            {
                if (ids[i] - handleOffset >= size)
                {
                    ids[i] = (ids[i] - handleOffset) % size;
                }
                else
                {
                    ids[i] = ids[i] - handleOffset;
                }
            }
            synchronized (pullImageList)
            {
                for (int i = 0; i < sz; i++)
                {
                    for (int fileIndex = 0; fileIndex < size; fileIndex++)
                    {
                        SendoutFileInfo mFileInfo = fileList.get(fileIndex);
                        if (mFileInfo.version == ids[i]
                                && (new File(mFileInfo.fileName)).exists())
                        {
                            new StringBuilder("add pull image handle:"
                                    ).append(ids[i]);
                            pullImageList.add(mFileInfo);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the path to cancelPairing. Returns -3 if that throws and 0 otherwise, including when
     * the service is not bound.
     */
    private int sendShowPhoto(String path) {
        try
        {
            IAirkanClientService clientService = deviceManager.clientService;
            if (clientService == null)
            {
                AirkanLog.logError(tag, "Service not bounded.");
            }
            else
            {
                clientService.cancelPairing(path);
            }
        }
        catch (Exception e)
        {
            AirkanLog.logError(tag, "send show photo new error. " + e.toString());
            e.printStackTrace();
            return -3;
        }
        return 0;
    }

    /**
     * Sends the slideshow state with the given type, as setSlideMode does with type 1, and clears
     * the pull queue when entering slideshow.
     */
    private void sendPhotoShow(int type) {
        try
        {
            IAirkanClientService clientService = deviceManager.clientService;
            if (clientService == null)
            {
                AirkanLog.logError(tag, "Service not bounded, can not photo show.");
            }
            else
            {
                if (slideShow)
                {
                    synchronized (pullImageList)
                    {
                        if (pullImageList.size() > 0)
                        {
                            pullImageList.clear();
                        }
                    }
                }
                try
                {
                    if (clientService.configureSlideshow(authHandle, slideShow, type, 0, true) != 0)
                    {
                        AirkanLog.logError(tag, "send photo show failed.");
                    }
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            AirkanLog.logError(tag, "photo show error: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sends the index through setLooping with false.
     */
    private void sendPhotoIndex(int index) {
        try
        {
            IAirkanClientService clientService = deviceManager.clientService;
            if (clientService == null)
            {
                AirkanLog.logWarning(tag, "Service not bounded.");
            }
            else
            {
                clientService.setLooping(authHandle, false, index);
            }
        }
        catch (RemoteException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Waits for the old link the same way, then arms the timer and registers the callback. The
     * device name must equal the service type string, ignoring case, or AirkanException is thrown.
     * It then authenticates by id and starts the data transfer from the device manager's address
     * and extra text, as sendDeviceInfo does.
     */
    private void connectByDevice(String deviceID)
    throws AirkanException {
        int wt = 0;

        if (!controlLinkConnected && !dataLinkConnected)
        {
            linkConnected = false;
        }

        while (linkConnected)
        {
            if (++wt < 30)
            {
                try
                {
                    Thread.sleep(sleepInterval);
                    continue;
                }
                catch (Exception e)
                {
                    AirkanLog.logError(tag, e.toString());
                    continue;
                }
            }
            AirkanLog.logError(tag, "Timeout for existing link to disconnecte");
            return;
        }
        startConnectTimeout();
        registerCallback();
        String type = deviceManager.getDeviceNameById(deviceID);
        if (type == null)
        {
            AirkanLog.logError(tag, "device not found");
            throw new AirkanException("Device not found");
        }
        if (!type.equalsIgnoreCase("_airkan._tcp.local."))
        {
            AirkanLog.logError(tag, "device type is not valid");
            throw new AirkanException("device type is not valid");
        }
        authenticate(deviceID);
        authenticating = true;
        if (this.airkanDeviceManager != null)
        {
            dataIp = this.airkanDeviceManager.getConnectedDeviceIp();
            DeviceManager manager = this.airkanDeviceManager;
            String extraText;
            if (manager.connectedDevice != null)
            {
                AirkanLog.logError("ADM", "extratext: " + manager.connectedDevice.serialNumber);
                extraText = manager.connectedDevice.serialNumber;
            }
            else
            {
                extraText = null;
            }
            if ((dataIp == null) || (extraText == null))
            {
                if (dataIp == null)
                {
                    AirkanLog.logError(tag, "device info error exception, dataip is null");
                    return;
                }
                AirkanLog.logError(tag, "device info null exception");
                return;
            }
            new StringBuilder().append(dataIp).append(" : ").append(extraText);
            MdnsExtraData mdnsExtraData = new MdnsExtraData();
            if (!mdnsExtraData.parseExtraData(extraText))
            {
                return;
            }
            photoPort = mdnsExtraData.photoPort;
            screenWidth = mdnsExtraData.screenWidth;
            screenHeight = mdnsExtraData.screenHeight;
            new StringBuilder("ip: ").append(dataIp).append(" port: ").append(photoPort).append(" w: ").append(screenWidth).append(" h: ").append(screenHeight);
        }
        if (photoSendService != null)
        {
            try
            {
                photoSendService.startTransfer(dataIp, photoPort, screenWidth, screenHeight);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AirkanLog.logWarning(tag, "mPhotoSendService is not available");
        }
        if (initialPhotoPath != null)
        {
            selectDevice(initialPhotoPath);
        }
    }

    /**
     * Starts a file transfer for the handle with show set and the final flag true; no other method
     * sets that flag. The handle minus handleOffset selects the file.
     */
    private void sendLargePhoto(int version) {
        synchronized (fileList) {
            sendingHandle = version;
            AirkanLog.logError(tag, "send large photo: " + sendingHandle);
            SendoutFileInfo fileInfo = fileList.get(version - handleOffset);
            try {
                photoSendService.startTransferEx(fileInfo.fileName,
                        (short) sendingHandle, fileInfo.type, true, fileInfo.compressed, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            fileInfo.compressed = false;
        }
    }

    /**
     * Dispatches a buildHandleMap answer by handle. For the pending show handle, the image is
     * displayed if the TV has it and resent if not. A missing currentIndex that is not pending
     * gets the large photo that syncTransform asked about. Any other handle is buffer traffic.
     */
    private void handleExistResponse(String exists) {
        try {
            JSONObject lFileInfo = new JSONObject(exists);
            String isExist = lFileInfo.getString("isExisting");
            int handle = lFileInfo.getInt("Handle");
            if (handle == currentShowHandle) {
               if (isExist.equals("true")) {
                    IAirkanClientService service = deviceManager.clientService;
                    if (service == null) {
                        AirkanLog.logError(tag, "Service not bounded.");
                    } else {
                        try {
                            service.configureSlideshow(authHandle, false, 0, handle, false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
               } else {
                   resendMissingImage();
               }
            } else if (!isExist.equals("true") && handle == currentIndex) {
                sendLargePhoto(currentIndex);
            } else {
                synchronized (bufferHandleList) {
                    int mExistShowHanldeShort;
                    // A missing buffer head is sent without show. A present one is dropped from
                    // the queue when it matches (or the handle is -1), and the next check follows
                    // if no show is pending.
                    if (!isExist.equals("true")) {
                        new StringBuilder("not exist, bufferHandleList.size() = ").append(bufferHandleList.size());
                        if (bufferHandleList.size() > 0) {
                            sendBufferImage(bufferHandleList.get(0).intValue());
                        }
                    } else {
                        new StringBuilder("exist, bufferHandleList.size() = ").append(bufferHandleList.size());
                        mExistShowHanldeShort = handle;
                        if (bufferHandleList.size() > 0 && ((mExistShowHanldeShort == -1) | (mExistShowHanldeShort == bufferHandleList.get(0).shortValue()))) {
                            new StringBuilder("remove buffer 0 since exist: ").append(bufferHandleList.get(0).shortValue());
                            bufferHandleList.remove(0);
                        }

                        if (currentShowHandle == -1) {
                            buildNextHandleMap();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Returns the version, which is the list index, for a path, matched exactly. A known file is
     * re-checked: a new modification time or EXIF orientation sets compressed and notifies the TV
     * with setLooping. An unknown path is appended with version equal to the old size, or -1 is
     * returned when the file is missing or not an image.
     */
    private short findOrAddFile(String path) {
        synchronized (fileList) {
            int size = fileList.size();

            if (size > 0) {
               for (int i = 0; i < size; i++) {
                   if (path.compareTo(fileList.get(i).fileName) == 0) {
                       String fileName = fileList.get(i).fileName;
                       // Cleared first so that only a change seen in this call marks the file.
                       fileList.get(i).compressed = false;
                       long lastModified = new File(fileName).lastModified();
                       if (lastModified != fileList.get(i).lastModified) {
                           fileList.get(i).lastModified = lastModified;
                           fileList.get(i).compressed = true;
                       }

                       try {
                           int attribute = Integer.parseInt((new ExifInterface(fileName)).getAttribute(ExifInterface.TAG_ORIENTATION));
                           if (attribute != fileList.get(i).orientation) {
                               fileList.get(i).orientation = attribute;
                               fileList.get(i).compressed = true;
                           }
                       } catch (IOException | NumberFormatException e) {
                           e.printStackTrace();
                       }

                       if (fileList.get(i).compressed) {
                           short version = fileList.get(i).version;
                           IAirkanClientService service = deviceManager.clientService;
                           if (service != null) {
                               try {
                                   service.setLooping(authHandle, false, version);
                               } catch (RemoteException e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                       return fileList.get(i).version;
                   }
               }
            }

            SendoutFileInfo fileInfo = createFileInfo(path, (short) size);
            short version;
            if (fileInfo != null) {
                fileList.add(fileInfo);
                version = (short) size;
            } else {
                version = -1;
            }
            return version;
        }
    }

    /**
     * Sends a buffer handle without show, so the TV only stores it; skipped when that handle is
     * already in flight. The log line reads bufferHandleList.get(0), so both callers check that
     * the list is not empty.
     */
    private void sendBufferImage(int n) {
        if (sendingHandle != n) {
            new StringBuilder("buffer file not exit, send it: ").append(bufferHandleList.get(0)).append(" sendingHandle: ").append(sendingHandle);
            sendingHandle = n;
            SendoutFileInfo fileInfo = fileList.get(n - handleOffset);
            byte[] bytes = callback.readImageBytes();
            synchronized (fileList) {
                if (bytes == null) {
                    try {
                        if (photoSendService == null) {
                            AirkanLog.logWarning(tag, "mPhotoSendService is not available");
                            return;
                        }
                        photoSendService.startTransferEx(fileInfo.fileName, (short) n, fileInfo.type, false, fileInfo.compressed, false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    sendImageData(fileInfo.fileName, bytes, fileInfo.type, (short) n, false, fileInfo.compressed);
                }
                fileInfo.compressed = false;
            }
        }
    }

    /**
     * Handles the TV's show result for a handle, and only while linked.
     */
    private void onShowResult(int mCurrentShowIndex) {
        if (linkConnected) {
            if (!slideReady) {
                // The first result sets slideReady after 200 ms on the UI handler, so a slideshow
                // cannot start before then.
                this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        slideReady = true;
                    }
                }, 200L);
            }

            if (mCurrentShowIndex == -2) {
                shownHandle = -1;
            } else {
                shownHandle = mCurrentShowIndex;
            }
            if (!slideShow) {
               // The transfer is done, so the next send of this handle is no longer skipped as a
               // duplicate.
               sendingHandle = -1;
               // If the pending photo arrived, it is displayed. With no photo pending, the result
               // belongs to buffering: the head is dropped if it matches and the next check
               // starts.
               if (currentShowHandle == mCurrentShowIndex) {
                   try {
                       IAirkanClientService service = deviceManager.clientService;
                       if (service == null) {
                           AirkanLog.logError(tag, "Service not bounded.");
                       } else {
                           service.configureSlideshow(authHandle, false, 0, mCurrentShowIndex, false);
                       }
                   } catch (RemoteException e) {
                       e.printStackTrace();
                   }
               } else if (-1 == currentShowHandle) {
                   synchronized (bufferHandleList) {
                       if (bufferHandleList.size() > 0 && mCurrentShowIndex == bufferHandleList.get(0).intValue()) {
                           bufferHandleList.remove(0);
                       }

                       if (tvVersion <= 1010) {
                            queryNextBufferImage();
                       } else {
                            buildNextHandleMap();
                       }
                   }
               }
            } else {
               // In slideshow, the queue head is dropped when it matches and the next pull is
               // sent.
               synchronized (pullImageList) {
                  if (pullImageList.size() > 0) {
                      if (mCurrentShowIndex == pullImageList.get(0).version + handleOffset) {
                         pullImageList.remove(0);
                      }
                      sendPullImage();
                  }
               }
            }
        }
    }

    /**
     * Exact, case-sensitive path match over the list.
     */
    private boolean containsFile(String path) {
        synchronized (fileList) {
            int size = fileList.size();

            boolean compare = false;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (path.compareTo(fileList.get(i).fileName) == 0) {
                        return true;
                    }
                }

            }
            return compare;
        }
    }

    /**
     * Same change check as findOrAddFile for a list index, but it neither notifies the TV nor
     * takes the fileList lock.
     */
    private void refreshFileInfo(int index) {
        String fileName = fileList.get(index).fileName;
        fileList.get(index).compressed = false;

        long lastModified = new File(fileName).lastModified();
        if (lastModified != fileList.get(index).lastModified) {
            fileList.get(index).lastModified = lastModified;
            fileList.get(index).compressed = true;
        }

        try {
            int attribute = Integer.parseInt((new ExifInterface(fileName)).getAttribute(ExifInterface.TAG_ORIENTATION));
            if (attribute != fileList.get(index).orientation) {
                fileList.get(index).orientation = attribute;
                fileList.get(index).compressed = true;
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds by action to a service in the app's own package; skipped while already bound. Binding
     * is asynchronous and completes in photoSendConnection.
     */
    private void bindPhotoSendService() {
        if (!photoSendBound && !context.bindService(new Intent("evlerio.airkan.photosend.aidl.IPhotoSendService.tvassistant").setPackage(context.getPackageName()), this.photoSendConnection, Context.BIND_AUTO_CREATE)) {
            AirkanLog.logError(tag, "bind photosendService failed.");
        }
    }

    /**
     * Only the send service is released; the control callback stays registered.
     */
    private void releaseService() {
        unbindPhotoSend();
    }

    /**
     * Clears the file list and the slideshow flag, then sends setLooping with true and 0. Always
     * returns 0.
     */
    private int resetFileList() {
      slideShow = false;
      synchronized (fileList) {
          fileList.clear();
      }
      try {
          if (deviceManager != null) {
              IAirkanClientService clientService = deviceManager.clientService;
              if (clientService != null) {
                  clientService.setLooping(authHandle, true, 0);
              } else {
                  AirkanLog.logError(tag, "Service not bounded.");
              }
          } else {
              AirkanLog.logError(tag, "mAirkanDeviceManager not exist.");
          }
      } catch (RemoteException e) {
          e.printStackTrace();
      }
      return 0;
    }

    /**
     * Registers photoServiceCallback so control events reach this instance; logs when the client
     * service is not bound.
     */
    private void registerCallback() {
        try {
            IAirkanClientService mClientService = deviceManager.clientService;
            if (mClientService == null) {
                AirkanLog.logError(tag, "Service not bounded.");
            } else {
                mClientService.registerPhotoCallback(photoServiceCallback);
            }
        } catch (Exception e) {
            AirkanLog.logError(tag, "register callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Calls stop on the client service and marks the control link down even if the call failed.
     */
    private void unregisterCallback() {
        try {
            IAirkanClientService mClientService = deviceManager.clientService;
            if (mClientService == null) {
                AirkanLog.logError(tag, "Service not bounded.");
            } else {
                mClientService.stop();
            }
        } catch (Exception e) {
            AirkanLog.logError(tag, "Remove callback error. " + e.toString());
            e.printStackTrace();
        }
        controlLinkConnected = false;
    }

    /**
     * Calls stopTransfer on the send service; any error is logged.
     */
    private void unregisterPhotoSendCallback() {
        try {
            if (photoSendService == null) {
                AirkanLog.logError(tag, "Service not bounded.");
            } else {
                photoSendService.stopTransfer();
            }
        } catch (Exception e) {
            AirkanLog.logError(tag, "Remove callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same steps as bindPhotoSendService.
     */
    private void bindPhotoSendServiceOnce() {
        if (!photoSendBound && !context.bindService(new Intent("evlerio.airkan.photosend.aidl.IPhotoSendService.tvassistant").setPackage(context.getPackageName()), photoSendConnection, Context.BIND_AUTO_CREATE)) {
            AirkanLog.logError(tag, "bind photosendService failed.");
        }

    }

    /**
     * Pauses sleepInterval ms, stops the transfer if bound, then unbinds and drops the binder. The
     * fields are cleared here because onServiceDisconnected does not run after an explicit unbind.
     */
    private void unbindPhotoSend() {
        try {
            Thread.sleep(sleepInterval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (photoSendBound) {
            unregisterPhotoSendCallback();
            photoSendBound = false;
        } else {
            AirkanLog.logWarning(tag, "mPhotoSendService not bound.");
        }

        if (photoSendService != null) {
            context.unbindService(photoSendConnection);
            photoSendService = null;
        }
    }

    /**
     * Rebuilds the prefetch list around currentIndex and shows it, as selectDevice does after its
     * lookup, but without resetting the transform state.
     */
    private void rebuildBufferAndShow() {
        synchronized (bufferHandleList) {
            try {
                bufferHandleList.clear();
                synchronized (fileList) {
                    int fileIndex = currentIndex - handleOffset;
                    if (fileList.size() > 1) {
                        int count = bufferRange;
                        if (tvVersion >= 1009) {
                            count = largeBufferRange;
                        }
                        for (int i = 1; i < count; i++) {
                            if (isHandleValid(fileIndex + i)) {
                                bufferHandleList.add(currentIndex + i);
                            }

                            if (isHandleValid(fileIndex - i)) {
                                bufferHandleList.add(currentIndex - i);
                            }
                        }
                    }
                    new StringBuilder("bufferhandlelist size: ").append(bufferHandleList.size()).append("index: ").append(currentIndex).append("filelist size: ").append(fileList.size());
                }

               if (firstShow) {
                  if (!slideShow) {
                      sendFirstImage();
                  }

                  firstShow = false;
                  try {
                      Thread.sleep(sleepInterval);
                  } catch (InterruptedException e) {
                      e.printStackTrace();
                  }
               } else {
                 currentShowHandle = currentIndex;
                 IAirkanClientService mClientService = deviceManager.clientService;
                 if (mClientService == null) {
                     AirkanLog.logError(tag, "Service not bounded.");
                 } else {
                     new StringBuilder("showphoto in postShowPhoto: ").append(currentIndex);
                     mClientService.configureSlideshow(authHandle, false, 0, currentIndex, false);
                 }
               }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls getVersion with the session handle and clears slideShow; resetState performs the same
     * two steps.
     */
    private void releaseRemote() {
        try {
            IAirkanClientService mClientService = deviceManager.clientService;
            if (mClientService == null) {
                AirkanLog.logError(tag, "Service not bounded.");
            } else {
                mClientService.getVersion(authHandle);
            }
        } catch (Exception e) {
            AirkanLog.logError(tag, "Release error. " + e.toString());
            e.printStackTrace();
        }
        if (slideShow) slideShow = false;
    }

    /**
     * Sends setLooping with true and 0, as resetFileList does, without touching the list.
     */
    private void stopSlideShowRemote() {
        try {
            if (deviceManager != null) {
                IAirkanClientService mClientService
                = deviceManager.clientService;
                if (mClientService == null) {
                    AirkanLog.logError(tag, "Service not bounded.");
                } else {
                    mClientService.setLooping(authHandle, true, 0);
                }
            } else {
                AirkanLog.logError(tag, "mAirkanDeviceManager not exist.");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -2 for a missing file or one that is not an image, -3 for a null path, -1 when
     * deferred until the link is up, and 0 once the image is sent or requested.
     */
    public final int selectDevice(String path) {
        int index = -2;
        try
        {
            // new File(null) throws NullPointerException, which is turned into -3.
            if (!(new File(path)).exists())
            {
                return index;
            }
        }
        catch (NullPointerException e)
        {
            AirkanLog.logError(tag, " show photo file name is null");
            e.printStackTrace();
            return -3;
        }
        // Each new photo resets the transform baseline, so syncTransform's change test and its
        // large-photo trigger start fresh.
        this.lastTranslationX = 0.0F;
        this.lastTranslationY = 0.0F;
        this.lastScaleX = 0.0F;
        this.lastScaleY = 0.0F;
        this.lastRotationX = 0.0F;
        this.lastRotationY = 0.0F;
        this.lastRotationZ = 0.0F;
        this.initialRotationZ = 0.0F;
        this.largePhotoSent = false;
        this.ignoreNextConnect = false;

        // firstShow lets the first photo go out before linkConnected is true, since its bytes go
        // straight to the send service.
        if (this.linkConnected | this.firstShow)
        {
            this.pendingShowPath = null;
            this.currentIndex = findOrAddFile(path);
            if (this.currentIndex >= 0)
            {
                // findOrAddFile gives a list index, and adding handleOffset makes the wire handle;
                // for example, 2 becomes 30002.
                this.currentIndex = this.currentIndex + this.handleOffset;
                new StringBuilder("in showPhoto, index = ").append(this.currentIndex);
                synchronized (bufferHandleList)
                {
                    try
                    {
                        bufferHandleList.clear();
                        fillBufferHandles();
                        if (this.firstShow)
                        {
                            if (!this.slideShow)
                            {
                                sendFirstImage();
                            }
                            this.firstShow = false;
                            try
                            {
                                Thread.sleep(this.sleepInterval);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // Later photos are requested by handle. If the TV lacks the image, the
                            // onError, onShowResult and handleExistResponse paths resend it.
                            currentShowHandle = this.currentIndex;
                            IAirkanClientService clientService = this.deviceManager.clientService;

                            if (clientService != null)
                            {
                                new StringBuilder("showphoto in postShowPhoto: ").append(this.currentIndex);
                                clientService.configureSlideshow(authHandle, false, 0, this.currentIndex, false);
                            }
                            else
                            {
                                AirkanLog.logError(this.tag, "Service not bounded.");
                            }
                        }
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    index = 0;
                }
            }
        }
        else if (!this.linkConnected)
        {
            // Saved for setConnStatus to replay once connected.
            this.pendingShowPath = path;
            index = -1;
        }
        else
        {
            index = 0;
        }
        return index;
    }

    /**
     * Asks the TV about the buffer head with orderType 1, passing the handle in pageSize cast to
     * short. The answer arrives in handleQueryResult. Does nothing when the list is empty.
     */
    public final void queryNextBufferImage() {
        if (bufferHandleList.size() > 0) {
            ParcelPhotoQueryData data = new ParcelPhotoQueryData();
            new StringBuilder("Query next buffer image: ").append(bufferHandleList.get(0).shortValue());
            data.orderType = 1;
            data.pageSize = bufferHandleList.get(0).shortValue();
            try {
                IAirkanClientService mClientService = this.deviceManager.clientService;
                if (mClientService == null) {
                   AirkanLog.logError(this.tag, "Service not bounded.");
                } else {
                   mClientService.queryPhotos(authHandle, data);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For newer versions, checks the buffer head through buildHandleMap instead of a query.
     */
    public final void buildNextHandleMap() {
        if (bufferHandleList.size() > 0) {
            new StringBuilder("build handle map for next buffer image: ").append(bufferHandleList.get(0).shortValue());
            buildHandleMap(bufferHandleList.get(0).shortValue(), false);
        }
    }

    /**
     * Cancels both timers. When either link is up, it also clears the file list, ends the remote
     * session with getVersion and stop, sets releaseFromLoc and marks the control link down.
     */
    public final void resetState() {
        cancelOfferTimeout();
        cancelConnectTimeout();
        int result = 0;
        this.ignoreNextConnect = false;
        if (ignoreNextConnect) {
            if (bufferHandleList.size() > 0) {
                synchronized (bufferHandleList) {
                    bufferHandleList.clear();
                }

            }
        } else {
            // A slideshow cannot restart until a new show result sets slideReady again.
            this.slideReady = false;
            if (!controlLinkConnected && !dataLinkConnected) {
                result = 1;
            } else {
                this.releaseFromLoc = true;
                synchronized (fileList) {
                    fileList.clear();
                }

                disconnectPhotoSend();

                try {
                    IAirkanClientService mClientService = deviceManager.clientService;
                    if (mClientService == null) {
                        AirkanLog.logError(tag, "Service not bounded.");
                    } else {
                        mClientService.getVersion(authHandle);
                    }

                } catch (Exception e) {
                    AirkanLog.logError(tag, "Release error. " + e.toString());
                    e.printStackTrace();
                }
                if (slideShow) {
                    slideShow = false;

                }

                try {
                    IAirkanClientService mClientService = deviceManager.clientService;
                    if (mClientService == null) {
                        AirkanLog.logError(tag, "Service not bounded.");
                    } else {
                        mClientService.stop();
                    }
                } catch (Exception e) {
                    AirkanLog.logError(tag, "Remove callback error. " + e.toString());
                    e.printStackTrace();
                }

                controlLinkConnected = false;
            }
        }
    }

    /**
     * Sends this device's name with setDisplayName. Both onStateChanged callbacks use it as the
     * offer request right after the link comes up.
     */
    final void disconnect() {
        try {
            String deviceName = DeviceManager.getDeviceName();
            IAirkanClientService mClientService = deviceManager.clientService;
            if (mClientService == null) {
                AirkanLog.logError(tag, "Service not bounded.");
            } else {
                try {
                    mClientService.setDisplayName(authHandle, deviceName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AirkanLog.logError(tag, "send photo request error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sends a query with showHidden 1; the answer fills sliderTypes in handleQueryResult.
     */
    final void isConnected() {
        ParcelPhotoQueryData mParcelPhotoQueryData = new ParcelPhotoQueryData();
        mParcelPhotoQueryData.showHidden = 1;
        try {
            IAirkanClientService mClientService = deviceManager.clientService;
            if (mClientService == null) {
                 AirkanLog.logError(tag, "Service not bounded.");
            } else {
                 mClientService.queryPhotos(authHandle, mParcelPhotoQueryData);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as startConnectTimeout: at most one pending task, with onErrorCode(-7) after
     * offerTimeout ms unless onOffer or resetState cancels the timer.
     */
    public final void startOfferTimeout() {
        if (offerTimer != null) {
            if (offerTimeoutTask != null) {
                offerTimeoutTask.cancel();
            }
        } else {
            offerTimer = new Timer();
        }
        offerTimeoutTask = new OfferTimeoutTask();
        offerTimer.schedule(offerTimeoutTask, offerTimeout);
    }

    /**
     * Registered with the device manager as videoClient. release stops both timers and unbinds the
     * send service, leaving the control session untouched.
     */
    final class ReleaseListener implements DeviceManager.Releasable {
        @Override
        public final void release() {
            cancelOfferTimeout();
            cancelConnectTimeout();
            unbindPhotoSend();
        }
    }

}
