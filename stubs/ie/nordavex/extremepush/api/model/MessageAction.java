package ie.nordavex.extremepush.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the push SDK's notification action button. Absent values read as the string "null", as the callers expect. */
public class MessageAction implements Parcelable {
    public String id;
    public String title;
    public String url;
    public String deeplink;
    public String dismiss;
    public String mode;
    public JSONObject intent;

    public MessageAction(JSONObject json) {
        id = json.optString("id", "null");
        title = json.optString("title", "null");
        url = json.optString("url", "null");
        deeplink = json.optString("deeplink", "null");
        dismiss = json.optString("dismiss", "null");
        mode = json.optString("mode", "null");
        intent = json.optJSONObject("intent");
    }

    protected MessageAction(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        deeplink = in.readString();
        dismiss = in.readString();
        mode = in.readString();
        String intentJson = in.readString();
        try {
            intent = intentJson == null ? null : new JSONObject(intentJson);
        } catch (JSONException e) {
            intent = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(deeplink);
        dest.writeString(dismiss);
        dest.writeString(mode);
        dest.writeString(intent == null ? null : intent.toString());
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<MessageAction> CREATOR = new Creator<MessageAction>() {
        @Override
        public MessageAction createFromParcel(Parcel in) { return new MessageAction(in); }

        @Override
        public MessageAction[] newArray(int size) { return new MessageAction[size]; }
    };
}
