/*
 * Sends photos, raw files and video thumbnails to a remote receiver through a native socket sender
 * loaded from the "photocli" library. Each constructor starts a HandlerThread whose SendHandler
 * runs every request one after another: it reads EXIF orientation, decodes and scales large
 * images, re-encodes them as JPEG and hands the bytes to send_image. run starts the native sender
 * with host and port, then polls state until stopThread sets it to 1, and finally stops the native
 * side and reports the disconnect. The static currentHandle holds the newest request, and each
 * pipeline step compares its own handle against it so that superseded work stops early. Error
 * codes posted through postError reach handleError on the handler thread, which restarts the
 * native sender a limited number of times before it notifies the status handler.
 */
package com.evlerio.airkan.photosend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhotoSender extends Thread {
    /**
     * Message codes understood by SendHandler. MSG_IDLE is accepted and does nothing.
     */
    private static final int MSG_SEND = 10;

    private static final int MSG_DATA = 13;
    private static final int MSG_IDLE = 11;
    private static final int MSG_ERROR = 12;

    /**
     * Bounds that replace maxWidth and maxHeight when a request sets sendLarge.
     */
    private static final int MAX_LARGE_WIDTH = 3840;
    private static final int MAX_LARGE_HEIGHT = 2160;

    /**
     * retryCount starts at 1 and handleError restarts while retryCount <= 3, so an error run gets
     * at most three restarts (1→2, 2→3, 3→4) before the fourth error is reported. pollDelay is the
     * pause in ms between thdstop and thdstart.
     */
    private final int retryLimit = 3;
    private final int pollDelay = 1000;

    /**
     * state is polled by run and sendState is held for setSendState. Both only change to 0 or 1,
     * under this object's monitor.
     */
    private int state = 0;
    private int sendState = 0;

    /**
     * Default bounds and address, used until setTarget or a constructor replaces them. run and
     * each retry read host and port at the moment they call thdstart.
     */
    int maxWidth = 1920, maxHeight = 1080;
    /**
     * Poll interval: sendBytes sleeps this long between connection checks, and run sleeps twice
     * this long between state checks.
     */
    private int sleepMs = 50;
    int port = 6089;
    String host = "10.1.1.103";

    private static Paint paint = new Paint();
    private PhotoSendService.CallbackHandler statusHandler = null;
    private static String tag = "PhotoSender";
    /**
     * Written only through setReady.
     */
    private volatile boolean ready = true;

    SendHandler handler = null;
    HandlerThread handlerThread = null;
    private IAirkanClientService clientService = null;
    private int serviceCode = 0;
    private Context context = null;

    /**
     * Static, so it is shared by every PhotoSender: a request posted on any instance makes the
     * work queued on all the others stale. It starts at -1 and is set before each post, so the new
     * message is already current when the handler thread picks it up.
     */
    static volatile int currentHandle = -1;
    /**
     * Copy of the latest request's parameters. The handler thread reads its values from the
     * message bundle, not from these fields.
     */
    volatile short handle = -1;
    volatile String name = null;
    volatile byte format = 0;
    volatile boolean changed = false;
    volatile boolean sendLarge = false;
    volatile boolean connected = false;
    /**
     * Keeps reportError to a single notification until initHandler clears it.
     */
    private volatile boolean errorReported = false;
    /**
     * Counts restarts in the current error run. onConnected sets it back to 1.
     */
    private int retryCount = 1;
    /**
     * Gate for beginSend. restartSend sets it, and handleError clears it while it restarts the
     * native sender.
     */
    boolean sending = false;

    static {
        // Runs once when the class loads, before any native method can be called. A missing
        // library fails class initialisation with UnsatisfiedLinkError.
        paint.setFilterBitmap(true);
        paint.setDither(true);
        System.loadLibrary("photocli");
    }
    /**
     * jni call with params
     */
    private native int thdstart(byte[] adIp, int adPort);

    /**
     * jni call without params
     */
    private native int thdstop();

    private native int readytosend();

    /**
     * sendBytes treats a negative return as a failed send.
     */
    private native int send_image(short handle, byte[] data ,byte format);

    private native int send_image_b(short handle, byte[] data);

    /**
     * Picks a decode subsample factor from bounds-only options. If either side reaches its limit,
     * the factor is 1 / (the smaller scale), truncated. Example: 4000x3000 against 1920x1080 gives
     * width_scale 0.48 and height_scale 0.36, so (int)(1/0.36) = 2. An image below both limits, or
     * one whose bounds decode left negative sizes, gets 1.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample_size = 1;
        int img_height = options.outHeight;
        int img_width = options.outWidth;
        int inSampleSize = 1;
        float width_scale = (float)reqWidth /img_width;
        float height_scale = (float)reqHeight /img_height;
        if (img_height >= reqHeight || img_width >= reqWidth) {
            inSampleSize = width_scale > height_scale? (int)(1.0f / height_scale): (int)(1.0f / width_scale);
            sample_size = inSampleSize != 0? inSampleSize: sample_size;
        }
        return sample_size;
    }

    /**
     * Handles pre-encoded bytes from postData. The rotation comes from the file at name, and
     * force=true always rewrites the orientation tag, even to normal. It returns 1 if a newer
     * request took over before sending and 0 otherwise. If rewriting yields null, sendBytes logs
     * the empty buffer and returns -1.
     */
    private int sendPhoto(String name, short handle, byte[] buf, byte format) {
        int ret = 1;
        int rotation = readExifRotation(name);
        if (isStaleHandle(handle))
            return ret;
        buf = rotateJpegExif(rotation, buf, true);
        if (isStaleHandle(handle))
            return ret;
        sendBytes(handle, buf, format);
        return 0;
    }

    /**
     * Returns -1 for a null buffer. Otherwise it polls connected every sleepMs. The pre-increment
     * gives up at i = 60, after 59 sleeps (about 2.95 s at 50 ms), or as soon as the handle goes
     * stale.
     */
    private int sendBytes(short handle, byte[] buf, byte format) {
        if (buf != null) {
            int i = 0;
            while (!connected) {
                if (++i >= 60 || isStaleHandle(handle)) {
                    AirkanLog.logWarning(tag, "cancel sending in send_file, handle = " + handle + " data connected? i = " + i);
                    return -1;
                }
                try {
                    Thread.sleep(sleepMs);
                } catch (Exception e) {
                    AirkanLog.logError(tag, e.toString());
                }
            }

            // The wait can outlast the request, so staleness is checked again before the native
            // call.
            if (isStaleHandle(handle)) {
                return -1;
            }

            int len = send_image(handle, buf, format);
            AirkanLog.logWarning(tag, "send file return. format: " + format);
            if (len < 0) {
                AirkanLog.logError(tag, "send error");
                return -1;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("send out,pkt length:").append(buf.length);

        } else {
            AirkanLog.logWarning(tag, "sending empty file, return.");
            return -1;
        }
        return 0;
    }

    /**
     * Rotates about the origin. createBitmap sizes the result to the rotated bounds. With 0
     * degrees the same instance comes back.
     */
    private static Bitmap rotateBitmap(Bitmap b, int degrees) {
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.setRotate(degrees);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        }
        return b;
    }

    /**
     * Centers fg on a new ARGB copy of bg. Example: bg 1920x1080 with fg 200x100 draws fg at (860,
     * 490). The non-short-circuit | evaluates both comparisons, and fg must not be null.
     */
    private static Bitmap overlayBitmap(Bitmap bg, Bitmap fg) {
        if (bg == null) return null;

        int w = bg.getWidth(), h = bg.getHeight();
        int w2 = fg.getWidth(), h2 = fg.getHeight();
        if (h < h2 | w < w2) {
            // the overlay does not fit, keep the background
            return bg;
        }

        Bitmap newb = Bitmap.createBitmap(w , h, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(newb);
        canvas.drawBitmap(bg, 0, 0, null);
        canvas.drawBitmap(fg, (w - w2) / 2, (h - h2) / 2, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return newb;
    }

    /**
     * getFrameAtTime() with no time lets the retriever choose a frame. A null frame becomes a 1x1
     * placeholder so callers still get a bitmap. Any exception or OutOfMemoryError before that
     * leaves the result null.
     */
    private static Bitmap extractVideoFrame (String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(filePath);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitmap = retriever.getFrameAtTime();
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        } finally {
            // release is guarded because it can throw. Its failure must not replace the bitmap
            // already extracted.
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
            }
        }

        return bitmap;
    }

    /**
     * Needs ops already filled by a bounds-only decode. It repeats computeSampleSize's math, then
     * decodes the pixels. The result can still exceed the bounds because the factor truncates,
     * which is why sendDecodedFile checks again. It returns null when the handle is stale or the
     * decode fails.
     */
    private static Bitmap decodeScaledFile(String name, int maxWidth, int maxHeight, int h, BitmapFactory.Options ops) {
        int sampleSize = 1;
        int img_height = ops.outHeight;
        int img_width = ops.outWidth;
        int inSampleSize = 1;
        float width_scale = (float)maxWidth/img_width;
        float height_scale = (float)maxHeight/img_height;
        if (img_height >= maxHeight || img_width >= maxWidth) {
            inSampleSize = width_scale>height_scale? (int)(1.0f/height_scale): (int)(1.0f/width_scale);
            sampleSize = inSampleSize!=0? inSampleSize: sampleSize;
        }

        ops.inSampleSize = sampleSize;
        StringBuilder sb = new StringBuilder();
        sb.append("inSampleSize: ").append(ops.inSampleSize);
        Bitmap bmp = null;
        if (isStaleHandle(h)) return null;
        // The same options object came from the bounds pass. Without this reset decodeFile would
        // return no pixels.
        ops.inJustDecodeBounds = false;
        // Keeps BitmapFactory from applying density scaling on top of the sample factor.
        ops.inScaled = false;
        ops.inDither = false;
        bmp = BitmapFactory.decodeFile(name, ops);
        return bmp;
    }

    private void setClientService(IAirkanClientService service, int stack_id) {
        clientService = service;
        serviceCode = stack_id;
    }

    /**
     * Bounds take effect on the next sendFile. Host and port only matter at the next thdstart, in
     * run or in a retry.
     */
    final void setTarget(String host, int port, int maxWidth, int maxHeight) {
        this.host = host;
        this.port = port;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Every constructor calls initHandler, so creating an object already starts a HandlerThread,
     * before start() runs the socket loop.
     */
    private PhotoSender(Context context) {
        this.context = context;
        initHandler();
    }

    private PhotoSender(Context context, String host, int port) {
        this.context = context;
        this.host = host;
        this.port = port;
        initHandler();
    }

    private PhotoSender(Context context, String host, int port, PhotoSendService.CallbackHandler statusHandler) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.statusHandler = statusHandler;
        initHandler();
    }

    /**
     * Host and port keep their defaults here until setTarget changes them.
     */
    public PhotoSender(Context context, PhotoSendService.CallbackHandler statusHandler) {
        this.context = context;
        this.statusHandler = statusHandler;
        initHandler();
    }

    /**
     * Runs on the handler thread. -11 and -9 go straight to reportError. -1 to -6 and -10 first
     * try to restart the native sender. Any other code is only logged. Without a status handler
     * nothing is restarted or reported.
     */
    private void handleError(int erron) {
        AirkanLog.logWarning(tag, "in errorProcess, erron: " + erron);
        switch (erron) {
            case -11:
            case -9:
                if (statusHandler != null) {
                    reportError(erron);
                } else {
                    AirkanLog.logWarning(tag, "status handler is not available");
                }
                break;
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -10:
                if (statusHandler != null) {
                    if (retryCount <= retryLimit) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("stop send thread in retry: ").append(retryCount);
                        retryCount ++;
                        // Stops the native sender, drops queued MSG_SEND and MSG_DATA, and clears
                        // sending, so beginSend ignores requests until restartSend sets it again.
                        thdstop();
                        removeSendMessages();
                        sending = false;
                        try {
                            Thread.sleep(pollDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupted pause reports at once and skips the restart.
                            reportError(erron);
                            break;
                        }
                        // A successful restart ends handling without any report. The next error
                        // continues the same retryCount.
                        int ret = thdstart(host.getBytes(), port);
                        if (ret >= 0) {
                            break;
                        } else {
                            AirkanLog.logError(tag, "start socket thread failed in retry");
                        }
                    }
                    // Reached once the retry budget is spent or thdstart failed. reportError still
                    // notifies only once.
                    reportError(erron);
                } else {
                    AirkanLog.logWarning(tag, "status handler is not available");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bound to handlerThread's looper, so messages run strictly one at a time. A long decode
     * delays later requests, and the staleness checks let superseded ones finish quickly.
     */
    public final class SendHandler extends Handler {
        public SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            StringBuilder sb = new StringBuilder();
            sb.append("enter handleMessage, thread id: ").append(Thread.currentThread().getId());
            switch (msg.what) {
                case MSG_SEND: {
                    // Everything comes from the bundle written by postSend, not from the outer
                    // fields, so a newer request cannot change this one mid-way.
                    String name = msg.getData().getString("name");
                    short handle = msg.getData().getShort("handle");
                    byte format = msg.getData().getByte("format");
                    boolean changed = msg.getData().getBoolean("changed");
                    boolean sendLarge = msg.getData().getBoolean("sendlarge");
                    sendFile(name, handle, format, sendLarge);
                    break;
                }
                case MSG_ERROR: {
                    int error = msg.getData().getInt("error");
                    handleError(error);
                    return;
                }

                case MSG_IDLE:
                    break;

                case MSG_DATA:{
                    // name is only used to read the source file's EXIF rotation. The bytes are
                    // sent as they were given.
                    String name = msg.getData().getString("name");
                    short handle = msg.getData().getShort("handle");
                    byte[] data = msg.getData().getByteArray("data");
                    byte format = msg.getData().getByte("format");
                    sendPhoto(name, handle,data ,format);
                    break;

                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Queues already-encoded bytes under MSG_DATA. The bundle keys must match those read in
         * handleMessage.
         */
        private void postData(String name,byte[] data, short handle, byte format){
            Message msg = obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putShort("handle", handle);
            bundle.putByte("format", format);
            bundle.putByteArray("data", data);
            bundle.putString("name", name);
            msg.setData(bundle);
            msg.what = MSG_DATA;
            sendMessage(msg);

        }

        /**
         * Bundle keys here must match the MSG_SEND branch of handleMessage, including the
         * lower-case "sendlarge".
         */
        public final void postSend(String name, short handle, byte format, boolean changed, boolean sendLarge) {
            Message msg = obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putShort("handle", handle);
            bundle.putByte("format", format);
            bundle.putBoolean("changed", changed);
            bundle.putBoolean("sendlarge", sendLarge);
            msg.setData(bundle);
            msg.what = MSG_SEND;
            sendMessage(msg);
        }

        /**
         * Lets errors from any thread be handled on the handler thread, in order with the queued
         * sends.
         */
        public final void postError(int error) {
            Message msg = obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("error", error);
            msg.setData(bundle);
            msg.what = MSG_ERROR;
            sendMessage(msg);
        }
    }

    /**
     * Chooses the pipeline by format: 1 and 4 are images, 2 is sent byte for byte, and 3 sends a
     * frame taken from a video. Any other value sends nothing.
     */
    private void sendFile(String filename, short handle, byte format, boolean sendLarge) {
        StringBuilder sb = new StringBuilder();
        sb.append("send file:").append(filename).append("  handle: ").append(handle).append(" sendLarge: ").append(sendLarge);
        switch (format) {
            case 1:
            case 4: {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inJustDecodeBounds = Boolean.TRUE;
                // Bounds-only decode: it fills outWidth and outHeight without pixels, and the same
                // ops object is passed on to decodeScaledFile.
                BitmapFactory.decodeFile(filename, ops);

                int img_height = ops.outHeight;
                int img_width = ops.outWidth;
                int maxWidth = this.maxWidth;
                int maxHeight = this.maxHeight;
                if (sendLarge) {
                    maxHeight = MAX_LARGE_HEIGHT;
                    maxWidth = MAX_LARGE_WIDTH;
                }
                // small enough in either orientation: send the file as it is
                if (img_height <= maxWidth && img_width <= maxHeight
                        || img_height <= maxHeight && img_width <= maxWidth) {
                    byte[] buf = null;
                    buf = readFileBytes(filename);
                    // The file goes out unchanged, with its own EXIF orientation. Example with
                    // 1920x1080 bounds: a 1080x1920 portrait passes the first test (1920 <= 1920
                    // and 1080 <= 1080) and is sent raw, while a 4000x3000 photo takes the decode
                    // path.
                    sendBytes(handle, buf, format);
                } else {
                    if (sendLarge) {
                        sendDecodedFile(handle, format, filename, MAX_LARGE_WIDTH, MAX_LARGE_HEIGHT, ops);
                    } else {
                        sendDecodedFile(handle, format, filename, this.maxWidth, this.maxHeight, ops);
                    }
                }
                break;
            }
            case 2: {
                byte[] buf = null;
                buf = readFileBytes(filename);
                sendBytes(handle, buf, format);
                break;
            }
            case 3:{
                sendScaledImage(filename, handle, format);
                break;

            }

        }
    }

    /**
     * Takes a frame, scales it with scaleBitmapFit to the configured bounds (never the large
     * ones), encodes it as JPEG quality 90 and sends it. It checks staleness between the costly
     * steps and recycles the bitmap once it is encoded.
     */
    private void sendScaledImage(String filename, short handle, byte format){
        Bitmap bmp = extractVideoFrame(filename);
        if (bmp != null && !isStaleHandle(handle)) {
            bmp = scaleBitmapFit(bmp, maxWidth, maxHeight);
            if (bmp != null) {
                byte[] buf = null;
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                if (!isStaleHandle(handle)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    buf = outStream.toByteArray();
                    bmp.recycle();
                    if (isStaleHandle(handle)) {
                        return;
                    }
                    sendBytes(handle, buf, format);
                    if (isStaleHandle(handle)) return;
                }
            }
        }
    }

    /**
     * Does nothing unless sending is true. Earlier queued requests are not removed: they still
     * dequeue but stop at their first staleness check.
     */
    final void beginSend(String path, short handle, byte format, boolean changed, boolean sendLarge) {
        if (sending) {
            currentHandle = handle;
            handler.postSend(path, handle, format, changed, sendLarge);

            name = path;
            this.handle = handle;
            this.format = format;
            this.changed = changed;
            this.sendLarge = sendLarge;
            StringBuilder sb = new StringBuilder();
            sb.append("new ingHandle: ").append(this.handle);
        }
    }

    /**
     * Payloads under 256 KiB go out in one processDataWithTag call. Larger ones are split into 256 KiB
     * blocks after onPhotoInfo announces the block count and total length. Example: 614400 bytes
     * gives 614400 / 262144 = 2, so 3 blocks of 262144, 262144 and 90112. An exact multiple such
     * as 524288 also yields three calls, the last with length 0.
     */
    private void saveToCache(String name, byte[] buf, int handle) {
        if (statusHandler != null) {
            // The service whose callback receives the data. statusHandler must have outer set.
            PhotoSendService outerService = statusHandler.outer;
            StringBuilder sb = new StringBuilder();
            sb.append("save to cache, length: ").append(buf.length).append(" handle: ").append(handle);
            try {
                if (buf.length < 256 * 1024) {
                    if (outerService.callback != null) {
                        // Small payloads go out whole, tagged with handle and name.
                        outerService.callback.processDataWithTag(buf, handle, name);
                    } else {
                        AirkanLog.logWarning("PhotoSendService", "photo send service not exist");
                    }
                } else {
                    int subPackageNumber = buf.length/(256 * 1024);
                    int refRemain = buf.length;
                    sb.setLength(0);
                    sb.append("send photo data in blocks on aidl: ").append(subPackageNumber + 1);
                    if (outerService.callback != null) {
                        // Announces the total length before any block is sent, because refRemain
                        // is reduced inside the loop.
                        outerService.callback.onPhotoInfo(name, subPackageNumber +1, handle, refRemain);
                    } else {
                        AirkanLog.logWarning("PhotoSendService", "photo send service not exist");
                    }
                    for (int i = 0; i < subPackageNumber + 1; i++) {
                        byte[] bytesAidl = null;
                        if (refRemain > 256 * 1024) {
                            bytesAidl = new byte[256 * 1024];
                            // Block i starts at offset i * 262144. Only the last block is sized to
                            // refRemain.
                            System.arraycopy(buf, i * 256 * 1024, bytesAidl, 0, 256 * 1024);
                            if (outerService.callback != null) {
                                outerService.callback.processData(bytesAidl, i, 256 * 1024);
                            } else {
                                AirkanLog.logWarning("PhotoSendService", "photo send service not exist");
                            }
                        } else {
                            bytesAidl = new byte[refRemain];
                            System.arraycopy(buf, i * 256 * 1024, bytesAidl, 0, refRemain);
                            if (outerService.callback != null) {
                                outerService.callback.processData(bytesAidl, i, refRemain);
                            } else {
                                AirkanLog.logWarning("PhotoSendService", "photo send service not exist");
                            }
                        }
                        refRemain -= 256 * 1024;
                    }
                }
            } catch (DeadObjectException e) {
                AirkanLog.logWarning("PhotoSendService", "mPhotoSendServiceCallback dead:" + e.toString());
                outerService.callback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            AirkanLog.logWarning(tag, "status handler is not available");
        }
    }

    /**
     * Unlike beginSend this ignores sending and leaves older queued messages in place; it only
     * makes them stale.
     */
    final void postData(String name, byte[] data, short handle, byte format) {

        currentHandle = handle;
        handler.postData(name,data, handle,format);
    }

    /**
     * Handles images larger than the bounds. For 90 and 270 the bounds are swapped because the
     * stored pixels are sideways. Example: 4000x3000 with rotation 90 and bounds 1920x1080 decodes
     * against 1080x1920, giving a factor of (int)(1/0.27) = 3, which BitmapFactory rounds down to
     * 2, so the bitmap is 2000x1500. That is wider than 1080, so it is scaled to 1080x810. The
     * EXIF tag then shows it as 810x1080.
     */
    @SuppressLint("NewApi")
    private void sendDecodedFile(short h, byte format, String name, int maxWidth, int maxHeight, BitmapFactory.Options ops) {
        Bitmap bmp = null;
        int rotation = readExifRotation(name);
        if (isStaleHandle(h)) return;
        switch (rotation) {
            case 0:
            case 180:
                bmp = decodeScaledFile(name, maxWidth, maxHeight, h, ops);
                break;
            case 90:
            case 270:
                bmp = decodeScaledFile(name, maxHeight, maxWidth, h, ops);
                break;
        }

        if (bmp == null) return;
        bmp.setHasAlpha(true);
        if (isStaleHandle(h)) return;
        // Truncated sample factors can leave the decoded bitmap above the bounds, so it is scaled
        // down here, using the same orientation-dependent swap.
        switch (rotation) {
            case 0:
            case 180:
                if (bmp.getWidth() > maxWidth || bmp.getHeight() > maxHeight) {
                    bmp = scaleBitmap(bmp, maxWidth, maxHeight);
                }
                break;
            case 90:
            case 270:
                if (bmp.getWidth() > maxHeight || bmp.getHeight() > maxWidth) {
                    bmp = scaleBitmap(bmp, maxHeight, maxWidth);
                }
                break;
        }

        if (bmp == null || isStaleHandle(h)) return;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (isStaleHandle(h)) return;
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
        bmp.recycle();
        if (isStaleHandle(h)) return;
        byte[] buf = os.toByteArray();
        // compress writes no EXIF data, so the orientation read from the source is put back. At
        // rotation 0 the bytes pass through unchanged. A null result means the temp-file round
        // trip failed, and nothing is sent.
        buf = rotateJpegExif(rotation, buf, false);
        if (buf == null) return;
        sendBytes(h, buf, format);
        if (isStaleHandle(h)) return;
    }

    /**
     * A result of 1 sends what=1 with result=true and the handle to the status handler. Any other
     * value posts -11, which handleError reports once.
     */
    private void onSendResult(short handle, short isSuc) {
        if (1==isSuc) {
            if (statusHandler != null) {
                PhotoSendService.CallbackHandler callbackHandler = statusHandler;
                Message msg = callbackHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", true);
                bundle.putInt("handle", handle);
                msg.setData(bundle);
                msg.what = 1;
                callbackHandler.sendMessage(msg);
            } else {
                AirkanLog.logWarning(tag, "status handler is not available");
            }

        } else {
            AirkanLog.logWarning(tag, "photo sendOk is failure");
            handler.postError(-11);
        }
    }

    private void setReady(boolean ready) { this.ready = ready;}

    /**
     * ExifInterface edits files, not byte arrays, so the buffer makes a round trip through one
     * fixed temp file. Rotation 0 writes ORIENTATION_NORMAL, which replaces any flip tag, and an
     * unknown angle also writes NORMAL. It returns null on an I/O failure. When force is false and
     * the rotation is 0 or 360, the same buffer comes back.
     */
    private byte[] rotateJpegExif(int rotate, byte[] buf, boolean force) {
        if (force || rotate != 0 && rotate != 360) {
            String tempExifPic = context.getFilesDir().getAbsolutePath() + "tempexif.jpg";
            File fTmpExif = new File(tempExifPic);
            try {
                if (fTmpExif.exists()) fTmpExif.delete();

                fTmpExif.createNewFile();
                OutputStream os = new FileOutputStream(fTmpExif);
                os.write(buf);
                os.close();

                ExifInterface inBitmapFRotate = new ExifInterface(tempExifPic);

                int orientation = ExifInterface.ORIENTATION_NORMAL;
                switch (rotate) {
                    case 0:
                        break;
                    case 90:
                        orientation = ExifInterface.ORIENTATION_ROTATE_90;
                        break;
                    case 180:
                        orientation = ExifInterface.ORIENTATION_ROTATE_180;
                        break;
                    case 270:
                        orientation = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                }
                inBitmapFRotate.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
                inBitmapFRotate.saveAttributes();

                InputStream is = new FileInputStream(fTmpExif);
                // The buffer is resized to the rewritten file's length, because saving the
                // attributes can change its size.
                int fileSize = (int)fTmpExif.length();
                buf = new byte[fileSize];
                is.read(buf, 0, fileSize);
                is.close();

            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                buf = null;
            } catch (IOException ex) {
                ex.printStackTrace();
                buf = null;
            }
        }

        return buf;
    }

    /**
     * Copies through an identity matrix and encodes as JPEG quality 80. The copy is recycled, and
     * the caller still owns orgBmp.
     */
    private static byte[] compressJpeg(Bitmap orgBmp) {
        if (orgBmp == null) return null;// for preventing crash

        int w = orgBmp.getWidth();
        int h = orgBmp.getHeight();
        Matrix m = new Matrix();
        m.postScale((float)1.0, (float)1.0);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        Bitmap newBmp = Bitmap.createBitmap(orgBmp, 0, 0, w, h, m, true);

        newBmp.compress(Bitmap.CompressFormat.JPEG, 80, bs);
        newBmp.recycle();
        newBmp = null;
        return bs.toByteArray();
    }

    /**
     * Uses the smaller of the two ratios, so the result fits inside the bounds and may be
     * enlarged. Examples against 1920x1080: 4000x3000 gives 0.36 and 1440x1080, while 800x600
     * gives 1.8 and also 1440x1080.
     */
    private static byte[] scaleAndCompress(Bitmap orgBmp, int maxW, int maxH) {
        if (orgBmp == null) return null;// for preventing crash

        int w = orgBmp.getWidth();
        int h = orgBmp.getHeight();
        float scale_w = (float)maxW / w;
        float scale_h = (float)maxH / h;
        float scale = scale_w > scale_h? scale_h: scale_w;

        Matrix m = new Matrix();
        m.postScale(scale, scale);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        Bitmap newBmp = Bitmap.createBitmap(orgBmp, 0, 0, w, h, m, true);

        newBmp.compress(Bitmap.CompressFormat.JPEG, 80, bs);
        newBmp.recycle();
        newBmp = null;
        return bs.toByteArray();
    }

    /**
     * Same dispatch as sendFile, except that the video branch is inline. In case 3, maxWidth and
     * maxHeight are the fields, because the locals belong to the block for formats 1 and 4. It
     * returns 0 on every path.
     */
    private int dispatchFile(String filename, short handle, byte format, boolean sendLarge) {
        switch (format) {
            case 1:
            case 4: {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inJustDecodeBounds = Boolean.TRUE;
                BitmapFactory.decodeFile(filename, ops);

                int img_height = ops.outHeight;
                int img_width = ops.outWidth;
                int maxWidth = this.maxWidth;
                int maxHeight = this.maxHeight;
                if (sendLarge) {
                    maxHeight = MAX_LARGE_HEIGHT;
                    maxWidth = MAX_LARGE_WIDTH;
                }
                // small enough in either orientation: send the file as it is
                if (img_height <= maxWidth && img_width <= maxHeight
                        || img_height <= maxHeight && img_width <= maxWidth) {
                    byte[] buf = null;
                    buf = readFileBytes(filename);
                    sendBytes(handle, buf, format);
                } else {
                    if (sendLarge) {
                        sendDecodedFile(handle, format, filename, MAX_LARGE_WIDTH, MAX_LARGE_HEIGHT, ops);
                    } else {
                        sendDecodedFile(handle, format, filename, this.maxWidth, this.maxHeight, ops);
                    }
                }
                break;
            }
            case 2: {
                byte[] buf = null;
                buf = readFileBytes(filename);
                sendBytes(handle, buf, format);
                break;
            }
            case 3:{
                Bitmap bmp = extractVideoFrame(filename);
                if (bmp != null && !isStaleHandle(handle)) {

                    bmp = scaleBitmapFit(bmp, maxWidth, maxHeight);
                    if (bmp != null) {
                        byte[] buf = null;
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        if (!isStaleHandle(handle)) {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                            buf = outStream.toByteArray();
                            bmp.recycle();
                            if (isStaleHandle(handle)) {
                                return 0;
                            }
                            sendBytes(handle, buf, format);
                            if (isStaleHandle(handle)) return 0;
                        }
                    }
                }

            }

        }
        return 0;
    }

    /**
     * Fits the bitmap inside maxW by maxH using the smaller ratio, and enlarges it if it is small.
     * sendDecodedFile only calls it once a side is too big.
     */
    private static Bitmap scaleBitmap(Bitmap orgBmp, int maxW, int maxH) {
        if (orgBmp == null) return null;// for preventing crash
        int w = orgBmp.getWidth();
        int h = orgBmp.getHeight();
        float scale_w = (float)maxW / w;
        float scale_h = (float)maxH / h;
        float scale = scale_w > scale_h? scale_h: scale_w;

        Matrix m = new Matrix();
        m.postScale(scale, scale);
        return Bitmap.createBitmap(orgBmp, 0, 0, w, h, m, true);
    }

    /**
     * If both sides are below the bounds, the smaller ratio enlarges the bitmap until it fits
     * (640x480 into 1920x1080: 2.25, giving 1440x1080). Otherwise the larger ratio fills both
     * bounds and can overflow one side (4000x2000: 0.54, giving 2160x1080).
     */
    private static Bitmap scaleBitmapFit(Bitmap orgBmp, int maxW, int maxH) {
        if (orgBmp == null) return null;// for preventing crash
        int w = orgBmp.getWidth();
        int h = orgBmp.getHeight();
        float scale_w = (float)maxW / w;
        float scale_h = (float)maxH / h;
        float scale = 1.0f;
        if (w < maxW && h < maxH) {
            scale = scale_w < scale_h? scale_w: scale_h;
        } else {
            scale = scale_w > scale_h? scale_w: scale_h;
        }

        Matrix m = new Matrix();
        m.postScale(scale, scale);
        return Bitmap.createBitmap(orgBmp, 0, 0, w, h, m, true);
    }

    /**
     * Like overlayBitmap, but it draws the second bitmap at the top-left corner instead of
     * centering it.
     */
    private static Bitmap drawOverlayAt(Bitmap orgBmp, Bitmap retBitmap) {
        if (orgBmp == null) return null;// for preventing crash

        int w = orgBmp.getWidth(), h = orgBmp.getHeight();
        int w2 = retBitmap.getWidth(), h2 = retBitmap.getHeight();
        if (h < h2 | w < w2) {
            // the overlay does not fit, keep the original
            return orgBmp;
        }

        Bitmap newb = Bitmap.createBitmap(w , h, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(newb);
        canvas.drawBitmap(orgBmp, 0, 0, null);
        canvas.drawBitmap(retBitmap, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return newb;
    }

    /**
     * Reaches MediaMetadataRetriever by reflection. Above API 9 it prefers an embedded picture and
     * falls back to getFrameAtTime; older releases use captureFrame. A RuntimeException ends at
     * the final return with whatever bitmap was set. The finally block releases the retriever even
     * on the early returns.
     */
    private static Bitmap extractFrameReflect(String filePath) {
        Class<?> mMER = null;
        Object mer = null;
        Bitmap bitmap = null;
        try {
            mMER = Class.forName("android.media.MediaMetadataRetriever");
            mer = mMER.newInstance();
            Method setDataSource = mMER.getMethod("setDataSource",String.class);
            setDataSource.invoke(mer, filePath);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                Method getEmbeddedPicture = mMER.getMethod("getEmbeddedPicture");
                byte[] picture =  (byte[])getEmbeddedPicture.invoke(mer);
                if (picture != null) {
                    Bitmap pictureBm = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                    if (pictureBm != null) {
                        bitmap = pictureBm;
                        return bitmap;
                    }
                }
                Method getFrameAtTime = mMER.getMethod("getFrameAtTime");
                Bitmap newBitmap = (Bitmap)getFrameAtTime.invoke(mer);
                bitmap = newBitmap;
                return bitmap;
            }
            else {// old
                Method captureFrame = mMER.getMethod("captureFrame");
                Bitmap capFrame = (Bitmap)captureFrame.invoke(mer);
                bitmap = capFrame;
                return bitmap;
            }

        } catch (RuntimeException e) {
        } catch (InstantiationException e) {
            AirkanLog.logErrorWithThrowable(tag, "createVideoThumbnail", e);
            return bitmap;
        } catch (InvocationTargetException e) {
            AirkanLog.logErrorWithThrowable(tag, "createVideoThumbnail", e);
            return bitmap;
        } catch (ClassNotFoundException e) {
            AirkanLog.logErrorWithThrowable(tag, "createVideoThumbnail", e);
            return bitmap;
        } catch (NoSuchMethodException e) {
            AirkanLog.logErrorWithThrowable(tag, "createVideoThumbnail", e);
            return bitmap;
        } catch (IllegalAccessException e) {
            AirkanLog.logErrorWithThrowable(tag, "createVideoThumbnail", e);
            return bitmap;
        } finally {
            if (mer != null) {
                try {
                    Method release = mMER.getMethod("release");
                    release.invoke(mer);
                } catch (Exception ex) {
                }
            }

        }
        return bitmap;
    }

    /**
     * Also resets the static currentHandle, so calling it on one instance makes queued work on
     * other instances stale.
     */
    private void initHandler() {
        state = 0;
        sendState = 0;
        connected = false;
        errorReported = false;
        currentHandle = -1;
        sending = false;
        handlerThread = new HandlerThread("h_Thread");
        handlerThread.start();
        handler = new SendHandler(handlerThread.getLooper());
    }

    /**
     * Enables sending, drops queued sends, and sets currentHandle before posting. The order
     * matters: if currentHandle were updated after the post, the handler thread could take the
     * message first and drop it as stale.
     */
    final void restartSend(String filePath, short h, byte format, boolean changed, boolean sendLarge) {
        sending = true;

        handler.removeMessages(MSG_SEND);
        handler.removeMessages(MSG_DATA);
        currentHandle = h;
        handler.postSend(filePath, h, format, changed, sendLarge);

        name = filePath;
        handle = h;
        this.format = format;
        this.changed = changed;
        this.sendLarge = sendLarge;
        StringBuilder sb = new StringBuilder();
        sb.append("new ingHandle: ").append(handle);
    }
    /**
     * A short handle widens to int for the comparison. The initial -1 matches no handle other than
     * -1.
     */
    private static boolean isStaleHandle(int h) {
        return h != currentHandle;
    }

    /**
     * Only 0 and 1 are stored. Any other value just reads the current value. It shares this
     * object's monitor with setState.
     */
    private synchronized int setSendState(int state) {
        if (1 == state || state == 0)
            sendState = state;

        return sendState;
    }

    public final synchronized int setState(int state) {
        if (1 == state || state == 0)
            this.state = state;

        return this.state;
    }

    @Override
    public void run() {
        // If start fails the thread ends without calling notifyStatus.
        int ret = thdstart(host.getBytes(), port);
        if (ret <0) {
            AirkanLog.logError(tag, "start socket thread failed");
            return;
        }

        // a value other than 0 or 1 only reads the state
        while (1 != setState(2)) {
            try {
                Thread.sleep(2*sleepMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached once stopThread has set state to 1, at most about one poll (100 ms) later. An
        // interrupt during the sleep is logged and polling goes on.
        thdstop();
        if (statusHandler != null) {
            statusHandler.notifyStatus(false);
        } else {
            AirkanLog.logWarning(tag, "status handler is not available");
        }
    }

    /**
     * Reads the whole file into one array sized by its length. It returns null when the file is
     * missing or unreadable, and sendBytes then logs and skips it.
     */
    private static byte[] readFileBytes(String filename) {
        byte[] buf = null;
        try {
            File fPictue = new File(filename);
            InputStream inStream = new FileInputStream(fPictue);
            int len = (int) fPictue.length();
            buf = new byte[len];
            inStream.read(buf);
            inStream.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            buf = null;
        } catch (IOException ex) {
            ex.printStackTrace();
            buf = null;
        }
        return buf;
    }

    /**
     * Turns the EXIF orientation into clockwise degrees. Both flip values and any orientation
     * without a case, such as transpose, give 0. A missing tag makes getAttribute return null, and
     * parseInt(null) throws NumberFormatException.
     */
    private static int readExifRotation(String name) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(name);
            int rotation = 0;
            int orientation = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
            }
            return rotation;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NumberFormatException ex) {
            // no orientation tag: treat as not rotated
        }

        return 0;
    }

    /**
     * Only send requests are dropped. Queued MSG_ERROR messages stay.
     */
    final void removeSendMessages() {
        handler.removeMessages(MSG_SEND);
        handler.removeMessages(MSG_DATA);
    }

    /**
     * setState(1) lets run leave its loop. quit stops the looper after its current message, and
     * interrupt wakes a sleep in progress. Later posts through handler reach a quit looper and are
     * not processed.
     */
    final void stopThread() {
        setState(1);
        if (handlerThread != null) {
            handlerThread.quit();
            Thread threadTmp = handlerThread;
            handlerThread = null;
            threadTmp.interrupt();
        }

        connected = false;
    }

    /**
     * Starts a fresh looper and handler without resetting the flags that initHandler clears.
     */
    private void startHandlerThread() {
        handlerThread = new HandlerThread("h_Thread");
        handlerThread.start();
        handler = new SendHandler(handlerThread.getLooper());
    }

    /**
     * Requires a non-null statusHandler. Every caller in handleError checks it first.
     */
    private void reportError(int erron) {
        if (!errorReported) {
            statusHandler.notifyError(erron);
            errorReported = true;
        }
    }

    /**
     * A connection reached while retrying is signalled with code -12 and resets the retry budget
     * to 1. Both branches set connected; only a connection without a retry notifies the status
     * handler.
     */
    private void onConnected() {
        // Setting this releases any sendBytes call waiting in its poll loop.
        connected = true;
        if (retryCount > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("socket connected in retry: ").append(retryCount);
            statusHandler.notifyError(-12);
            retryCount = 1;
        } else {
            connected = true;
            if (statusHandler != null) {
                statusHandler.notifyStatus(true);
            } else {
                AirkanLog.logWarning(tag, "status handler is not available");
            }
        }
    }

    /**
     * Handling goes through the handler thread, so handleError's sleep and restart never block the
     * caller.
     */
    private void postError(int erron) {
        handler.postError(erron);
    }
}
