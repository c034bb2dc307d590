/*
 * Handles failed event requests by first applying the same unregistered-device handling as the
 * parent, then, when the failure body could not be parsed as JSON, rebuilding the event from the
 * fields captured at construction and sending it again through EventSender. Which of beacon,
 * location and locationId are set depends on the constructor used, and eventType picks the
 * RequestBuilder call that uses them. The delegate hears of the failure only on that resend path;
 * a parseable body with any code is not forwarded.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class EventRetryHandler extends UnregisterAwareHandler {

    private String eventType;
    private Beacon beacon;
    private Location location;
    private String locationId;

    /**
     * Used for beacon events; location and locationId stay null.
     */
    public EventRetryHandler(Context context, TextHttpResponseHandler delegate, Beacon beacon, String eventType) {
        super(context, delegate);
        this.beacon = beacon;
        this.eventType = eventType;
    }

    /**
     * locationId stays null here, so a location event resent from this instance is built with a
     * null id.
     */
    public EventRetryHandler(Context context, TextHttpResponseHandler delegate, String eventType, Location location) {
        super(context, delegate);
        this.eventType = eventType;
        this.location = location;
    }

    public EventRetryHandler(Context context, TextHttpResponseHandler delegate, Location location,String locationId,String eventType) {
        super(context, delegate);
        this.location = location;
        this.locationId=locationId;
        this.eventType = eventType;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        int code = ResponseParser.parseCode(s);
        // Code 901 disables the ConnectionManager and clears the stored server device id, as in
        // the parent.
        if (code == DEVICE_UNREGISTERED) {
            ConnectionManager.getInstance().setEnabled(false);
            Context context = contextRef.get();
            if (context != null) {
                PushPrefs.setServerDeviceId(context, "");
            }
        }

        // Only -14, which parseCode returns when the body is not parseable JSON, leads to a
        // resend.
        if (code == ResponseParser.GCMErrorCode) {
            EventSender sender = new EventSender();
            Context context = contextRef.get();
            // If the context has been collected, nothing is resent and the delegate is not told of
            // the failure.
            if (context == null) {
                return;
            }
            try {
                // Event types are matched exactly; "locationCheck" or any unlisted type sends
                // nothing, but the delegate is still notified below.
                if (eventType.equals("locationHit")) {
                    sender.send(contextRef.get(), RequestBuilder.buildLocationHit(context, locationId,location));
                } else if (eventType.equals("locationExit")) {
                    sender.send(contextRef.get(), RequestBuilder.buildLocationExit(context, locationId, location));
                } else if (eventType.equals("iBeaconHit")) {
                    sender.send(contextRef.get(), RequestBuilder.buildBeaconHit(context, beacon));
                } else if (eventType.equals("iBeaconExit")) {
                    sender.send(contextRef.get(), RequestBuilder.buildBeaconExit(context, beacon));
                } else if (eventType.equals("locationCheck")) {
                    // nothing is resent for location checks
                }
            } catch (UnsupportedEncodingException | JSONException exception) {
                exception.printStackTrace();
            }
            delegate.onFailure(i, headers, s, throwable);
        }
    }
}
