/*
 * Copies API chat action metadata into a parcelable form, sharing the epg and facet objects by
 * reference and wrapping detail in a new Detail when present. Parcelling writes device, the
 * vibrate flag, facet and detail in the order the Deserializer reads them.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPG;

public class ChatActionMeta implements Parcelable {
    public String device;
    public Boolean vibrate;
    public EPG epg;
    public Facet facet;
    public Detail detail;

    ChatActionMeta() {
    }

    /**
     * Takes the API class that shares this class's simple name, hence the fully qualified
     * parameter type.
     */
    public ChatActionMeta(co.ralderia.sensy.api.data.ChatActionMeta apiMeta) {
        this.device = apiMeta.device;
        this.epg = apiMeta.epg;
        this.facet = apiMeta.facet;
        if (apiMeta.detail != null) {
            this.detail = new Detail(apiMeta.detail);
        }
        this.vibrate = apiMeta.vibrate;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device);
        // A null vibrate is written as 0, so after a parcel round trip it reads back as false
        // rather than null.
        dest.writeInt(vibrate != null && vibrate ? 1 : 0);
        // writeParcelable accepts null and readParcelable then returns null, so a missing facet or
        // detail comes back as null.
        dest.writeParcelable(facet, 0);
        dest.writeParcelable(detail, 0);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Creator<ChatActionMeta> {

        @Override
        public ChatActionMeta createFromParcel(Parcel source) {
            ChatActionMeta meta = new ChatActionMeta();

            meta.device = source.readString();
            meta.vibrate = source.readInt() == 1;
            meta.facet = source.readParcelable(Facet.class.getClassLoader());
            meta.detail = source.readParcelable(Detail.class.getClassLoader());

            return meta;
        }

        @Override
        public ChatActionMeta[] newArray(int size) {
            return new ChatActionMeta[size];
        }
    }
}
