/*
 * Lets a caller in one process drive a remote media and device service over Binder: it picks,
 * pairs and connects devices, pushes videos and media addresses, shows photos, controls playback,
 * and registers callbacks for device, photo and video events. Stub is the base class a service
 * extends. Its onTransact reads each incoming Parcel by transaction code and calls the matching
 * abstract method. asInterface hands callers either the local Stub or an AirkanClientProxy, which
 * writes each call's arguments into a Parcel in exactly the order onTransact reads them. The
 * codes, the interface token and each method's field order form one wire contract, so any change
 * must be made in proxy and stub together.
 */
package com.evlerio.airkan.phone.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;

import java.util.List;

/**
 * Contract shared by the local service object and the remote proxy. Every method can throw
 * RemoteException once the call crosses processes. Methods that return int pass back whatever the
 * service implementation returned; this interface gives those values no meaning. Many calls take a
 * leading seq int, which is carried to the service unchanged.
 */
public interface IAirkanClientService extends android.os.IInterface {

    /**
     * 设置播放模式
     */
    public int setMode(int seq, byte mode) throws android.os.RemoteException;


    /**
     * 跳转播放位置
     */
    public int seekTo(int seq, int pos) throws android.os.RemoteException;

    /**
     * Sent as four fields: seq, zoomCount, addFlag encoded as int 1 or 0, then center as a float.
     */
    public int setZoom(int seq, int zoomCount, boolean addFlag, float center) throws android.os.RemoteException;

    /**
     * The whole pixels array is copied into one transaction. A very large array can exceed the
     * Binder transaction size limit, and the call then fails with an exception instead of reaching
     * the service.
     */
    public int adjustPhotoPixels(int seq, int fmt, int[] pixels, float thr) throws android.os.RemoteException;

    /**
     * 查询图片
     */
    public int queryPhotos(int seq, ParcelPhotoQueryData queryData) throws android.os.RemoteException;

    /**
     * queryData may be null. A leading presence flag lets the service side rebuild it as null
     * instead of reading a Parcelable.
     */
    public int queryVideo(int seq, ParcelQueryData queryData) throws android.os.RemoteException;

    /**
     * 让指定设备开始播放视频
     *
     * @param videoBasicInfo 视频信息
     * @param videoUrls      视频播放地址
     */
    public int pushVideo(int seq, ParcelVideoBasicInfo videoBasicInfo, List<ParcelVideoURL> videoUrls,
                         ParcelEvlerioVideoInfo serverInfo) throws android.os.RemoteException;

    /**
     * 让指定设备开始播放媒体
     *
     * @param mediaUrl 媒体播放地址
     */
    public int setMediaUrl(int seq, String mediaUrl) throws android.os.RemoteException;

    /**
     * loop travels as int 1 or 0, followed by duration as a plain int.
     */
    public int setLooping(int seq, boolean loop, int duration) throws android.os.RemoteException;


    /**
     * 配置幻灯片播放
     */
    public int configureSlideshow(int seq, boolean doLoop, int picDuration, int mode, boolean showIndex) throws android.os.RemoteException;

    /**
     * The array is written as a typed array. A null array arrives at the service as null, not as
     * an empty array.
     */
    public int showPhotos(int seq, ParcelPhotoInfo[] photoInfos) throws android.os.RemoteException;

    /**
     * 请求配对指定的设备
     */
    public int requestPairing(String deviceUuid) throws android.os.RemoteException;

    /**
     * 连接指定的UUID和IP地址的设备
     *
     * @param deviceUUID 设备UUID
     * @param deviceIp   设备IP地址
     */
    public int connectDevice(String deviceUUID, String deviceIp) throws android.os.RemoteException;

    /**
     * Addresses the target by UUID and IP string instead of a seq, and returns the service's int
     * result.
     */
    public int sendCommand(String deviceUUID, String deviceIp, int cmd) throws android.os.RemoteException;

    /**
     * Takes no callback argument. It travels on the transaction code named TRANSACTION_start, in
     * both the proxy and the stub dispatch.
     */
    public void unregisterDeviceCallback() throws android.os.RemoteException;


