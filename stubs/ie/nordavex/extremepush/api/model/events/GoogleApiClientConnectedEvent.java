package ie.nordavex.extremepush.api.model.events;

/** Stand-in for the push SDK's event posted when Google Play services connect. */
public class GoogleApiClientConnectedEvent {
}
