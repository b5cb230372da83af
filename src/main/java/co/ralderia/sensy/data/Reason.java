/*
 * Carries one reason record (type, verbose text, type text, id, icon) across a parcel.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Reason implements Parcelable {
    public String type, verbose;
    public String type_verbose;
    public int id;
    public String icon;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is type, verbose, icon, id, type_verbose, which is not the declaration order;
     * createFromParcel must read in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(verbose);
        dest.writeString(icon);
        dest.writeInt(id);
        dest.writeString(type_verbose);
    }

    public static class Deserializer implements Creator<Reason> {

        @Override
        public Reason createFromParcel(Parcel source) {
            Reason reason = new Reason();
            reason.type = source.readString();
            reason.verbose = source.readString();
            reason.icon = source.readString();
            reason.id = source.readInt();
            reason.type_verbose = source.readString();
            return reason;
        }

        @Override
        public Reason[] newArray(int size) {
            return new Reason[size];
        }
    }

    public static final Deserializer CREATOR = new Deserializer();

}