    /**
     * 选择指定的设备，为设备ID
     */
    public void selectDevice(int deviceId) throws android.os.RemoteException;

    /**
     * 注册设备回调
     */
    public void registerDeviceCallback(IDeviceServiceCallback callback) throws android.os.RemoteException;


    /**
     * Only the callback's binder crosses the process boundary. The service receives a proxy object
     * built from that binder, not the caller's instance.
     */
    public void registerPhotoCallback(IPhotoServiceCallback callback) throws android.os.RemoteException;

    /**
     * 注册视频回调
     */
    public void registerVideoCallback(IVideoServiceCallback callback) throws android.os.RemoteException;


    /**
     * Sends only seq and returns the service's int answer.
     */
    public int getStatus(int seq) throws android.os.RemoteException;


    /**
     * orient is sent as a single byte, so only values from -128 to 127 survive the trip.
     */
    public int setOrientation(int seq, byte orient) throws android.os.RemoteException;

    /**
     * 更新视频播放正在使用的某些数据
     */
    public int updateVideo(int seq, ParcelVideoBasicInfo videoBasicInfo, List<ParcelVideoURL> videoUrls,
                           ParcelEvlerioVideoInfo serverInfo) throws android.os.RemoteException;


    /**
     * name is written as a string and may be null on the wire.
     */
    public int setDisplayName(int seq, String name) throws android.os.RemoteException;

    /**
     * Addressed by device UUID only. Its argument layout is the same as requestPairing's.
     */
    public int cancelPairing(String deviceUuid) throws android.os.RemoteException;

    /**
     * Same argument layout as connectDevice: UUID string, then IP string.
     */
    public int disconnectDevice(String deviceUUID, String IP) throws android.os.RemoteException;

    /**
     * Void call with no arguments. The caller still blocks until the service returns or throws.
     */
    public void stop() throws android.os.RemoteException;

    /**
     * 去掉已经注册的视频回调
     */
    public void unregisterVideoCallback(IVideoServiceCallback callback) throws android.os.RemoteException;


    /**
     * pause and resume both carry only seq and return an int.
     */
    public int pause(int seq) throws android.os.RemoteException;

    /**
     * scaleType is carried as a byte, like the mode and orientation arguments.
     */
    public int setScale(int seq, byte scaleType) throws android.os.RemoteException;

    public int resume(int seq) throws android.os.RemoteException;

    /**
     * Takes a deviceId instead of a seq. The value written is the same single int either way.
     */
    public int getDeviceStatus(int deviceId) throws android.os.RemoteException;

    /**
     * The argument is written as one int. The proxy's implementation names it deviceId.
     */
    public int getVersion(int seq) throws android.os.RemoteException;

    /**
     * Server-side base class. A service subclasses Stub, implements the abstract methods, and
     * returns the Stub from its binding. The Binder runtime then delivers incoming calls to
     * onTransact.
     */
    public abstract static class Stub extends android.os.Binder implements IAirkanClientService {
        /**
         * Interface token. The proxy writes it first in every request, and enforceInterface checks
         * it before any argument is read. Both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IAirkanClientService";
        /**
         * Codes are offsets from IBinder.FIRST_CALL_TRANSACTION, which is 1, so
         * registerDeviceCallback is code 1 and setZoom at offset 31 is code 32. Proxy and stub
         * must agree on every value, and renumbering one side would route calls to the wrong
         * method.
         */
        static final int TRANSACTION_registerDeviceCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * This code carries unregisterDeviceCallback in both directions. No method named start
         * exists on the interface.
         */
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerVideoCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterVideoCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerPhotoCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_connectDevice = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_disconnectDevice = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_selectDevice = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getDeviceStatus = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_sendCommand = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_pushVideo = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_updateVideo = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setMediaUrl = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_resume = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_seekTo = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_queryVideo = (IBinder.FIRST_CALL_TRANSACTION + 18);

        /**
         * The offsets continue without gaps through 31. A new method needs the next free offset so
         * that existing codes keep their meaning.
         */
        static final int TRANSACTION_setMode = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_setOrientation = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_setScale = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_setDisplayName = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_showPhotos = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_configureSlideshow = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_setLooping = (IBinder.FIRST_CALL_TRANSACTION + 25);

