/*
 * A titled row of products, built from an EPGProductRow or from a parcel. The parcel holds the
 * title followed by the typed product list. The Deserializer reads them in the same order into the
 * list created by the field initializer.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGProductRow;

import java.util.ArrayList;
import java.util.List;

public class ProductRow implements Parcelable {
    public String title;
    public List<Product> products = new ArrayList<Product> ();

    /**
     * Used only by the Deserializer, which relies on the initialized empty products list.
     */
    private ProductRow() {}
    ProductRow(EPGProductRow epgProductRow)
    {
        this.title = epgProductRow.title;
        // Replaces the default list with the response's own list reference, which may be null.
        this.products = epgProductRow.products;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeTypedList (products);
    }


    public static final ProductRow.Deserializer CREATOR = new ProductRow.Deserializer ();
    public static class Deserializer implements Creator <ProductRow>
    {

        @Override
        public ProductRow createFromParcel(android.os.Parcel in)
        {
            ProductRow productRow = new ProductRow ();
            productRow.title = in.readString ();
            // Fills the empty list created by the field initializer.
            in.readTypedList (productRow.products, Product.CREATOR);
            return productRow;
        }

        @Override
        public ProductRow[] newArray(int size)
        {
            return new ProductRow [size];
        }
    }
}
