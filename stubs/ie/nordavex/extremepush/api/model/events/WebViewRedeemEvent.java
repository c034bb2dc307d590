package ie.nordavex.extremepush.api.model.events;

/** Stand-in for the push SDK's in-app redeem event: the action id to sync. */
public class WebViewRedeemEvent {
    public final String mActionId;

    public WebViewRedeemEvent(String actionId) { mActionId = actionId; }

    public Object getData() { return mActionId; }
}
