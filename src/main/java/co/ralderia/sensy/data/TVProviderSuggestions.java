package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups TV provider suggestions into three lists (recommended, nearby and completed) and carries
 * them across a parcel.
 */
public class TVProviderSuggestions implements Parcelable {

    public List<TvProvider> recommended = new ArrayList<>();
    public List<TvProvider> nearby = new ArrayList<>();
    public List<TvProvider> completed = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three lists are written in the order recommended, nearby, completed, and
        // createFromParcel reads them into the initialized lists in that same order, each with
        // TvProvider.CREATOR.
        dest.writeTypedList(recommended);
        dest.writeTypedList(nearby);
        dest.writeTypedList(completed);
    }

    public static class Deserializer implements Creator<TVProviderSuggestions> {

        @Override
        public TVProviderSuggestions createFromParcel(Parcel source) {
            TVProviderSuggestions tvProviderSuggestions = new TVProviderSuggestions();
            source.readTypedList(tvProviderSuggestions.recommended, TvProvider.CREATOR);
            source.readTypedList(tvProviderSuggestions.nearby, TvProvider.CREATOR);
            source.readTypedList(tvProviderSuggestions.completed, TvProvider.CREATOR);
            return tvProviderSuggestions;
        }

        @Override
        public TVProviderSuggestions[] newArray(int size) {
            return new TVProviderSuggestions[size];
        }
    }

    public static final Deserializer CREATOR = new Deserializer();
}
