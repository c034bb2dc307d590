package ie.nordavex.extremepush.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the push SDK's push message: the fields ResponseParser fills, passed between components as a Parcelable. */
public class Message implements Parcelable {
    public String id;
    public String title;
    public String text;
    public String campaignId;
    public String deeplink;
    public String url;
    public String inapp;
    public String icon;
    public String badge;
    public String picture;
    public String sound;
    public String type;
    public Map<String, String> data = new HashMap<>();
    public ArrayList<MessageAction> actions = new ArrayList<>();

    public Message() {
    }

    protected Message(Parcel in) {
        id = in.readString();
        title = in.readString();
        text = in.readString();
        campaignId = in.readString();
        deeplink = in.readString();
        url = in.readString();
        inapp = in.readString();
        icon = in.readString();
        badge = in.readString();
        picture = in.readString();
        sound = in.readString();
        type = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) data.put(in.readString(), in.readString());
        in.readTypedList(actions, MessageAction.CREATOR);
    }

    /** Adds one action per JSON object of the array. */
    public void addActions(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            if (json.optJSONObject(i) != null) actions.add(new MessageAction(json.optJSONObject(i)));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(campaignId);
        dest.writeString(deeplink);
        dest.writeString(url);
        dest.writeString(inapp);
        dest.writeString(icon);
        dest.writeString(badge);
        dest.writeString(picture);
        dest.writeString(sound);
        dest.writeString(type);
        dest.writeInt(data.size());
        for (Map.Entry<String, String> e : data.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
        dest.writeTypedList(actions);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public String toString() {
        return "Message{id=" + id + ", title=" + title + ", text=" + text + ", data=" + data + "}";
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) { return new Message(in); }

        @Override
        public Message[] newArray(int size) { return new Message[size]; }
    };
}
