package ie.nordavex.extremepush.api.model.events;

import ie.nordavex.extremepush.api.model.Message;

/** Stand-in for the push SDK's in-app button click event; its data is a WebViewEventData. */
public class WebViewActionButtonClickEvent {
    private final WebViewEventData data;

    public WebViewActionButtonClickEvent(String id, String url, String deeplink, String inapp, String button,
                                         int open, boolean inboxMessage, String payload) {
        Message pm = new Message();
        pm.id = id;
        pm.url = url;
        pm.deeplink = deeplink;
        pm.inapp = inapp;
        data = new WebViewEventData(pm, button, open, inboxMessage, payload);
    }

    public Object getData() { return data; }
}
