package ie.nordavex.extremepush.api.model.events;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for the push SDK's event posted when Google Play services fail to connect. */
public class GoogleApiClientFailedEvent {
    public final ConnectionResult result;

    public GoogleApiClientFailedEvent(ConnectionResult result) { this.result = result; }
}
