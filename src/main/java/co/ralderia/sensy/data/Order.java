/*
 * An order with a contact email and phone, the ordered Product, an id, a quantity and a status
 * code, parceled field by field. writeToParcel and the Deserializer must use the same order: id,
 * product, email, phone, qty, status.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Logger;

public class Order implements Parcelable {
    private static final Logger LOGGER = new Logger(Order.class.getName());

    public String email;
    public String phone;
    public Product product;
    public int id;
    public int qty;
    public int status;


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        // The product is written as a nested Parcelable, together with its class name. The reader
        // resolves it with Product's class loader.
        out.writeParcelable(product, 0);
        out.writeString(email);
        out.writeString(phone);
        out.writeInt(qty);
        out.writeInt(status);
    }


    public static final Order.Deserializer CREATOR = new Order.Deserializer();
    public static class Deserializer implements Creator <Order>
    {

        @Override
        public Order createFromParcel(android.os.Parcel in)
        {
            Order order = new Order ();
            order.id = in.readInt();
            order.product = in.readParcelable(Product.class.getClassLoader());
            order.email = in.readString();
            order.phone = in.readString();
            order.qty = in.readInt();
            order.status = in.readInt();
            return order;
        }

        @Override
        public Order[] newArray(int size)
        {
            return new Order [size];
        }
    }
}
