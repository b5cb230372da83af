/*
 * Holds a button's label, image and optional ChatAction, and carries it through a Parcel. The
 * constructor converts a parsed button, wrapping its action in a ChatAction only when one is
 * present. writeParcelable and readParcelable then move that action after the two strings.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGLayoutButton;

public class LayoutButton implements Parcelable {
    public String label;
    public String image;
    public ChatAction action;

    public LayoutButton() {}

    public LayoutButton(EPGLayoutButton epgButton) {
        label = epgButton.label;
        image = epgButton.image;
        // When the parsed button has no action, the field stays null.
        if (epgButton.action != null)
            action = new ChatAction(epgButton.action);
    }

    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(image);
        // writeParcelable accepts null and readParcelable returns null for it, so a button without
        // an action comes back without one.
        dest.writeParcelable(action, flags);
    }

    public static class Deserializer implements Parcelable.Creator<LayoutButton> {
        @Override
        public LayoutButton createFromParcel(Parcel src) {
            LayoutButton button = new LayoutButton();
            button.label = src.readString();
            button.image = src.readString();
            button.action = src.readParcelable(ChatAction.class.getClassLoader());
            return button;
        }

        @Override
        public LayoutButton[] newArray(int size) {
            return new LayoutButton[size];
        }
    }
}
