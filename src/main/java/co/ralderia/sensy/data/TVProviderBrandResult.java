/*
 * Holds the list of provider brands returned by the brand API and carries it across a parcel. The
 * public constructor converts each EPG brand in order. The package-private constructor leaves
 * brands unset until the Deserializer assigns it.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGTVProviderBrand;
import co.ralderia.sensy.api.data.EPGTVProviderBrandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Data holder for results from the provider brand API
 */
public class TVProviderBrandResult implements Parcelable {

    TVProviderBrandResult() {}

    public TVProviderBrandResult(EPGTVProviderBrandResult epgTvProviderBrandResult) {
        brands = new ArrayList<>();
        for(EPGTVProviderBrand epgTVProviderBrand: epgTvProviderBrandResult.result) {
            brands.add(new TVProviderBrand(epgTVProviderBrand));
        }
    }

    /**
     * Null after the no-arg constructor until createFromParcel assigns it.
     */
    public List<TVProviderBrand> brands;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads this with createTypedArrayList, which returns a new list of
        // brands.
        dest.writeTypedList(brands);
    }

    public static class Deserializer implements Creator<TVProviderBrandResult> {

        @Override
        public TVProviderBrandResult createFromParcel(Parcel p) {
            TVProviderBrandResult tvProviderBrandResult = new TVProviderBrandResult();
            tvProviderBrandResult.brands = p.createTypedArrayList(TVProviderBrand.CREATOR);
            return tvProviderBrandResult;
        }

        @Override
        public TVProviderBrandResult[] newArray(int size) {
            return new TVProviderBrandResult[size];
        }
    }

    public final static Deserializer CREATOR = new Deserializer();

}
