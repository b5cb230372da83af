/*
 * Message envelope passed across IMvsTransition: an integer type from the MSG_ constants in what,
 * a version number, a package name, a token, a text body and a Bundle of extras. It implements
 * Parcelable so the binder proxy and stub can write and rebuild it, with CREATOR supplying
 * instances on the receiving side. Instances are immutable apart from the contents of the extras
 * Bundle.
 */
package com.miui.voiceassist.mvs.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class MvsMsg implements Parcelable {
    public static final int MSG_REGISTER = 1;
    public static final int MSG_REGISTER_ACK = 2;
    public static final int MSG_UNREGISTER = 3;
    public static final int MSG_UNREGISTER_ACK = 4;
    public static final int MSG_MVSSPEECHRESULT = 5;
    public static final int MSG_MVSRESULT = 6;
    public static final int MSG_MVSRESULT_ACK = 7;
    public static final int MSG_MVS_QUERYHINTS = 8;

    public static final int MSG_MVS_CONTEXT = 9;
    public static final int MSG_MVS_CONTEXT_ACK = 10;

    public static final int MSG_MVS_ERROR = 11;
    public static final int MSG_MVS_REQUEST = 12;
    public static final int MSG_MVS_REQUEST_ACK = 13;
    public static final int MSG_MVS_AI_STATE = 14;
    public static final int MSG_MVS_GET_AI_STATE = 15;

    public static final int MSG_CLICK_EVENT = 16;


    private final String msg;
    private final Bundle extra;
    private final String msgToken;
    private final String pkg;
    private final int what;
    private final int mvsVersion;

    public static final Creator<MvsMsg> CREATOR =  new SpeechResultParcelable();

    public MvsMsg(int what, int mvsVersion, String pkg, String msgToken, String msg, Bundle extra) {
        this.what = what;
        this.mvsVersion = mvsVersion;
        // Null arguments are replaced, so getters on an object built here never return null. A
        // missing token becomes a fresh random UUID, giving each message a distinct id unless the
        // caller passes one to reuse.
        this.pkg = pkg == null?"":pkg;
        this.msgToken = msgToken == null?UUID.randomUUID().toString():msgToken;
        this.msg = msg == null?"":msg;
        this.extra = extra == null?new Bundle():extra;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. No null replacement happens
     * here, so the values are whatever the sender wrote.
     */
    protected MvsMsg(Parcel in) {
        this.what = in.readInt();
        this.mvsVersion = in.readInt();
        this.pkg = in.readString();
        this.msgToken = in.readString();
        this.msg = in.readString();
        this.extra = in.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bundle getExtra() {
        return extra;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgToken() {
        return msgToken;
    }

    public int getMvsVersion() {
        return mvsVersion;
    }

    public String getPkg() {
        return pkg;
    }

    public int getWhat() {
        return what;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(what);
        dest.writeInt(mvsVersion);
        dest.writeString(pkg);
        dest.writeString(msgToken);
        dest.writeString(msg);
        dest.writeBundle(extra);
    }

    public static class SpeechResultParcelable implements Creator<MvsMsg> {
        @Override
        public MvsMsg createFromParcel(Parcel in) {
            return new MvsMsg(in);
        }

        @Override
        public MvsMsg[] newArray(int size) {
            return new MvsMsg[size];
        }
    }
}
