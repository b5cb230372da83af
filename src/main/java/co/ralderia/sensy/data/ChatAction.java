/*
 * Carries a chat message with an action type, an action id and optional metadata, copied from an
 * API action. The parcel holds the message, type and id, which the Deserializer reads back in that
 * order.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGChatAction;

public class ChatAction implements Parcelable {
    public String message;
    public String actionType;
    public String actionId;
    public ChatActionMeta actionMeta;

    public ChatAction() {
    }

    public ChatAction(EPGChatAction apiAction) {
        this.message = apiAction.message;
        this.actionType = apiAction.actionType;
        this.actionId = apiAction.actionId;
        // Metadata is wrapped only when the API action has it; otherwise actionMeta stays null.
        if (apiAction.actionMeta != null) {
            this.actionMeta = new ChatActionMeta(apiAction.actionMeta);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These strings are read back in this exact order, so a change on one side needs the same
        // change on the other.
        dest.writeString(message);
        dest.writeString(actionType);
        dest.writeString(actionId);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Creator<ChatAction> {

        @Override
        public ChatAction createFromParcel(Parcel source) {
            ChatAction group = new ChatAction();

            group.message = source.readString();
            group.actionType = source.readString();
            group.actionId = source.readString();

            return group;
        }

        @Override
        public ChatAction[] newArray(int size) {
            return new ChatAction[size];
        }
    }

}
