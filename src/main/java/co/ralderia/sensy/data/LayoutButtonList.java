/*
 * Holds a labelled list of buttons and carries it through a Parcel. The package-private
 * constructor converts each parsed button into a LayoutButton, in order. The private no-argument
 * constructor serves the Deserializer, which reads the label and then the buttons with
 * LayoutButton.CREATOR.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGLayoutButton;
import co.ralderia.sensy.api.data.EPGLayoutButtonList;

import java.util.ArrayList;
import java.util.List;

public class LayoutButtonList implements Parcelable {

    public String label;
    public List<LayoutButton> buttons = new ArrayList<LayoutButton>();

    private LayoutButtonList() {
    }

    LayoutButtonList(EPGLayoutButtonList parsedButtonSet) {
        label = parsedButtonSet.label;
        // Adds to the list made by the field initializer; an empty parsed list leaves it empty.
        for (EPGLayoutButton button : parsedButtonSet.buttons) {
            buttons.add(new LayoutButton(button));
        }
    }

    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the label without leading or trailing whitespace; for example, "  Actions " gives
     * "Actions".
     */
    public String getTitle() {
        return label.trim();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeTypedList(buttons);
    }

    public static class Deserializer implements Parcelable.Creator<LayoutButtonList> {
        @Override
        public LayoutButtonList createFromParcel(Parcel src) {
            LayoutButtonList buttonSet = new LayoutButtonList();
            buttonSet.label = src.readString();
            buttonSet.buttons = new ArrayList<LayoutButton>();
            src.readTypedList(buttonSet.buttons, LayoutButton.CREATOR);
            return buttonSet;
        }

        @Override
        public LayoutButtonList[] newArray(int size) {
            return new LayoutButtonList[size];
        }
    }

}