        static final int TRANSACTION_queryPhotos = (IBinder.FIRST_CALL_TRANSACTION + 26);

        static final int TRANSACTION_requestPairing = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_cancelPairing = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_adjustPhotoPixels = (IBinder.FIRST_CALL_TRANSACTION + 30);

        static final int TRANSACTION_setZoom = (IBinder.FIRST_CALL_TRANSACTION + 31);

        /**
         * Registering this object with its descriptor is what lets queryLocalInterface return it.
         * Without this, asInterface would wrap even an in-process Stub in a proxy and marshal
         * every call.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a binder from a service connection into an interface the caller can use. A null
         * binder gives null.
         */
        public static IAirkanClientService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns non-null only when the binder lives in this process and was attached under
            // this descriptor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned directly, so calls run as plain method calls on the
            // service object with no Parcel copying.
            if (iin != null && iin instanceof IAirkanClientService) {
                return ((IAirkanClientService) iin);
            }
            // A remote binder, or one registered under another interface, is wrapped in a new
            // proxy each time this is called.
            return new AirkanClientProxy(obj);
        }

        /**
         * The Stub is its own binder, so callers that pass it across processes send this object.
         */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call. Each case checks the token, reads arguments in the proxy's
         * write order, calls the implementation, writes the no-exception header, then writes an
         * int result if the method has one. Returning true tells the Binder runtime the code was
         * handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Shared by the int-returning cases. Each of them overwrites it with the
            // implementation's return value before writing it.
            int res = 0;
            switch (code) {
                // Lets the runtime ask which interface this binder serves. There is no token check
                // here because the request carries no arguments.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // The callback arrives as a strong binder and is turned back into an interface
                // object before registration.
                case TRANSACTION_registerDeviceCallback: {
                    // Throws SecurityException when the request's token differs from DESCRIPTOR. A
                    // mismatched caller is rejected before its data is read.
                    data.enforceInterface(DESCRIPTOR);
                    IDeviceServiceCallback _arg0;
                    _arg0 = IDeviceServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerDeviceCallback(_arg0);
                    // The proxy's readException reads this header first. Omitting it would
                    // desynchronise the reply for the caller.
                    reply.writeNoException();
                    return true;
                }
                // Although the constant is named start, this code runs unregisterDeviceCallback
                // and reads no arguments beyond the token.
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterDeviceCallback();
                    reply.writeNoException();
                    return true;
                }
                // Reads the binder the proxy wrote and registers the rebuilt callback with the
                // implementation.
                case TRANSACTION_registerVideoCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVideoServiceCallback _arg0;
                    _arg0 = IVideoServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerVideoCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // The rebuilt callback object is new on each call. It carries the same underlying
                // binder that the proxy sent.
                case TRANSACTION_unregisterVideoCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVideoServiceCallback _arg0;
                    _arg0 = IVideoServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterVideoCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerPhotoCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IPhotoServiceCallback _arg0;
                    _arg0 = IPhotoServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerPhotoCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                // No arguments and no result. Only the no-exception header goes back.
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                // Reads the UUID first and the IP second, matching the proxy's write order.
                // Swapping these reads would swap the two values.
                case TRANSACTION_connectDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    res = this.connectDevice(_arg0, _arg1);
                    reply.writeNoException();
                    // The result int follows the header. The proxy reads it only after
                    // readException succeeds.
                    reply.writeInt(res);
                    return true;
                }
                case TRANSACTION_disconnectDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    res = this.disconnectDevice(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // A void call, so no result int is written. The proxy reads only the header.
                case TRANSACTION_selectDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.selectDevice(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDeviceStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    res = this.getDeviceStatus(_arg0);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // Reads UUID, then IP, then the command int, the same order sendCommand writes
                // them.
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    res = this.sendCommand(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // Layout is seq; a presence flag and the basic info when the flag is nonzero; the
                // URL list; a presence flag and the server info. For example, a null basicInfo and
                // a non-null serverInfo arrive as seq, 0, list, 1, fields.
                case TRANSACTION_pushVideo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    ParcelVideoBasicInfo _arg1;
                    // A zero flag means the proxy sent null, and no Parcelable body follows.
                    // Reading one anyway would consume the next field.
                    if ((0 != data.readInt())) {
                        _arg1 = ParcelVideoBasicInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    List<ParcelVideoURL> _arg2;
                    // Rebuilds the list with ParcelVideoURL.CREATOR. A null list written by the
                    // proxy comes back as null.
                    _arg2 = data.createTypedArrayList(ParcelVideoURL.CREATOR);
                    ParcelEvlerioVideoInfo _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = ParcelEvlerioVideoInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    res = this.pushVideo(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // Same wire layout as pushVideo. Only the code and the implementation method
                // differ.
                case TRANSACTION_updateVideo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    ParcelVideoBasicInfo _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = ParcelVideoBasicInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    List<ParcelVideoURL> _arg2;
                    _arg2 = data.createTypedArrayList(ParcelVideoURL.CREATOR);
                    ParcelEvlerioVideoInfo _arg3;
                    if ((0 != data.readInt())) {
                        _arg3 = ParcelEvlerioVideoInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    res = this.updateVideo(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // A null mediaUrl written by the proxy is read back as null.
                case TRANSACTION_setMediaUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    res = this.setMediaUrl(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    res = this.getStatus(_arg0);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    res = this.pause(_arg0);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    res = this.resume(_arg0);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // seq is read first and pos second, both as plain ints.
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    res = this.seekTo(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // Uses the same presence-flag scheme as the other Parcelable arguments.
                case TRANSACTION_queryVideo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    ParcelQueryData _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = ParcelQueryData.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    res = this.queryVideo(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // setMode, setOrientation and setScale share this shape: seq as int, then one
                // byte.
                case TRANSACTION_setMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte _arg1;
                    _arg1 = data.readByte();
                    res = this.setMode(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                case TRANSACTION_setOrientation: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte _arg1;
                    _arg1 = data.readByte();
                    res = this.setOrientation(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                case TRANSACTION_setScale: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte _arg1;
                    _arg1 = data.readByte();
                    res = this.setScale(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // seq, then the display name string.
                case TRANSACTION_setDisplayName: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    res = this.setDisplayName(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // createTypedArray returns null when the proxy wrote a null array.
                case TRANSACTION_showPhotos: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    ParcelPhotoInfo[] _arg1;
                    _arg1 = data.createTypedArray(ParcelPhotoInfo.CREATOR);
                    res = this.showPhotos(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }

                // The booleans travel as ints, and any nonzero value reads as true. For example,
                // the stream 7, 1, 3000, 2, 0 becomes seq 7, doLoop true, picDuration 3000, mode
                // 2, showIndex false.
                case TRANSACTION_configureSlideshow: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    boolean _arg4;
                    _arg4 = (0 != data.readInt());

                    res = this.configureSlideshow(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }

                // The stream seq, 1, 3000 becomes setLooping(seq, true, 3000).
                case TRANSACTION_setLooping: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    int _arg2;
                    _arg2 = data.readInt();

                    res = this.setLooping(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }

                // Layout matches queryVideo, but the body is rebuilt with
                // ParcelPhotoQueryData.CREATOR.
                case TRANSACTION_queryPhotos: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    ParcelPhotoQueryData _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = ParcelPhotoQueryData.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    res = this.queryPhotos(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }

                // The only argument is the UUID string. There is no seq.
                case TRANSACTION_requestPairing: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    res = this.requestPairing(_arg0);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }

                case TRANSACTION_cancelPairing: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    res = this.cancelPairing(_arg0);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }

                // Reads one int and hands it over as seq.
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    res = this.getVersion(_arg0);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // createIntArray reads the length and elements that writeIntArray produced, giving
                // null for a null array. The float is read after the array, so the order must not
                // change.
                case TRANSACTION_adjustPhotoPixels: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int[] _arg2 = data.createIntArray();
                    float _arg3 = data.readFloat();
                    res = this.adjustPhotoPixels(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }
                // addFlag comes back from its 1 or 0 encoding, and any nonzero value is true.
                case TRANSACTION_setZoom: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    boolean _arg2 =  (0 != data.readInt());
                    float _arg3 = data.readFloat();
                    res = this.setZoom(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(res);
                    return true;
                }

                // Unknown codes go to Binder's default handling, which deals with the framework's
                // own codes and reports anything else as not handled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class AirkanClientProxy implements IAirkanClientService {
            /**
             * The remote service's binder, fixed at construction. Every call goes through it.
             */
            private android.os.IBinder mRemote;

            AirkanClientProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote binder, so passing this proxy on to another process passes the
             * original service.
             */
            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            private static String getDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * The template for the int-returning calls. _res is assigned only inside try, so the
             * return is reached only after a reply was read successfully.
             */
            @Override
            public final int setMode(int seq, byte mode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    // The token must come first, because enforceInterface on the service side
                    // reads it before anything else.
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    _data.writeByte(mode);

                    // Flag 0 makes this a two-way call: the thread blocks until the service
                    // replies. It also lets exceptions and results come back.
                    mRemote.transact(TRANSACTION_setMode, _data, _reply, 0);
                    // Rethrows an exception the service recorded in the reply. A dead remote
                    // process instead makes transact itself throw RemoteException.
                    _reply.readException();
                    // The int result follows the exception header, matching the stub's write
                    // order.
                    _res = _reply.readInt();
                } finally {
                    // Both Parcels go back to the pool whether or not the call failed. Neither may
                    // be used after this point.
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int setOrientation(int seq, byte orient) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    _data.writeByte(orient);

                    mRemote.transact(TRANSACTION_setOrientation, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int setScale(int seq, byte scaleType) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    _data.writeByte(scaleType);

                    mRemote.transact(TRANSACTION_setScale, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int setDisplayName(int seq, String name) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    _data.writeString(name);

                    mRemote.transact(TRANSACTION_setDisplayName, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int seekTo(int seq, int pos) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    _data.writeInt(pos);

                    mRemote.transact(TRANSACTION_seekTo, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * addFlag is written as 1 or 0, which the stub reads back as nonzero-is-true.
             */
            @Override
            public final int setZoom(int seq, int zoomCount, boolean addFlag, float center) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    _data.writeInt(zoomCount);
                    _data.writeInt((addFlag ? 1 : 0));
                    _data.writeFloat(center);

                    mRemote.transact(TRANSACTION_setZoom, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int adjustPhotoPixels(int seq, int fmt, int[] pixels, float thr) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    _data.writeInt(fmt);
                    // Writes the length, then the elements. A null array is encoded so that
                    // createIntArray returns null on the service side.
                    _data.writeIntArray(pixels);
                    _data.writeFloat(thr);

                    mRemote.transact(TRANSACTION_adjustPhotoPixels, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int queryPhotos(int seq, ParcelPhotoQueryData queryData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);

                    // Presence flag: 1 followed by the body, or 0 alone for null, so the stub
                    // knows whether a Parcelable follows.
                    if (queryData != null) {
                        _data.writeInt(1);
                        queryData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_queryPhotos, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int queryVideo(int seq, ParcelQueryData queryData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);

                    if (queryData != null) {
                        _data.writeInt(1);
                        queryData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_queryVideo, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * Argument order here must match the stub's pushVideo case: seq, basic info, URL list,
             * server info.
             */
            @Override
            public final int pushVideo(int seq, ParcelVideoBasicInfo videoBasicInfo, List<ParcelVideoURL> videoUrls,
                                       ParcelEvlerioVideoInfo serverInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    if (videoBasicInfo != null) {
                        _data.writeInt(1);
                        videoBasicInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Writes the list length and each element. A null list is encoded so that it
                    // arrives as null.
                    _data.writeTypedList(videoUrls);
                    if (serverInfo != null) {
                        _data.writeInt(1);
                        serverInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_pushVideo, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int setMediaUrl(int seq, String mediaUrl) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    _data.writeString(mediaUrl);
                    mRemote.transact(TRANSACTION_setMediaUrl, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int setLooping(int seq, boolean loop, int duration) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    // For example, setLooping(5, true, 3000) sends the token, then 5, 1, 3000.
                    _data.writeInt((loop) ? 1 : 0);
                    _data.writeInt(duration);

                    mRemote.transact(TRANSACTION_setLooping, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }


            @Override
            public final int configureSlideshow(int seq, boolean doLoop, int picDuration, int mode, boolean showIndex) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    // Three ints and two booleans go out in parameter order. For example, (7,
                    // true, 3000, 2, false) sends 7, 1, 3000, 2, 0.
                    _data.writeInt((doLoop) ? 1 : 0);
                    _data.writeInt(picDuration);
                    _data.writeInt(mode);
                    _data.writeInt((showIndex) ? 1 : 0);

                    mRemote.transact(TRANSACTION_configureSlideshow, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int showPhotos(int seq, ParcelPhotoInfo[] photoInfos) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    // Writes each element with flags 0, so no Parcelable is told it is a return
                    // value.
                    _data.writeTypedArray(photoInfos, 0);

                    mRemote.transact(TRANSACTION_showPhotos, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * No seq is written; the request holds only the token and the UUID.
             */
            @Override
            public final int requestPairing(String deviceUUID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeString(deviceUUID);
                    mRemote.transact(TRANSACTION_requestPairing, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * The UUID must be written before the IP to match the stub's reads.
             */
            @Override
            public final int connectDevice(String deviceUUID, String IP) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeString(deviceUUID);
                    _data.writeString(IP);
                    mRemote.transact(TRANSACTION_connectDevice, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int sendCommand(String deviceUUID, String IP, int cmd) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeString(deviceUUID);
                    _data.writeString(IP);
                    _data.writeInt(cmd);
                    mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * Sent with TRANSACTION_start, which the stub maps back to unregisterDeviceCallback.
             * Changing either side alone would make this call reach a different method.
             */
            @Override
            public final void unregisterDeviceCallback() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    mRemote.transact(TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void selectDevice(int deviceId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(deviceId);
                    mRemote.transact(TRANSACTION_selectDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void registerDeviceCallback(IDeviceServiceCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    // Sends the callback's binder so the service can call back into this process.
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(((callback != null) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_registerDeviceCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void registerPhotoCallback(IPhotoServiceCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeStrongBinder(((callback != null) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_registerPhotoCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void registerVideoCallback(IVideoServiceCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeStrongBinder(((callback != null) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_registerVideoCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int getStatus(int seq) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * Same marshalling as pushVideo under a different code.
             */
            @Override
            public final int updateVideo(int seq, ParcelVideoBasicInfo videoBasicInfo, List<ParcelVideoURL> videoUrls,
                                         ParcelEvlerioVideoInfo serverInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    if (videoBasicInfo != null) {
                        _data.writeInt(1);
                        videoBasicInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeTypedList(videoUrls);
                    if (serverInfo != null) {
                        _data.writeInt(1);
                        serverInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_updateVideo, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int cancelPairing(String deviceUUID) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeString(deviceUUID);
                    mRemote.transact(TRANSACTION_cancelPairing, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int disconnectDevice(String deviceUUID, String IP) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeString(deviceUUID);
                    _data.writeString(IP);
                    mRemote.transact(TRANSACTION_disconnectDevice, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * Carries only the token; the reply holds only the exception header.
             */
            @Override
            public final void stop() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void unregisterVideoCallback(IVideoServiceCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    // Sends the callback's binder again, the same way registration sends it.
                    _data.writeStrongBinder(((callback != null) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_unregisterVideoCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final int pause(int seq) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            @Override
            public final int resume(int seq) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_resume, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * deviceId fills the single int slot that the stub reads.
             */
            @Override
            public final int getDeviceStatus(int deviceId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(deviceId);
                    mRemote.transact(TRANSACTION_getDeviceStatus, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }

            /**
             * The parameter named deviceId here goes into the slot the stub reads as seq; on the
             * wire both are just one int.
             */
            @Override
            public final int getVersion(int deviceId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _res;
                try {
                    _data.writeInterfaceToken(getDescriptor());
                    _data.writeInt(deviceId);
                    mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    _res = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _res;
            }
        }
    }
}
