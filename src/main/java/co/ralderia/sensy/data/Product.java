/*
 * A catalog product with descriptions, links, a price, an availability code and a requires text
 * that lists device conditions. getSupportDetails checks those conditions against the running
 * device. The parcel carries every field except requires. After a round trip requires is null, so
 * the product then reports as supported.
 */
package co.ralderia.sensy.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Logger;

public class Product implements Parcelable {
    private static final Logger LOGGER = new Logger(Product.class.getName());
    /**
     * Values for availability.
     */
    public static final int AVAIL_COMINGSOON = 0;
    public static final int AVAIL_PREORDER   = 1;
    public static final int AVAIL_ORDER      = 2;
    public static final int AVAIL_OUTOFSTOCK = 3;

    public int id;
    public String title;
    public String image;
    public String short_description;
    public String long_description;
    public String status;
    public String info_url;
    public String order_url;
    public int availability;
    /**
     * Holds one condition per line in the form key=value=message. The keys that are checked are
     * feature with value ble, and min_android_sdk.
     */
    public String requires;
    public float price;

    public int describeContents() {
        return 0;
    }

    /**
     * The result of getSupportDetails. errorMessage is an empty string when the device is
     * supported.
     */
    public static class DeviceSupport {
        public boolean isSupported;
        public String errorMessage;
    }

    /**
     * Walks the lines in order and stops at the first condition that fails, using its message as
     * errorMessage. Lines that do not split into exactly three parts, and unknown keys, are
     * skipped. For example, "min_android_sdk=26=Needs newer Android" on a device with SDK_INT 24
     * gives 24 < 26, so isSupported is false. A message that contains '=' makes the line split
     * into more than three parts, so that line is ignored.
     */
    public DeviceSupport getSupportDetails(Context context) {
        boolean isSupported = true;
        String errorMessage = "";
        if (requires != null) {
            // Each line holds one condition as key=value=message.
            String[] lines = requires.split("\\r?\\n");
            for (String line : lines) {
                LOGGER.info("SCX cond " + line);
                String[] tuple = line.split("=");
                if (tuple.length != 3)
                    continue;
                String key = tuple[0];
                String value = tuple[1];
                String message = tuple[2];
                if (key == null || value == null || message == null)
                    continue;
                if (key.equals("feature") && value.equals("ble")) {
                    PackageManager pm = context.getPackageManager();
                    // A device without Bluetooth LE fails the "feature=ble" condition.
                    if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        errorMessage = message;
                        isSupported = false;
                        break;
                    }
                } else if (key.equals("min_android_sdk")) {
                    // A non-numeric value throws NumberFormatException, which is not caught here.
                    int expected = Integer.valueOf(value);
                    int actual = Build.VERSION.SDK_INT;
                    if (actual < expected) {
                        errorMessage = message;
                        isSupported = false;
                        break;
                    }
                }
            }
        }
        DeviceSupport ds = new DeviceSupport();
        ds.isSupported = isSupported;
        ds.errorMessage = errorMessage;
        return ds;
    }

    /**
     * requires is not written. The field order must match createFromParcel.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(image);
        out.writeString(short_description);
        out.writeString(long_description);
        out.writeString(status);
        out.writeString(info_url);
        out.writeString(order_url);
        out.writeInt(availability);
        out.writeFloat(price);
    }


    public static final Product.Deserializer CREATOR = new Product.Deserializer();
    public static class Deserializer implements Creator <Product>
    {

        @Override
        public Product createFromParcel(android.os.Parcel in)
        {
            Product product = new Product ();
            product.id = in.readInt ();
            product.title = in.readString ();
            product.image = in.readString ();
            product.short_description = in.readString ();
            product.long_description = in.readString ();
            product.status = in.readString ();
            product.info_url = in.readString ();
            product.order_url = in.readString ();
            product.availability = in.readInt();
            product.price = in.readFloat();
            return product;
        }

        @Override
        public Product[] newArray(int size)
        {
            return new Product [size];
        }
    }
}
