/*
 * Holds a favorite's title, numeric id and image, and carries them through a Parcel. writeToParcel
 * writes title, id and image in that order, and the Deserializer reads them back in the same
 * order. Adding a field means changing both methods at the same position.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Favorite implements Parcelable {

    public String title;
    public int id;
    public String image;

    public static final Deserializer CREATOR
            = new Favorite.Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.id);
        dest.writeString(this.image);
    }

    public static class Deserializer implements Parcelable.Creator<Favorite> {
        @Override
        public Favorite createFromParcel(Parcel src) {
            Favorite favorite = new Favorite();
            favorite.title = src.readString();
            favorite.id = src.readInt();
            favorite.image = src.readString();
            return favorite;
        }

        @Override
        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    }

}
