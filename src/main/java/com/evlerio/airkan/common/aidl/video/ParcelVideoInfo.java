/*
 * Describes a video to play (title, position, URL, device name, extra text, a nested
 * ParcelEvlerioVideoInfo and a definition code) and carries it either through a Parcel or as a
 * flat JSON string. The Parcel constructor reads back writeToParcel's eight values in order,
 * deriving source from sourceCode and extraObject from extraJson. The String constructor and
 * fromJson read each JSON key with its own fallback, and toJsonString writes the same keys.
 * uriType is not parcelled; while it is URITYPE_UNKNOWN, getUriType and toJsonString derive it
 * from the media id and URL.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.media.DefinitionConverter;
import com.evlerio.airkan.common.media.DefinitionConverter.Definition;

import org.json.JSONException;
import org.json.JSONObject;

public class ParcelVideoInfo implements Parcelable {
    private static final String TAG = "ParcelVideoInfo";
    private String title = null;
    private int position = 0;
    private String url = null;
    private String extraJson = null;
    /**
     * sourceCode is the wire form of source; setSourceCode and setSource each update both so the
     * pair stays consistent, with DefinitionConverter mapping between them.
     */
    private byte sourceCode = 0;
    private JSONObject extraObject = null;
    private String deviceName = null;
    private ParcelEvlerioVideoInfo videoInfo = null;
    /**
     * Not part of the Parcel format, so an unparcelled instance starts at URITYPE_UNKNOWN until it
     * is derived or set from JSON.
     */
    private UriType uriType = UriType.URITYPE_UNKNOWN;
    private String extra = null;
    private Definition source;


    public ParcelVideoInfo() {
    }

    /**
     * Declaration order matters: toJsonString writes ordinal(), and the JSON readers index an
     * array listed in this same order, so URITYPE_URL is 0 and URITYPE_DKID is 3.
     */
    public enum UriType {
        URITYPE_URL, URITYPE_VIDEOID, URITYPE_SP, URITYPE_DKID, URITYPE_UNKNOWN
    }

    private ParcelVideoInfo(String jsonStr) {
        // Index table for the urlType key, in enum order. A JSON value of 3 maps to URITYPE_DKID,
        // while 7 or -1 throws ArrayIndexOutOfBoundsException and falls back to URITYPE_UNKNOWN.
        UriType[] capacityArray = {UriType.URITYPE_URL, UriType.URITYPE_VIDEOID,
                UriType.URITYPE_SP, UriType.URITYPE_DKID, UriType.URITYPE_UNKNOWN};
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
            try {
                // Each key has its own try, so a missing or mistyped key resets only that field;
                // JSON without title still keeps url and position.
                this.url = json.getString("url");
            } catch (Exception ex) {
                this.url = null;
            }
            try {
                this.title = json.getString("title");
            } catch (Exception ex) {
                this.title = null;
            }
            try {
                this.position = json.getInt("position");
            } catch (Exception ex) {
                this.position = 0;
            }
            try {
                this.deviceName = json.getString("deviceName");
            } catch (Exception ex) {
                this.deviceName = null;
            }
            try {
                this.uriType = capacityArray[json.getInt("urlType")];
            } catch (Exception ex) {
                this.uriType = UriType.URITYPE_UNKNOWN;
            }
            try {
                this.extra = json.getString("extra");
            } catch (Exception ex) {
                this.extra = null;
            }
            // The nested info is always created on this path, so the media id, episode and
            // preferred-source getters see parsed values or zeros, never a null object.
            this.videoInfo = new ParcelEvlerioVideoInfo();
            try {
                this.videoInfo.mediaId = json.getLong("mediaID");
            } catch (Exception ex) {
                this.videoInfo.mediaId = 0L;
            }
            try {
                this.videoInfo.episode = json.getInt("currentEpisode");
            } catch (Exception ex) {
                this.videoInfo.episode = 0;
            }
            try {
                // The int is narrowed to byte, so 300 becomes 44 and 200 becomes -56.
                this.videoInfo.preferSource = (byte)json.getInt("preferSource");
            } catch (Exception ex) {
                this.videoInfo.preferSource = 0;
            }
            return;
        } catch (Exception e) {
            this.url = null;
            this.title = null;
            this.position = 0;
            this.deviceName = null;
            this.uriType = UriType.URITYPE_UNKNOWN;
            this.videoInfo = new ParcelEvlerioVideoInfo();
            this.videoInfo.mediaId = 0L;
            this.videoInfo.episode = 0;
            this.videoInfo.preferSource = 0;
            this.extra = null;
        }
    }

    /**
     * Reads in writeToParcel's order: title, position, url, extraJson, sourceCode as an int
     * narrowed to byte, deviceName, the nested info, then extra. source and extraObject are
     * derived between reads but take nothing from the Parcel, so extra is still read last.
     */
    private ParcelVideoInfo(Parcel source) {
        title = source.readString();
        position = source.readInt();
        url = source.readString();
        extraJson = source.readString();
        sourceCode = (byte)source.readInt();
        deviceName = source.readString();
        // Uses the nested class's own class loader; a null written by writeToParcel comes back as
        // null.
        videoInfo = source.readParcelable(ParcelEvlerioVideoInfo.class.getClassLoader());
        this.source = DefinitionConverter.fromCode(sourceCode);
        // A malformed extraJson only prints a stack trace; extraObject stays null and unparcelling
        // continues.
        if (extraJson != null) {
            try {
                extraObject = new JSONObject(extraJson);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        extra = source.readString();
    }


    private String getDeviceName() {
        return deviceName;
    }


    /**
     * Updates the code and its Definition together, so writeToParcel sends a code that matches
     * getSource.
     */
    private void setSourceCode(byte sourceCode) {
        this.sourceCode = sourceCode;
        this.source = DefinitionConverter.fromCode(this.sourceCode);
    }


    private void setPosition(int position) {
        this.position = position;
    }


    /**
     * Creates the nested info on demand, so setting a media id works even when no video info was
     * parcelled or set.
     */
    private void setMediaId(long mediaId) {
        if (this.videoInfo == null) {
            this.videoInfo = new ParcelEvlerioVideoInfo();
        }
        this.videoInfo.mediaId = mediaId;
    }


    /**
     * Same read order and derivations as the Parcel constructor, but refills an existing instance.
     */
    private void readFromParcel(Parcel source) {
        title = source.readString();
        position = source.readInt();
        url = source.readString();
        extraJson = source.readString();
        sourceCode = (byte)source.readInt();
        deviceName = source.readString();
        videoInfo = source.readParcelable(ParcelEvlerioVideoInfo.class.getClassLoader());
        this.source = DefinitionConverter.fromCode(sourceCode);
        if (extraJson != null) {
            try {
                extraObject = new JSONObject(extraJson);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        extra = source.readString();
    }


    /**
     * Reverse of setSourceCode: stores the Definition and recomputes the code that will be
     * parcelled.
     */
    private void setSource(Definition source) {
        this.source = source;
        this.sourceCode = DefinitionConverter.toCode(this.source);
    }


    private void setVideoInfo(ParcelEvlerioVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }


    private void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


    private String getTitle() {
        return title;
    }


    private void setEpisode(int episode) {
        if (this.videoInfo == null) {
            this.videoInfo = new ParcelEvlerioVideoInfo();
        }
        this.videoInfo.episode = episode;
    }


    private void setTitle(String title) {
        this.title = title;
    }


    private int getPosition() {
        return position;
    }


    private void setUrl(String url) {
        this.url = url;
    }


    /**
     * Narrows the int to byte, as the JSON readers do, and creates the nested info if it is
     * absent.
     */
    private void setPreferSource(int prefSource) {
        if (this.videoInfo == null) {
            this.videoInfo = new ParcelEvlerioVideoInfo();
        }
        this.videoInfo.preferSource = (byte)prefSource;
    }


    private String getUrl() {
        return url;
    }


    private void setExtra(String extra) {
        this.extra = extra;
    }


    private String getExtra() {
        return extra;
    }


    /**
     * Keeps extraObject in step with the string; a parse error is printed and does not throw.
     */
    private void setExtraJson(String json) {
        this.extraJson = json;
        if (extraJson != null) {
            try {
                this.extraObject = new JSONObject(this.extraJson);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }


    private Definition getSource() {
        return this.source;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * This order is the wire format both Parcel readers depend on; sourceCode goes out as an int,
     * and uriType and extraObject are not sent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(position);
        dest.writeString(url);
        dest.writeString(extraJson);
        dest.writeInt(sourceCode);
        dest.writeString(deviceName);
        // Written as a nested Parcelable with the caller's flags; a null videoInfo is allowed.
        dest.writeParcelable(videoInfo, flags);
        dest.writeString(extra);
    }


    public static final Parcelable.Creator<ParcelVideoInfo> CREATOR = new Parcelable.Creator() {
        private ParcelVideoInfo parseParcel(Parcel source) {
            return new ParcelVideoInfo(source);
        }

        private ParcelVideoInfo[] allocArray(int size) {
            return new ParcelVideoInfo[size];
        }

        @Override
        public final Object createFromParcel(Parcel x0) {
            return new ParcelVideoInfo(x0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelVideoInfo[size];
        }
    };


    /**
     * Same parsing as the String constructor, but on an existing instance: it overwrites url,
     * title, position, deviceName, uriType, extra and the nested info, while extraJson, sourceCode
     * and source keep their values.
     */
    private void fromJson(String jsonStr) {
        UriType[] capacityArray = {UriType.URITYPE_URL, UriType.URITYPE_VIDEOID,
                UriType.URITYPE_SP, UriType.URITYPE_DKID, UriType.URITYPE_UNKNOWN};
        JSONObject json;
        try {
            json = new JSONObject(jsonStr);
            try {
                this.url = json.getString("url");
            } catch (Exception ex) {
                this.url = null;
            }
            try {
                this.title = json.getString("title");
            } catch (Exception ex) {
                this.title = null;
            }
            try {
                this.position = json.getInt("position");
            } catch (Exception ex) {
                this.position = 0;
            }
            try {
                this.deviceName = json.getString("deviceName");
            } catch (Exception ex) {
                this.deviceName = null;
            }
            try {
                this.uriType = capacityArray[json.getInt("urlType")];
            } catch (Exception ex) {
                this.uriType = UriType.URITYPE_UNKNOWN;
            }
            try {
                this.extra = json.getString("extra");
            } catch (Exception ex) {
                this.extra = null;
            }
            this.videoInfo = new ParcelEvlerioVideoInfo();
            try {
                this.videoInfo.mediaId = json.getLong("mediaID");
            } catch (Exception ex) {
                this.videoInfo.mediaId = 0L;
            }
            try {
                this.videoInfo.episode = json.getInt("currentEpisode");
            } catch (Exception ex) {
                this.videoInfo.episode = 0;
            }
            try {
                this.videoInfo.preferSource = (byte)json.getInt("preferSource");
            } catch (Exception ex) {
                this.videoInfo.preferSource = 0;
            }
            return;
        } catch (Exception e) {
            this.url = null;
            this.title = null;
            this.position = 0;
            this.deviceName = null;
            this.uriType = UriType.URITYPE_UNKNOWN;
            this.videoInfo = new ParcelEvlerioVideoInfo();
            this.videoInfo.mediaId = 0L;
            this.videoInfo.episode = 0;
            this.videoInfo.preferSource = 0;
            this.extra = null;
        }
    }


    private JSONObject getExtraObject() {
        return extraObject;
    }


    /**
     * Always recomputes, even over a type set from JSON. A positive media id wins, so mediaId 42
     * with a URL gives URITYPE_DKID; no id but a URL gives URITYPE_URL; otherwise the result is
     * URITYPE_UNKNOWN.
     */
    private void resolveUriType() {
        if (getMediaId() > 0) {
            this.uriType = UriType.URITYPE_DKID;
        } else if (this.url != null) {
            this.uriType = UriType.URITYPE_URL;
        } else {
            this.uriType = UriType.URITYPE_UNKNOWN;
        }
    }


    /**
     * Derives a type only while it is URITYPE_UNKNOWN, so a type read from JSON is kept; the
     * result is cached in the field.
     */
    private UriType getUriType() {
        if (UriType.URITYPE_UNKNOWN == this.uriType) {
            if (getMediaId() > 0) {
                this.uriType = UriType.URITYPE_DKID;
            } else if (this.url != null) {
                this.uriType = UriType.URITYPE_URL;
            } else {
                this.uriType = UriType.URITYPE_UNKNOWN;
            }
        }
        return this.uriType;
    }


    /**
     * Returns 0 when no nested info exists, which the uri-type checks treat as no media id.
     */
    private long getMediaId() {
        return this.videoInfo != null ? this.videoInfo.mediaId : 0L;
    }


    private int getEpisode() {
        return this.videoInfo != null ? this.videoInfo.episode : 0;
    }


    private int getPreferSource() {
        return this.videoInfo != null ? this.videoInfo.preferSource : 0;
    }


    /**
     * Builds the JSON that fromJson and the String constructor read, using the same keys. An
     * unknown uriType is resolved and stored first, and its ordinal is written, so a URL with
     * mediaId 0 gives urlType 0. org.json's put drops a key whose value is null, so a null url or
     * title is absent and reads back as null. Any exception prints a trace and returns null.
     */
    private String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", this.url);
            json.put("title", this.title);
            json.put("position", this.position);
            json.put("deviceName", this.deviceName);
            if (UriType.URITYPE_UNKNOWN == this.uriType) {
                if (getMediaId() > 0) {
                    this.uriType = UriType.URITYPE_DKID;
                } else if (this.url != null) {
                    this.uriType = UriType.URITYPE_URL;
                } else {
                    this.uriType = UriType.URITYPE_UNKNOWN;
                }
            }
            json.put("urlType", this.uriType.ordinal());
            json.put("mediaID", getMediaId());
            json.put("currentEpisode", this.videoInfo != null ? this.videoInfo.episode : 0);
            json.put("preferSource", this.videoInfo != null ? this.videoInfo.preferSource : 0);
            json.put("extra", this.extra);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }
}
