package ie.nordavex.extremepush.api.model.events;

/** Stand-in for the push SDK's event posted when an in-app popup closes. */
public class CloseInAppEvent {
}
