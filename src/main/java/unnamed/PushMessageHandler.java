package unnamed;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import ie.nordavex.extremepush.api.model.LocationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The push SDK's handler of location/iBeacon replies: keeps the reply as the stored
 * locations and the parsed locations in {@code locations}.
 */
public class PushMessageHandler extends TextResponseFailureHandler {
    public static final List<LocationItem> locations = new ArrayList<>();
    private final Context context;

    public PushMessageHandler(Context context) {
        super("PushMessageHandler", "Location reply failed: ");
        this.context = context;
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (context == null || response == null) return;
        PushPrefs.setOldLocations(context, response);
        processLocations(ResponseParser.parseLocations(response, context));
    }

    public void processLocations(ArrayList<LocationItem> items) {
        locations.clear();
        locations.addAll(items);
    }
}
